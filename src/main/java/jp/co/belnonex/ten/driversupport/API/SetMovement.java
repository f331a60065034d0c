/*
 * Sends a Movement setting request to the recorder and delivers the result code, plus an optional
 * text message, to a caller-registered CB_SetMovement. Unlike the other request classes, it keeps
 * the reply Handler in a field so that clearHandler can later stop that Handler's Looper. The
 * callback must be registered on the single shared instance before setMovement is called.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.requestdata.MOVEMENT_SET_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * SetMovementクラスは、記録器側にMovementの設定要求を出すクラスです。 \n
 * Singleton パターンで実装されています。 \n
 */

public class SetMovement {
    /** インスタンス */
    private static SetMovement instance = new SetMovement();

    /**
     * メンバ変数宣言
     */
    /** リクエストのコールバック */
    protected CB_SetMovement movementRequest = null;
    /**
     * Holds the Handler created by the most recent setMovement call that passed both early checks;
     * it is null until then.
     */
    private Handler _handler = null;
    /** コンストラクタ */
    private SetMovement(){}

    /**
     * SetMovementのインスタンスを返します。
     * @return SetMovement Instance
     */
    public static SetMovement getInstance(){
        return instance;
    }

    /**
     * SetMovementを開始します。

     * 呼び出し元通知：インターフェース CB_SetMovement
     * @param obj 送信するMovementの設定要求
     * @return int ステータス \n
     *                    0：正常終了（結果通知に結果が通知されます）。 \n
     *                   -1：正常完了。（インターフェース未設定）。 \n
     *                   -2：正常完了（記録に未接続など）。 \n
     */
    public int setMovement(  MOVEMENT_SET_REQUEST obj ){
        // インターフェース未設定時は-1を返却する。
        if( movementRequest ==null ) return -1;

        // Socket未接続時は -2を返却する。
        if(DataManager.isSocketClosed()){
            return -2;
        }
        CommonSendData data = new CommonSendData();
        data.bConType = DenbunConst.DenbunType.MOVEMENT_INPUT;
        data.nFormatType = 2;
        data.nRetry = 4.0f;
        data.nTimeSpan = 3000;
        data.obj = obj;

        _handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                COMMON_RESULT commonResult = new COMMON_RESULT();
                // A non-null msg.obj is cast to String and copied as the message; any other object
                // type makes the cast throw ClassCastException.
                if( msg.obj != null ) {
                    commonResult.message = (String) msg.obj;
                }
                commonResult.nResult = msg.arg1;
                movementRequest.onResult(commonResult);
            }
        };

        int nRet = DataManager.sendData(data, _handler);

        return nRet;
    }

    /**
     * 応答用ハンドラのLooperを終了します。
     */
    public void clearHandler(){
        // Quits the Looper of the thread that made the last request, so messages queued on it
        // afterward are not handled. Call this only after a setMovement call has created a
        // handler, since _handler is null before that.
        _handler.getLooper().quit();
    }

    /**
     * Movement設定結果のコールバックを設定します。  \n
     * @param cbSetMovement 設定するコールバック
     */
    public void setCB_MovementRequest( CB_SetMovement cbSetMovement  ){
        movementRequest = cbSetMovement;
    }

    /**
     * SetMovement中に発生するコールバックのinterfaceクラス
     */
    public interface CB_SetMovement{
        /**
         * Movement設定要求の結果通知
         * @param result 結果通知
         */
        void onResult( COMMON_RESULT result );
    }
}
