/*
 * Downloads a byte range of one file from a WebDAV server over HTTP with Basic authentication and
 * writes it to a local path. getFileRequest refuses at once with result -2 when the device socket
 * is closed or maintenance mode is off; otherwise it submits a GetFileRunnable to a single
 * background thread. The runnable runs getFile, then posts back to the looper of the thread that
 * created it. There it delivers either the result or, after a timeout, a fresh -1 result to the
 * CB_GetFileRequest callback. A timer on that same looper cancels the HTTP call after iTimeoutSec
 * seconds.
 */
package jp.co.belnonex.ten.driversupport.webdav.API;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.belnonex.ten.driversupport.API.RecieveData;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;
import jp.co.belnonex.ten.driversupport.webdav.API.requestdata.GET_FILE_REQUEST;
import jp.co.belnonex.ten.driversupport.webdav.API.returndata.GET_FILE_RESULT;

import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

/**
 * WebDavのファイル取得処理
 * 非同期処理にてファイルを取得する。
 */
public class GetFile {

    /**
     * When null, results are produced but never delivered.
     */
    public CB_GetFileRequest getFileRequest = null;
    /**
     * One worker thread, so the requests of one GetFile run one after another.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Shared by every GetFile instance; connect, write and each read time out after 10 seconds.
     */
    public static final OkHttpClient okHttp = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * コンストラクタ
     */
    public GetFile(){

    }

    /**
     * GetFile関数実行処理
     * @param request 取得ファイルリクエストリスト
     */
    public void getFileRequest(GET_FILE_REQUEST request) {
        // In this refusal the callback runs synchronously on the caller's thread, before any
        // network access.
        if(DataManager.isSocketClosed() || !RecieveData.maintenanceFlg){
            GET_FILE_RESULT response = new GET_FILE_RESULT();
            response.nResultCode = -2;
            if(getFileRequest!=null) {
                getFileRequest.onGetFileRequest(response);
            }
            return;
        }
        // The runnable is created on this thread, so its handlers bind to this thread's looper and
        // results come back here.
        GetFileRunnable task = new GetFileRunnable(this);
        task.setRequestParam(request);
        executorService.submit(task);
    }

    /**
     * コールバック設定
     * @param cb コールバック設定するインターフェース
     */
    public void setCB_GetFileRequest(CB_GetFileRequest cb){
        getFileRequest = cb;
    }

    /**
     * GetFile処理結果を返却するインターフェース
     */
    public interface CB_GetFileRequest{
        void onGetFileRequest(GET_FILE_RESULT response);
    }

    /**
     * 非同期処理クラス　
     */
    private class GetFileRunnable implements Runnable{
        private GetFile parent;
        private GET_FILE_REQUEST request;
        private GET_FILE_RESULT response;
        private String result;
        /**
         * Makes sure one task delivers its normal result at most once.
         */
        private boolean isPosted = false;
        /**
         * volatile because the timeout runnable sets it on the looper thread while the worker
         * thread reads it.
         */
        private volatile boolean isCanceled = false;
        /**
         * volatile so the timeout runnable sees the call that the worker thread created.
         */
        private volatile Call call;
        /**
         * Both handlers bind to the looper of the thread that constructed the task, not to the
         * executor thread.
         */
        private final Handler handler = new Handler(Looper.myLooper());
        private final Handler timeOutHandler = new Handler(Looper.myLooper());

        public GetFileRunnable(GetFile p){
            parent = p;
        }

        public void setRequestParam(GET_FILE_REQUEST request) {
            this.request=request;
        }

        @Override
        public void run() {
            //事前処理
            onPreExecute();
            //バックグラウンド実行
            result = doInBackground();
            //後処理
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A timed-out request reports a new -1 result instead of the one getFile
                    // returned.
                    if (isCanceled) {
                        onCancelled();
                    } else {
                        onPostExecute(result);
                    }
                }
            });
        }

        protected void onPreExecute(){
            isPosted = false;
        }

        /**
         * Both paths return null; the outcome is carried in response.
         */
        protected String doInBackground(Void... params) {
            try {
                response = getFile(request);
            } catch (IOException e) {
                e.printStackTrace();
                response = new GET_FILE_RESULT();
                response.nResultCode = -1;
                return null;
            }
            return null;
        }

        protected void onPostExecute(String result){
            if(parent.getFileRequest!=null) {
                if (!isPosted) {
                    parent.getFileRequest.onGetFileRequest(response);
                    isPosted = true;
                }
            }
        }

        /**
         * Only sets the flag; the timeout runnable cancels the HTTP call itself.
         */
        public  void cancel(){
            isCanceled=true;
        }

        protected void onCancelled(){
            response = new GET_FILE_RESULT();
            response.nResultCode = -1;
            if(parent.getFileRequest!=null){
                parent.getFileRequest.onGetFileRequest(response);
            }
        }


        /**
         * ファイル取得処理
         * @param request 取得ファイルリスト
         * @throws IOException
         */
        public GET_FILE_RESULT getFile(GET_FILE_REQUEST request)
                throws IOException {
            GET_FILE_RESULT selectfile = new GET_FILE_RESULT();
            selectfile.nResultCode = 0;
            Response scriptResponse = null;
            ResponseBody resBody = null;
            InputStream is = null;
            FileOutputStream os = null;
            try {
                // Form is http, then user:password@host:port/file; the same credentials also go in
                // a Basic Authorization header below.
                String url = "http://"
                        + request.strWevDavUserName + ":"
                        + request.strWebDavPassword + "@"
                        + request.strWebDavUrl + ":" + request.strPort
                        + "/" + request.strRetrieveFile;
                url =  Uri.parse(url).toString();
                //タイムアウトタイマー設定
                Runnable runnable=new Runnable(){
                    @Override
                    public void run() {
                        cancel();
                        Call c = call;
                        if (c != null) {
                            c.cancel();
                        }
                    }
                };
                // iTimeoutSec is in seconds, so 30 gives a 30000 ms delay, counted from this
                // point.
                timeOutHandler.postDelayed(runnable,request.iTimeoutSec*1000);
                Map<String,String> localMap = new HashMap<>();
                // Asks only for the range in strByteRange; for example 0-1023 asks for the first
                // 1024 bytes.
                localMap.put("Range","bytes=" + request.strByteRange);
                localMap.put("Authorization",Credentials.basic(request.strWevDavUserName, request.strWebDavPassword));
                Request httpRequest =
                        new Request.Builder().url(url).get().headers(Headers.of(localMap)).build();
                call = okHttp.newCall(httpRequest);
                // Covers a timeout that fired before call was assigned: the timer found call null,
                // so the call is cancelled here and execute fails at once.
                if (isCanceled) {
                    call.cancel();
                }
                scriptResponse = call.execute();
                // Any status outside 200-299, such as 416 for an unsatisfiable range, gives -1
                // without creating the file.
                if (!scriptResponse.isSuccessful()) {
                    timeOutHandler.removeCallbacks(runnable);
                    selectfile.nResultCode = -1;
                    return selectfile;
                }
                resBody = scriptResponse.body();
                is = resBody.byteStream();

                // The save file is written from the start, so whatever the range returns becomes
                // the whole file.
                os = new FileOutputStream(request.strSaveFilePath);
                IOUtils.copy(is,os);
                // The timer is removed only after the copy, so it also bounds the time spent
                // downloading.
                timeOutHandler.removeCallbacks(runnable);
                // A timeout that fired during the copy marks the result -1 even though bytes were
                // written.
                if(isCanceled){
                    selectfile.nResultCode = -1;
                }
            } catch (IOException e) {
                e.printStackTrace();
                selectfile.nResultCode = -1;
            } catch (Exception e) {
                e.printStackTrace();
                selectfile.nResultCode = -1;
            } finally {
                // Closed in reverse order of opening; close errors are ignored so that each close
                // is still attempted.
                closeStream(os);
                closeStream(is);
                closeStream(resBody);
                closeStream(scriptResponse);
            }
            return selectfile;
        }

        private void closeStream(Closeable o) {
            if (o != null) {
                try {
                    o.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
