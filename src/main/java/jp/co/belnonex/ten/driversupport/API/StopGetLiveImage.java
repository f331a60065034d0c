/*
 * Asks the recorder to stop sending live camera images and reports the result code to a
 * caller-registered CB_StopGetLiveImage. The request carries no payload, and the reply is handled
 * on the calling thread's Looper. The callback is set through setCB_StopGetLiveImage on the single
 * shared instance and must be present when stopGetLiveImage is called, or it returns -1 without
 * sending.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

public class StopGetLiveImage {
    /** インスタンス */
    private static StopGetLiveImage instance = new StopGetLiveImage();

    /**リアルタイム撮影画像の取得停止のコールバック */
    protected CB_StopGetLiveImage stopGetLiveImage;

    /** コンストラクタ */
    private StopGetLiveImage(){
    }

    /**
     * StopGetLiveImageのインスタンスを取得します。
     * StopGetLiveImageのインスタンスを返します。
     * @return StopGetLiveImage Instance
     */
    public static StopGetLiveImage getInstance(){
        return instance;
    }

    /**
     * LiveImage停止リクエスト
     * リアルタイム撮影の画像の取得停止リクエストを行います。
     * 呼び出し元通知：インターフェース CB_StopGetLiveImage
     * @return int ステータス \n
     *                    0：正常終了（結果通知に結果が通知されます）。 \n
     *                   -1：正常完了。（インターフェース未設定）。 \n
     *                   -2：正常完了（Socket未接続）。 \n
     */
    public int stopGetLiveImage( ){
        // インターフェース未設定時は-1を返却する。
        if( stopGetLiveImage ==null ) return -1;

        // Socket未接続時は -2を返却する。
        if(DataManager.isSocketClosed()){
            // The checks run in order: no callback gives -1 even when the socket is also closed,
            // and a closed socket gives -2.
            return -2;
        }
        CommonSendData data = new CommonSendData();
        data.bConType = DenbunConst.DenbunType.DISREQ_LIVE_IMAGEDATA;
        data.nFormatType = 2;
        data.nRetry = 4.0f;
        data.nTimeSpan = 3000;
        // The stop request carries no body, so obj is left null.
        data.obj = null;

        int nRet = DataManager.sendData(data, new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                COMMON_RESULT commonResult = new COMMON_RESULT();
                commonResult.nResult = msg.arg1;
                //レスポンスデータを渡す
                CB_StopGetLiveImage cb = stopGetLiveImage;
                // The callback field is read once, when the reply is delivered, so a callback
                // cleared after sending simply drops the result instead of failing, and a replaced
                // callback receives it.
                if( cb != null ) cb.onResult( commonResult );
            }
        });

        return nRet;
    }

    /**
     * 取得停止結果のコールバックをセットします。  \n
     * @param cbStopGetLiveImage 取得停止結果に関するコールバックInterfaceを設定します。 \n
     */
    public void setCB_StopGetLiveImage( CB_StopGetLiveImage cbStopGetLiveImage  ){
        stopGetLiveImage = cbStopGetLiveImage;
    }

    /**
     * StopGetLiveImageに関するInterfaceを定義します。
     */
    public interface CB_StopGetLiveImage{
        /**
         * 取得停止リクエストの結果通知
         * @param commonResult 結果通知（COMMON_RESULT.nResult に結果が格納されます）
         */
        void onResult( COMMON_RESULT commonResult );
    }
}
