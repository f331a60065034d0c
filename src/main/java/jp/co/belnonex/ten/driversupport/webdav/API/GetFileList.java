/*
 * Lists one WebDAV folder with Sardine, asking only for content length and type, and returns the
 * member paths that pass a size filter for mp4 files. getFileListRequest refuses at once with
 * result -2 when the device socket is closed or maintenance mode is off. Otherwise it submits a
 * GetFileListRunnable to a single background thread. The runnable stores getFileList's result and
 * posts it back to the looper of the thread that created it, where CB_GetFileListRequest receives
 * it.
 */
package jp.co.belnonex.ten.driversupport.webdav.API;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;
import com.thegrizzlylabs.sardineandroid.util.SardineUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;

import jp.co.belnonex.ten.driversupport.API.RecieveData;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;
import jp.co.belnonex.ten.driversupport.webdav.API.requestdata.GET_FILELIST_REQUEST;
import jp.co.belnonex.ten.driversupport.webdav.API.returndata.GET_FILELIST_RESULT;

import okhttp3.OkHttpClient;

/**
 * WebDavのファイルリスト取得処理
 * 非同期（スレッドプール）処理にてリストを取得する。
 */
public class GetFileList {

    /**
     * When null, results are produced but never delivered.
     */
    CB_GetFileListRequest getFileListRequest = null;
    /**
     * One worker thread, so the listings of one GetFileList run one after another.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Property names requested in each listing, built once for all instances; the filter needs
     * only content type and length.
     */
    private static final Set<QName> set = new HashSet<QName>();

    static{
        set.add(SardineUtil.createQNameWithDefaultNamespace("getcontentlength"));
        set.add(SardineUtil.createQNameWithDefaultNamespace("getcontenttype"));
    }

    /**
     * コンストラクタ
     */
    public GetFileList(){
    }

    /**
     * GetFileList関数実行処理
     * @param request ストリームファイルリスト
     */
    public void getFileListRequest(GET_FILELIST_REQUEST request) {
        System.out.println(DataManager.isSocketClosed());
        System.out.println(!RecieveData.maintenanceFlg);
        // In this refusal the callback runs synchronously on the caller's thread, before any
        // network access.
        if(DataManager.isSocketClosed() || !RecieveData.maintenanceFlg){
            GET_FILELIST_RESULT response = new GET_FILELIST_RESULT();
            response.nResultCode = -2;
            if(getFileListRequest!=null)
                getFileListRequest.onGetFileListRequest(response);
            return;
        }
        // Created on the calling thread, so its handler binds to this thread's looper and the
        // callback runs there.
        GetFileListRunnable task = new GetFileListRunnable(this);
        task.setRequestParam(request);
        executorService.submit(task);
        GET_FILELIST_RESULT response = task.getResponse();
        if(response == null) {
            response = new GET_FILELIST_RESULT();
            response.nResultCode = -1;}
    }

    /**
     * コールバック設定
     * @param cb コールバックインターフェース
     */
    public void setCB_GetFileListRequest(CB_GetFileListRequest cb){
        getFileListRequest = cb;
    }

    public interface CB_GetFileListRequest{
        void onGetFileListRequest(GET_FILELIST_RESULT response);
    }

    /**
     * 非同期処理クラス　
     */
    private class GetFileListRunnable implements Runnable{
        private GetFileList parent;
        private GET_FILELIST_REQUEST request;
        private GET_FILELIST_RESULT response;
        private String result;
        private boolean isCanceled = false;
        /**
         * Binds to the looper of the thread that constructed the task, not to the executor thread.
         */
        private final Handler handler = new Handler(Looper.myLooper());

        public GetFileListRunnable(GetFileList p) {
            parent = p;
        }

        public void setRequestParam(GET_FILELIST_REQUEST request) {
            this.request = request;
        }

        public GET_FILELIST_RESULT getResponse(){
            return response;
        }

        @Override
        public void run() {
            //事前処理
            onPreExecute();
            //実行処理
            result = doInBackground();
            //後処理
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCanceled) {
                        onCancelled();
                    } else {
                        onPostExecute(result);
                    }
                }
            });
        }

        protected void onPreExecute() {

        }

        /**
         * Turns an IOException from getFileList into a -1 result; the String return value is
         * always null.
         */
        protected String doInBackground(Void... params) {
            Log.i("GetFileList","doInBackground - START");
            try {
                response = getFileList(request);
            } catch (IOException e) {
                e.printStackTrace();
                response = new GET_FILELIST_RESULT();
                response.nResultCode = -1;
            }
            Log.i("GetFileList","doInBackground - END");
            return null;
        }

        /**
         * Delivers whatever doInBackground stored, a -1 result included.
         */
        protected void onPostExecute(String result) {
            if(parent.getFileListRequest!=null)
                parent.getFileListRequest.onGetFileListRequest(response);
        }

        protected void onCancelled() {
            response = new GET_FILELIST_RESULT();
            response.nResultCode = -1;
            if(parent.getFileListRequest!=null)
                parent.getFileListRequest.onGetFileListRequest(response);
        }

        /**
         * ファイルリスト取得処理
         * @param request ファイルリスト取得パラメータ
         * @throws IOException
         */
        public GET_FILELIST_RESULT getFileList(GET_FILELIST_REQUEST request)
                throws IOException {
            //準備
            GET_FILELIST_RESULT dirresponse = new GET_FILELIST_RESULT();
            dirresponse.nResultCode = 0;
            try {
                // The credentials are not put in the URL here; Sardine sends them separately.
                String url = "http://" + request.strWebDavUrl + ":" + request.strPort + "/" + request.strTargetPath;
                url = Uri.parse(url).toString();
                // A new client for each listing, with 10-second connect, write and read timeouts
                // and no overall timer.
                OkHttpClient okHttp = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();
                Sardine sardine = new OkHttpSardine(okHttp);
                // The final true makes Sardine send the credentials with the first request instead
                // of waiting for a challenge.
                sardine.setCredentials(request.strWevDavUserName, request.strWebDavPassword, true);
                try {
                    //フォルダを検索し取得したリストよりファイル名リストを取得する。
                    List<DavResource> url4 = sardine.list(url, 1, set);
                    ArrayList<String> fileList = new ArrayList<String>();
                    for (DavResource res : url4) {
                        res.getPath();
                        String type = res.getContentType();
                        Long length = res.getContentLength();
                        // Only mp4 entries whose length is not exactly 41943040 bytes (40 × 1024 ×
                        // 1024) are dropped. Example: an mp4 of 41943040 bytes gives bl true, bb
                        // false, bs true and is kept; an mp4 of 1000 bytes gives bs false and is
                        // skipped; any non-mp4 entry is kept.
                        Boolean bl = type.equals("video/mp4");
                        Boolean bb = bl && length != 41943040;
                        Boolean bs;
                        if (bl && bb) {
                            bs = false;
                        } else {
                            bs = true;
                        }
                        // mp4かつ40MB以外のものは除外する
                        if (!bs) continue;
                        fileList.add(res.getPath());
                    }
                    // toArray fills the pre-sized array, so a folder with no kept entries gives an
                    // empty array, not null.
                    String[] result = new String[fileList.size()];
                    result = fileList.toArray(result);
                    dirresponse.sFileList = result;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed listing leaves sFileList unset and sets the code to -1.
                    dirresponse.nResultCode = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any other exception in building the request or reading entries also gives -1.
                dirresponse.nResultCode = -1;
            }
            return dirresponse;
        } //getFileList()
    }
}
