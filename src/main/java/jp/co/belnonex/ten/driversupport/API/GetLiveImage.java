/*
 * Requests live image data from the drive recorder and reports through CB_GetLiveImage. The
 * callback set with setCB_GetLiveImage must be in place before getLiveImage is called. That method
 * resets the shared DenbunData.lLiveDataCounter and bImageData, then sends a REQ_LIVE_IMAGEDATA
 * message with the LIVEIMAGE_DATA as payload. Only onResult is called from this class.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.requestdata.LIVEIMAGE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * ドラレコからライブ動画のデータ取得APIクラス
 */
public class GetLiveImage {
    /**
     * CB_GetLiveImage インターフェースの変数。
     */
    protected CB_GetLiveImage getLiveImage;

    /**
     * Handler インターフェースの変数。
     */
    private Handler _handler = null;

    /**
     * GetLiveImageクラスのインスタンスの生成。
     */
    private static GetLiveImage instance = new GetLiveImage();

    /**
     * デフォルトのコンストラクタ
     */
    private GetLiveImage() {
    }

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static GetLiveImage getInstance() {
        return instance;
    }

    /**
     * ドラレコからライブ動画のデータを取得する
     * @param obj 画像データ要求。
     * @return nErr エラーコード
     */
    public int getLiveImage(LIVEIMAGE_DATA obj) {
        int nErr = -1;
        if (getLiveImage == null) {
            return nErr;
        }

        if (DataManager.isSocketClosed()) {
            return -2;
        }

        //ライブ動画のデータ取得時データcnt初期化
        DenbunData.lLiveDataCounter = -1;
        // Both shared live-data fields are reset before every request: the counter to -1 and the
        // image buffer to null.
        DenbunData.bImageData = null;
        CommonSendData commn = new CommonSendData();
        commn.bConType = DenbunConst.DenbunType.REQ_LIVE_IMAGEDATA;
        commn.nFormatType = 2;
        commn.nRetry = 4;
        commn.nTimeSpan = 3000;
        commn.obj = obj;
        // The assignment inside the call stores the handler in _handler before sendData runs; each
        // message passes msg.arg1 to onResult as COMMON_RESULT.nResult.
        nErr = DataManager.sendData(commn, _handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                COMMON_RESULT result = new COMMON_RESULT();
                result.nResult = msg.arg1;
                getLiveImage.onResult(result);
            }
        });
        return nErr;
    }

    /**
     * サブスレッドを終了させるためのメソッド
     */
    protected void clearHandler() {
        // Quits the Looper of the thread that made the latest request; being protected, it is
        // reachable only from the same package or a subclass, and it needs an earlier request to
        // have set _handler.
        _handler.getLooper().quit();
    }

    /**
     * ドラレコからライブ動画のデータ取得要求をアプリケーション側へ返すコールバック関数
     */
    public interface CB_GetLiveImage {
        void onResult(COMMON_RESULT commonResult);
        /**
         * The handler in this class never calls this method.
         */
        void onResultRecieveImageData(COMMON_RESULT commonResult);
    }

    /**
     * 	CB_GetLiveImageのsetter
     *
     * @param getLiveImageCbk   CB_GetLiveImageを実装しているオブジェクト
     */
    public void setCB_GetLiveImage(CB_GetLiveImage getLiveImageCbk) {
        getLiveImage = getLiveImageCbk;
    }

}
