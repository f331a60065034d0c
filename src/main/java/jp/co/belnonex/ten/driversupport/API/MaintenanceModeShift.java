/*
 * Opens the image-retrieval-mode connection to the drive recorder and sends the mode shift
 * request, reporting each step through the three methods of CB_MaintenanceModeRequest.
 * setCB_MaintenanceModeRequest must be called first, since every handler here calls that callback.
 * startMaintenanceConnect sets RecieveData.maintenanceFlg and FileUtil.context and connects to the
 * address and port in RetainData.CommunicateData. Once connected, it sends a CONNECTION_ANSIN
 * message and installs the handler that passes each incoming message to RecieveData.
 * maintenanceModeRequest then sends MAINTENANCE_REQ and, when sendData returns 0, sets
 * RecieveData.maintenanceLocateInfoFlg.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import jp.co.belnonex.ten.driversupport.API.requestdata.CONNECT_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.DISCONNECT_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.MAINTENANCE_MODE_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * ドラレコ画像取出モード移行クラス。
 */
public class MaintenanceModeShift {
    /**
     * CB_MaintenanceModeRequest インターフェースの変数。
     */
    protected CB_MaintenanceModeRequest maintenanceModeRequest = null;

    /**
     * Holds the CONNECT_REQUEST from startMaintenanceConnect so the connect handler can send it
     * once the connection result arrives.
     */
    private Object obj;
    /**
     * MaintenanceModeShiftクラスのインスタンスの生成。
     */
    private static MaintenanceModeShift instance = new MaintenanceModeShift();

    /**
     * デフォルトコンストラクタ
     */
    private MaintenanceModeShift() {
    }

    /**
     * 	インスタンスを取得する
     * @return instance
     */
    public static MaintenanceModeShift getInstance() {
        return instance;
    }

    /**
     * ドライブレコーダに対して画像取出モード移行要求を送信します。
     *
     * @return  nErr
     */
    public int maintenanceModeRequest() {
        // Returns -1 if no callback is set and -2 if the socket is closed; otherwise it returns
        // the value of DataManager.sendData.
        int nErr = -1;
        //例外処理
        if (maintenanceModeRequest == null) {
            return nErr;
        }
        if (DataManager.isSocketClosed()) {
            return -2;
        }

        CommonSendData commn = new CommonSendData();
        commn.obj = null;
        commn.nRetry = 4;						// リトライ回数
        commn.nTimeSpan = 3000;		// 応答待ち時間 3秒
        commn.bConType = DenbunConst.DenbunType.MAINTENANCE_REQ;
        commn.nFormatType = 2;

        // Every message delivered to this handler is logged as a send failure and reported with
        // bResult set to -18, whatever msg.arg1 holds.
        nErr = DataManager.sendData(commn, new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
				Log.w("APILog","メンテナンスモード移行要求送信失敗");
                MAINTENANCE_MODE_RESULT result = new MAINTENANCE_MODE_RESULT();
				result.bResult = -18;
                maintenanceModeRequest.onResultMaintenanceRequest(result);
            }
        });
        // Only a return of 0 sets maintenanceLocateInfoFlg; any other value leaves the flag as it
        // was.
        if (nErr == 0) {
            RecieveData.maintenanceLocateInfoFlg = true;
        }

        return nErr;
    }


    /**
     * ドライブレコーダに対して画像取出モード開始要求を生成
     *
     * @param obj CONNECT_REQUEST
     */
    public void startMaintenanceConnect(CONNECT_REQUEST obj) {
        // ドラレコ画像取出モードステータス変更
        RecieveData.maintenanceFlg = true;
        // EventList later reads FileUtil.context to find the external files directory for its
        // temporary list file.
        FileUtil.context = obj.context;
        this.obj = obj;
        //コネクション接続
        try {
            DataManager.connect(RetainData.CommunicateData.strAddress, RetainData.CommunicateData.nConPort, new Handler(Looper.myLooper()) {
                public void handleMessage(Message msg) {
                    // msg.obj must be a Boolean. True sends the stored CONNECT_REQUEST as
                    // CONNECTION_ANSIN with the numbers 4, 3000 and 2, the same ones the
                    // CommonSendData requests use. False reports onResultConnect(false).
                    if ((boolean) msg.obj) // 接続OKの場合
                    {
                        DataManager.sendData(MaintenanceModeShift.this.obj, DenbunConst.DenbunType.CONNECTION_ANSIN, 4.0F, 3000, (short) 2, new Handler(Looper.myLooper()) {
                            public void handleMessage(Message msg) {
                                COMMON_RESULT result = new COMMON_RESULT();
                                result.nResult = msg.arg1;
                                maintenanceModeRequest.onMaintenanceModeRequest(result);
                            }
                        });
                    } else {
                        getInstance().maintenanceModeRequest.onResultConnect(false);
                    }
                }
            });
            // The 10 ms sleep runs right after connect returns. Any exception from connect or the
            // sleep is logged and reported as onResultConnect(false), and the receive handler
            // below is still installed.
            Thread.sleep(10);
        } catch (Exception ex) {
            Log.e("maintenanceModeException", ex.toString());
            getInstance().maintenanceModeRequest.onResultConnect(false);
        }

        //コネクション接続後、ハンドラ(Callback)をセット
        // 切断時、ソケットException発生時のハンドラを設定
        DataManager.setHandlerCallBack(new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                // An arg1 of 0 means msg.obj holds a received DenbunData, which a fresh
                // RecieveData converts. Any other arg1 is an error code passed as
                // DISCONNECT_DATA.nResult to ConnectDR's disconnect notice, which must therefore
                // be set.
                if (msg.arg1 == 0) // 正常受信
                {
                    // 電文解析
                    DenbunData obj = (DenbunData) msg.obj;
                    RecieveData match = new RecieveData();
                    match.changeDenbunToReturnData(obj);
                } else
                //異常発生
                {
                    // msg.arg1にはエラーコード
                    Log.e("APILog：DISCONNECT", String.valueOf(msg.arg1));
                    // アプリ通知コールバック
                    DISCONNECT_DATA disconnect = new DISCONNECT_DATA();
                    disconnect.nResult = msg.arg1;
                    ConnectDR.getInstance().disConnectDRNotice.onReceived(disconnect);
                }
            }
        });
    }

    /**
     * 	CB_MaintenanceModeRequestのsetter
     *
     * @param cbk   CB_MaintenanceModeRequestを実装しているオブジェクト
     */
    public void setCB_MaintenanceModeRequest(CB_MaintenanceModeRequest cbk) {
        maintenanceModeRequest = cbk;
    }

    /**
     * コネクション接続後の処理を定義したインターフェース。
     */
    public interface CB_MaintenanceModeRequest {
        void onResultConnect(boolean result);
        void onResultMaintenanceRequest(MAINTENANCE_MODE_RESULT result);
        void onMaintenanceModeRequest(COMMON_RESULT result);
    }
}
