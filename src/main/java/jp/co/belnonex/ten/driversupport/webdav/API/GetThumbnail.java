/*
 * Downloads a thumbnail file from a WebDAV server over HTTP and saves it to a local path,
 * reporting a status code through a callback the caller registers. getThumbnailRequest first
 * checks the connection and maintenance state and rejects with code -2 if either check fails.
 * Otherwise it hands the request to a single-thread executor, so downloads run one at a time in
 * the order they were submitted. On the worker thread the inner runnable sends a GET with a Range
 * header and streams the body into the file. It then posts the result to a Handler bound to the
 * thread that queued the request; 0 means success and -1 a failed or cancelled transfer.
 */
package jp.co.belnonex.ten.driversupport.webdav.API;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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
import jp.co.belnonex.ten.driversupport.webdav.API.requestdata.GET_THUMBNAIL_REQUEST;
import jp.co.belnonex.ten.driversupport.webdav.API.returndata.GET_THUMBNAIL_RESULT;

import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

/**
 * GetThumbnail class
 *
 * 概要：サムネイルデータ取得インターフェース
 */
public class GetThumbnail {
    /*
     * OkHttpへの設定値
     */
    public static final OkHttpClient okHttp = new OkHttpClient.Builder()
                                                                .connectTimeout(10, TimeUnit.SECONDS)
                                                                .writeTimeout(10, TimeUnit.SECONDS)
                                                                .readTimeout(10, TimeUnit.SECONDS)
                                                                .build();

    //サムネイル取得リクエストのcallback関数
    public CB_GetThumbnailRequest getThumbnailRequest = null;

    /**
     * 非同期処理を行う実行クラス
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * サムネイルファイル取得要求
     *
     * @param request：リクエストパラメータ
     */
    public void getThumbnailRequest(GET_THUMBNAIL_REQUEST request) {

        // 切断済み、またはメンテナンス中でない場合はエラーを返す
        if (DataManager.isSocketClosed() == true || RecieveData.maintenanceFlg == false) {
            // Code -2 separates this up-front rejection from the -1 used for transfer failures,
            // and the callback here runs synchronously on the caller's thread.
            GET_THUMBNAIL_RESULT result = new GET_THUMBNAIL_RESULT();
            result.nResultCode = -2;
            if (getThumbnailRequest != null)
                getThumbnailRequest.onGetThumbnailRequest(result);
            return;
        }

        //非同期処理の実行
        GetThumbnailRunnable runnable = new GetThumbnailRunnable(GetThumbnail.this);
        // The request must be set before submit, because run reads it later on the executor
        // thread.
        runnable.setRequestParam(request);
        this.executorService.submit(runnable);
    }

    /**
     * コールバックメソッド
     *
     * @param getThumbnailRequest：コールバッククラスのインスタンス
     */
    public void setCB_GetThumbnailRequest(CB_GetThumbnailRequest getThumbnailRequest) {
        // The field is read when a result is delivered, not when the request is queued, so a
        // callback replaced in between receives the pending result.
        this.getThumbnailRequest = getThumbnailRequest;
    }


    /**
     * 非同期処理クラス
     */
    private class GetThumbnailRunnable implements Runnable {

        //リクエストパラメータ
        private GET_THUMBNAIL_REQUEST request = null;

        //レスポンスパラメータ
        private GET_THUMBNAIL_RESULT response = null;

        //キャンセルフラグ
        private boolean isCanceled = false;

        /**
         * Created while the runnable is constructed in getThumbnailRequest, so it binds to the
         * caller's Looper, and the calling thread needs a prepared Looper.
         */
        private final Handler handler = new Handler(Looper.myLooper());

        private String result;

        private GetThumbnail parent;

        //コンストラクタ
        public GetThumbnailRunnable(GetThumbnail parent){
            this.parent = parent;
        }

        //リクエストセット
        public void setRequestParam(GET_THUMBNAIL_REQUEST request) {
            this.request = request;
        }

        //レスポンス取得
        public GET_THUMBNAIL_RESULT getResponse() {
            return this.response;
        }

        /**
         * 非同期処理を実行する
         * ※Threadにて呼出
         */
        @Override
        public void run() {

            //前処理
            onPreExecute();

            //バックグラウンドでの処理
            this.result = doInBackground();

            //Handlerにて結果を反映
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is checked on the handler thread after the download has finished,
                    // so a cancel replaces the outcome but does not stop the transfer.
                    if(GetThumbnailRunnable.this.isCanceled) {
                        onCancelled();
                    } else {
                        onPostExecute(result);
                    }
                }
            });
        }

        /**
         * バックグラウンドで行う処理
         *
         * @param param：パラメータ
         * @return 処理結果
         */
        protected String doInBackground(Void... param) {
            final String LOGTAG = "doInBackground";

            Log.i("GetThumbnail", LOGTAG + " - START");

            /*
             * サムネイルファイル取得
             */
            try {
                // Either branch leaves response non-null, so onPostExecute never passes null to
                // the callback.
                response = getThumbnail(request);
            } catch (IOException ie) {
                ie.printStackTrace();
                response = new GET_THUMBNAIL_RESULT();
                response.nResultCode = -1;
            }

            Log.i("GetThumbnail", LOGTAG + " - END");
            return null;
        }

        /**
         * 前処理（必要であればoverride）
         */
        protected void onPreExecute() {
            //nothing
        }

        /**
         * バックグラウンドで行う処理が終わった時に呼び出される処理
         *
         * @param result：結果
         */
        protected void onPostExecute(String result) {
            // Runs on the handler thread and delivers the response field that doInBackground
            // filled on the worker thread.
            if (getThumbnailRequest != null) {
                //結果を返す
                getThumbnailRequest.onGetThumbnailRequest(response);
            }
        }

        /**
         * 途中キャンセル
         */
        public void cancel()
        {
            this.isCanceled = true;
        }

        /**
         * 途中キャンセル処理
         */
        protected void onCancelled() {
            // Discards any downloaded result and reports -1.
            response = new GET_THUMBNAIL_RESULT();
            response.nResultCode = -1;

            if (getThumbnailRequest != null) {
                //終了を通知する
                getThumbnailRequest.onGetThumbnailRequest(response);
            }
        }

        /*
          * WebDAVにてのサムネイルファイル取得
          *
          * @param request：リクエストパラメータ
          * @return results：戻り値
          * @throws IOException 例外処理
          */
        public GET_THUMBNAIL_RESULT getThumbnail(GET_THUMBNAIL_REQUEST request)
                                                    throws IOException {

            //OkHttp変数
            Request httpRequest = null;
            Response httpResponse = null;

            ResponseBody responseBody = null;
            InputStream is = null;
            FileOutputStream fos = null;

            //レスポンス用パラメーター
            GET_THUMBNAIL_RESULT results = new GET_THUMBNAIL_RESULT();
            // Stays 0 unless one of the catch blocks below replaces it with a -1 result.
            results.nResultCode = 0;

            try {
                /*
                 * リクエストパラメータの編集
                 */

                //　接続先URLの設定
                String url = "http://" + request.strWevDavUserName + ":"
                        + request.strWebDavPassword + "@" + request.strWebDavUrl + ":"
                        + request.strPort + "/" + request.strRetrieveFile;

                // With iDataSizeKB 4 the header is bytes=0-4096, and with the default 0 it is
                // bytes=0-0.
                Map<String, String> head = new HashMap();
                head.put("Range","bytes=0-" + request.iDataSizeKB * 1024);
                // Credentials are also sent as a Basic Authorization header built from the same
                // user name and password.
                head.put("Authorization", Credentials.basic(request.strWevDavUserName, request.strWebDavPassword));

                // HTTPリクエストの構築
                httpRequest = new Request.Builder()
                        .url(url)
                        .get()
                        .headers(Headers.of(head))
                        .build();

                    // HTTPリクエストの実行
                    httpResponse = okHttp.newCall(httpRequest).execute();
                    // A 206 partial-content reply counts as success; any non-2xx code becomes an
                    // IOException that the outer catch turns into -1.
                    if (!httpResponse.isSuccessful()) {
                        throw new IOException("HTTP " + httpResponse.code());
                    }

                    // データの取得
                    responseBody = httpResponse.body();

                    // The inner catch covers only the stream and file writes, and a failure here
                    // can leave a partially written file at the save path.
                    try {
                        // 取得データをファイルへ保存
                        is = responseBody.byteStream();

                        // Opening without append overwrites any existing file at the save path.
                        fos = new FileOutputStream(request.strSaveFilePath);

                        // Copies until the body stream ends, so the file size is whatever the
                        // server returned for the range.
                        IOUtils.copy(is, fos);

                    } catch (IOException ie) {
                        ie.printStackTrace();
                        results = new GET_THUMBNAIL_RESULT();
                        results.nResultCode = -1;
                    }
            } catch (Exception ex) {
                ex.printStackTrace();
                results = new GET_THUMBNAIL_RESULT();
                results.nResultCode = -1;
            } finally {
                //close処理
                try {
                    // The output file is closed first, then the body stream, body and response;
                    // because closeStream swallows errors, one failure does not skip the rest.
                    closeStream(fos);
                    closeStream(is);
                    closeStream(responseBody);
                    closeStream(httpResponse);
                } catch (Exception ex) {
                }
            }

            return results;
        }


        //クローズ処理
        private void closeStream(Closeable stream) {
            // Null is expected when a failure happened before that resource was assigned.
            if (stream == null) {
                return;
            }

            try {
                stream.close();
            } catch (Exception ex) {
                //nothing
            }
        }
    }


    /**
     * コールバック用インターフェース
     */
    public interface CB_GetThumbnailRequest {
        //リクエストコールバック
        void onGetThumbnailRequest(GET_THUMBNAIL_RESULT result);
    }
}
