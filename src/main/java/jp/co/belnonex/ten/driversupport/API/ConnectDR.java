/*
 * Connects to and disconnects from the drive recorder through the static DataManager, reporting
 * outcomes to three callbacks held by this singleton. startConnect validates the request, saves
 * address, SSID and port in RetainData, then either sends the CONNECTION_ANSIN message over the
 * existing socket or opens the socket first and sends once it is up. The socket-opening path also
 * installs the DataManager handler that routes incoming messages to RecieveData and disconnect
 * events to the notice callback. Every Handler is bound to the calling thread's Looper.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import jp.co.belnonex.ten.driversupport.API.requestdata.CONNECT_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.CONNECT_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DISCONNECT_DATA;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * ドライブレコーダ接続デバイスAPI接続機能
 * ドライブレコーダ接続デバイスと接続を行う
 */
public class ConnectDR {

    /** ソケット状態の取得（0：未接続、1：接続済み） */
    public int getSocketStatus() {
        if (DataManager.isSocketClosed()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Same test as getSocketStatus, returned as a boolean: true exactly when getSocketStatus would
     * return 1.
     */
    public boolean isConnected() {
    	return !DataManager.isSocketClosed();
    }


    /* 結果のコールバック */
    public interface CB_ConnectDR {
        public void onResult(CONNECT_DATA message);
    }

    /* 結果のコールバック */
    public interface CB_DisConnectDR {
        public void onResult(COMMON_RESULT message);
    }
    /* 切断通知定義 */
    public interface CB_DisConnectDR_Notice {
        public void onReceived(DISCONNECT_DATA message);
    }

    /* Singleton 構成の維持 */
    private static ConnectDR instance = new ConnectDR();
    /**
     * The last request passed to startConnect; kept as a field so the deferred send inside the
     * socket-connect Handler can still reach it after startConnect has returned.
     */
    private Object obj = null;
    /**
     * A field rather than a local so the inner Handler can write to it; in the socket-opening path
     * the value written there arrives after startConnect has already returned 0.
     */
    private int nResult=0;

    /* コールバック */
    protected CB_ConnectDR connectDR = null;
    protected CB_DisConnectDR disConnectDR = null;
    protected CB_DisConnectDR_Notice disConnectDRNotice;
    private ConnectDR() {
    }
    public static ConnectDR getInstance() {
        return instance;
    }

    /**
     * 接続処理を実行し、接続要求を送信する
     * socketNoConnectFlag が true の場合はソケット接続から行う
     */
    public int startConnect(CONNECT_REQUEST conReq, boolean socketNoConnectFlag) {

        // Cleared on every connect attempt, before validation, so even a rejected request resets
        // it.
        RecieveData.maintenanceFlg = false;

        /* 入力チェック */
        int checkReturn = checkRequest(conReq);
        // checkRequest gives -1 for an address failing the IPv4 pattern, -2 for a port outside 0
        // to 65535, -3 without a CB_ConnectDR; conReq must not be null.
        if (checkReturn != 0) {
            return checkReturn;
        } else {
            // ip address情報の保存
            RetainData.CommunicateData.strAddress = conReq.strAddress;
            // ssid情報の保存
            RetainData.CommunicateData.strSsid = conReq.strSsid;
            // nConPort情報の保存
            RetainData.CommunicateData.nConPort = conReq.nPortNo;
        }

        /* コンテキストのチェック */
        if (conReq.context == null) {
            // The address, SSID and port are already saved in RetainData at this point, so a -4
            // still leaves them overwritten with this request's values.
            return -4;
        } else {
            FileUtil.context = conReq.context;
        }

        obj = conReq;

        // false means the socket is taken as open and the message is sent right away; true means
        // the socket is opened first.
        if (!socketNoConnectFlag) {
            CommonSendData sendData = new CommonSendData();
            sendData.obj = obj;
            sendData.bConType = DenbunConst.DenbunType.CONNECTION_ANSIN;
            sendData.nRetry = 4.0F;
            sendData.nTimeSpan = 3000;
            sendData.nFormatType = 2;
            // The reply fills CONNECT_DATA from RetainData, not from the request, with msg.arg1 as
            // the result code.
            nResult = DataManager.sendData(sendData, new Handler(Looper.myLooper()) {
                public void handleMessage(Message msg) {
                    CONNECT_DATA recievedData = new CONNECT_DATA();
                    recievedData.strAddress = RetainData.CommunicateData.strAddress;
                    recievedData.nPortNo = RetainData.CommunicateData.nConPort;
                    recievedData.nResultCode = msg.arg1;
                    connectDR.onResult(recievedData);
                }
            });
        } else {

            /* Socketの接続処理 */
            nResult = 0;
            // Opening the socket is asynchronous: startConnect returns 0 from here at once, and
            // this Handler reports the outcome later.
            DataManager.connect(conReq.strAddress, conReq.nPortNo, new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // msg.obj carries a Boolean for whether the socket opened; true goes on to
                    // send the connection message over the new socket.
                    if ((Boolean) msg.obj) {
                        /* ソケット接続チェック成功後、接続確認処理 */
                        CommonSendData sendData = new CommonSendData();
                        sendData.obj = obj;
                        sendData.bConType = DenbunConst.DenbunType.CONNECTION_ANSIN;
                        sendData.nRetry = 4.0F;
                        sendData.nTimeSpan = 3000;
                        sendData.nFormatType = 2;

                        nResult = DataManager.sendData(sendData, new Handler(Looper.myLooper()) {
                            public void handleMessage(Message msg) {
                                CONNECT_DATA recievedData = new CONNECT_DATA();
                                recievedData.strAddress = RetainData.CommunicateData.strAddress;
                                recievedData.nPortNo = RetainData.CommunicateData.nConPort;
                                recievedData.nResultCode = msg.arg1;
                                connectDR.onResult(recievedData);
                            }
                        });
                    } else {
                        // On a failed open no message is sent; the callback gets msg.arg1 from the
                        // connect attempt as its result code, with the saved address and port.
                        CONNECT_DATA recievedData = new CONNECT_DATA();
                        recievedData.strAddress = RetainData.CommunicateData.strAddress;
                        recievedData.nPortNo = RetainData.CommunicateData.nConPort;
                        recievedData.nResultCode = msg.arg1;
                        connectDR.onResult(recievedData);
                    }

                }
            });


            /* 受信データおよびSocketの切断を検出するハンドラの設定 */
            DataManager.setHandlerCallBack(new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // arg1 of 0 marks a received message whose DenbunData in msg.obj is turned
                    // into return data by a fresh RecieveData; any other arg1 is treated as a
                    // disconnect code.
                    if (msg.arg1 == 0) {
                        DenbunData denbunData = (DenbunData) msg.obj;
                        RecieveData recieveData = new RecieveData();
                        recieveData.changeDenbunToReturnData(denbunData);
                    } else {
                        Log.e("APILog：DISCONNECT",
                                String.valueOf(msg.arg1));

                        DISCONNECT_DATA disConnectData = new DISCONNECT_DATA();
                        disConnectData.nResult = msg.arg1;
                        if (msg.obj != null ) {
                            disConnectData.message= (String)msg.obj;
                        }

                        if (disConnectDRNotice !=null) {
                        	disConnectDRNotice.onReceived(disConnectData);
                        }else{
                            Log.w("APIL[DisConnect]","コールバック関数未設定");
                        }

                    }
                }
            });
        }
        return nResult;

    }

    /**
     * 切断要求を送る
     */
    public int disConnectDR() {
        /* コールバック未設定チェック */
        if (disConnectDR == null) {
            // disConnectDR needs its own callback, separate from the connect one; -1 without it,
            // -2 when DataManager reports the socket closed.
            return -1;
        }
        /* ソケット未接続チェック */
        if (DataManager.isSocketClosed()) {
            return -2;
        }
        CommonSendData sendData = new CommonSendData();
        sendData.obj = null;
        sendData.bConType = DenbunConst.DenbunType.DISCONNECTION;
        sendData.nRetry = 4.0F;
        sendData.nTimeSpan = 3000;
        sendData.nFormatType = 2;


        int ret = DataManager.sendData(sendData, new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {

                COMMON_RESULT recievedData = new COMMON_RESULT();
                if (msg.obj != null  ) {
                    recievedData.message= (String)msg.obj;
                }
                recievedData.nResult = msg.arg1;

                disConnectDR.onResult(recievedData);
            }
        });
        return ret;

    }

    /**
     * connectのコールバック関数設定 
     */
    public void setCB_ConnectDR(CB_ConnectDR instance) {
        connectDR = instance;
    }

    /**
     * disConnectのコールバック関数設定 
     */
    public void setCB_DisconnectDR(CB_DisConnectDR instance) {
        disConnectDR = instance;
    }

    /**
     * disConnectDR機能の通信切断通知のコールバック関数設定
     */
    public void setCB_DisconnectDRNotice(CB_DisConnectDR_Notice instance) {
        disConnectDRNotice = instance;
    }

    /**
     * IPアドレス書式確認 
     */
    private boolean isCheckIP(String conAddress) {
        if (conAddress == null) {
            return false;
        } else {
            return conAddress
                    .matches("^(((\\d)|([1-9]\\d)|(1\\d{1,2})|(2[0-4]\\d)|(25[0-5]))\\.){3}((\\d)|([1-9]\\d)|(1\\d{1,2})|(2[0-4]\\d)|(25[0-5]))$");
        }
    }

    /**
     * 入力エラーのチェック 
     */
    private int checkRequest(CONNECT_REQUEST oppoConfirm) {
        if (!isCheckIP(oppoConfirm.strAddress)) {
            return -1;
        } else if (oppoConfirm.nPortNo < 0 || 65535 < oppoConfirm.nPortNo) {
            return -2;
        } else if (connectDR == null) {
            return -3;
        }
        return 0;
    }

}
