/*
 * Sends the request that ends the drive recorder's image-retrieval mode and reports the reply
 * through CB_MaintenanceModeEndRequest. The message has no payload, only the MAINTENANCE_END_REQ
 * type with the retry, timeout and format numbers used throughout this package. The callback field
 * is public, so it can be set directly or through setCB_MaintenanceModeEndRequest. Either way, it
 * must be non-null before the request is made.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * ドラレコ画像取出モードを終了させるクラス。
 *
 */
public class MaintenanceModeEnd {
    /**
     * CB_MaintenanceModeEndRequest
     */
    public CB_MaintenanceModeEndRequest maintenanceModeEndRequest;

    /**
     * 	MaintenanceModeEndクラスのインスタンスの生成。
     */
    private static MaintenanceModeEnd instance = new MaintenanceModeEnd();

    /**
     * デフォルトコンストラクタ
     */
    private MaintenanceModeEnd(){}

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static MaintenanceModeEnd getInstance(){
        return instance;
    }

    /**
     * ドライブレコーダに対して画像取出モード終了要求を送信します。
     *
     * @return nErr
     */
    public int maintenanceModeEndRequest(){
        // Returns -1 when no callback is set and -2 when the socket is closed; otherwise it
        // returns the value of DataManager.sendData.
        int nErr = -1;
        //例外処理
        if(maintenanceModeEndRequest == null){
            return nErr;
        }
        if(DataManager.isSocketClosed()){
            return -2;
        }
        // 送信データ作成
        CommonSendData commn = new CommonSendData();
        // This message type takes no argument object, so obj stays null.
        commn.obj = null;
        commn.nRetry = 4;         // 	リトライ回数
        commn.nTimeSpan = 3000;    // 	タイムアウト間隔
        commn.bConType = DenbunConst.DenbunType.MAINTENANCE_END_REQ;
        commn.nFormatType = 2;        // 電文のフォーマット

        // msg.arg1 becomes COMMON_RESULT.nResult for onMaintenanceModeEndRequest, which runs on
        // the calling thread's Looper.
        nErr = DataManager.sendData(commn, new Handler(Looper.myLooper()){
            @Override
            public void handleMessage(Message msg) {
                COMMON_RESULT result = new COMMON_RESULT();
                result.nResult = msg.arg1;
                maintenanceModeEndRequest.onMaintenanceModeEndRequest(result);
            }
        });
        return nErr;
    }

    /**
     * 	CB_MaintenanceModeEndRequestのsetter
     *
     * @param cbk   CB_MaintenanceModeEndRequestを実装しているオブジェクト
     */
    public void setCB_MaintenanceModeEndRequest(CB_MaintenanceModeEndRequest cbk){
        maintenanceModeEndRequest = cbk;
    }

    /**
     * ドライブレコーダに対して画像取出モード終了要求をアプリケーション側に返すためのコールバック関数を定義
     */
    public interface CB_MaintenanceModeEndRequest{
        void onMaintenanceModeEndRequest(COMMON_RESULT commonResult);
    }

}
