/*
 * Sends a setting file to the recorder and reports the recorder's result code through a
 * caller-registered CB_SetDriveSettingData. Before each send it resets the shared static transfer
 * state held in DenbunData. When a reply arrives, it marks the file transfer as finished in
 * DenbunData.blnFileRecieveAndSend and then hands the result to the callback. The callback must be
 * set with setCB_DriveInfoSetting on the single shared instance before settingDriveInfoRequest is
 * called, or the request returns -1.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.requestdata.SETTING_FILE_SEND;
import jp.co.belnonex.ten.driversupport.API.returndata.SETTING_FILE_SEND_DATA;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * There is one shared instance, and the reply handler reads the callback field when the reply
 * arrives, so a later setCB_DriveInfoSetting call replaces the callback for replies not yet
 * delivered.
 */
public class SetDriveSettingData {
    /** インスタンス */
    private static SetDriveSettingData instance = new SetDriveSettingData();

    /**
     * メンバ変数宣言
     */
    /** 設定ファイル送信結果のコールバック */
    protected CB_SetDriveSettingData setDriveSettingData;

    /** コンストラクタ */
    private SetDriveSettingData(){
    }

    /**
     * SetDriveSettingDataのインスタンスを取得します。
     * SetDriveSettingDataのインスタンスを返します。
     * @return SetDriveSettingData Instance
     */
    public static SetDriveSettingData getInstance(){
        return instance;
    }

    /**
     * settingDriveInformationリクエスト
     * 設定ファイルの送信リクエストを開始します。
     * 呼び出し元通知：インターフェース CB_SetDriveSettingData
     * @param obj ファイル情報
     * @return int ステータス \n
     *                    0：正常終了（結果通知に結果が通知されます）。 \n
     *                   -1：正常完了。（インターフェース未設定）。 \n
     *                   -2：正常完了（Socket未接続）。 \n
     */
    public int settingDriveInfoRequest( SETTING_FILE_SEND obj ){
        // インターフェース未設定時は-1を返却する。
        if( setDriveSettingData ==null ) return -1;

        // Socket未接続時は -2を返却する。
        if(DataManager.isSocketClosed()){
            return -2;
        }

        //ファイル送信状態のクリア
        DenbunData.nbDataSizeList = null;
        // Resets the transfer state to its starting values before the new request is sent: no size
        // list, no file bytes, no stored request, and a block count and total count of 1.
        DenbunData.bFileData = null;
        DenbunData.nSendDataBlock = 1;
        DenbunData.nAllDataCount = 1;
        DenbunData.objSfs = null;

        CommonSendData data = new CommonSendData();
        data.obj = obj;
        data.nRetry = 4.0f;
        data.nTimeSpan = 3000;
        data.bConType =  DenbunConst.DenbunType.SETINFO_SEND_TAB;
        data.nFormatType =  2;

        int nRet = DataManager.sendData(data, new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // ファイル送信終了をセットする
                DenbunData.blnFileRecieveAndSend = false;

                // By this point the transfer flag has been cleared for every reply, successful or
                // not; the result code from msg.arg1 is the only data copied into the object
                // handed to the callback.
                SETTING_FILE_SEND_DATA sfsd = new SETTING_FILE_SEND_DATA();
                sfsd.nRecievedResult = msg.arg1;
                //レスポンスデータを渡す
                setDriveSettingData.onResult( sfsd );
            }
        });

        return nRet;
    }

    /**
     * 設定ファイル送信結果のコールバックをセットします。  \n
     * @param cbSetDriveSettingData 設定ファイル送信結果に関するコールバックInterfaceを設定します。 \n
     */
    public void setCB_DriveInfoSetting( CB_SetDriveSettingData cbSetDriveSettingData  ){
        setDriveSettingData = cbSetDriveSettingData;
    }

    /**
     * 設定ファイル送信結果の通知に関するInterfaceを定義します。
     */
    public interface CB_SetDriveSettingData{
        /**
         * ファイルの送信の 結果通知
         * @param recievedSettingFileSendData ファイル送信結果データ（nRecievedResult に結果が格納されます）
         */
        void onResult( SETTING_FILE_SEND_DATA recievedSettingFileSendData );
    }
}
