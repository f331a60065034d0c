/*
 * Requests setting-information files from the drive recorder and reports the receive result
 * through CB_GetDriveSettingData. The caller registers the callback on the shared instance, then
 * calls driveInfoRequest with a SETTING_FILE_REQUSET naming the files and folder. This class sends
 * the same SETINFO_REQ type as EventList. Before sending, it sets DenbunData.blnEvenList to false,
 * the opposite of EventList, and resets the shared file path and counter to null and -1.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.requestdata.SETTING_FILE_REQUSET;
import jp.co.belnonex.ten.driversupport.API.returndata.SETTING_FILE_DATA;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * ドラレコから設定情報取得クラス。
 */
public class GetDriveSettingData {
    //設定情報取得インターフェース
    protected CB_GetDriveSettingData getDriveSettingData;

    /**
     * GetDriveSettingDataクラスのインスタンスの生成。
     */
    private static GetDriveSettingData instance = new GetDriveSettingData();

    /**
     * デフォルトコンストラクタ
     */
    private GetDriveSettingData() {
    }

    /**
     * インスタンス取得します。
     * @return インスタンス
     */
    public static GetDriveSettingData getInstance() {
        return instance;
    }


    /**
     * アプリケーションからドライブレコーダへの設定情報取得要求を生成。
     * @param obj 取得要求ファイルのファイルリストとフォルダパス
     * @return 電文送信に成功したか否かを返す。
     */
    public int driveInfoRequest(SETTING_FILE_REQUSET obj) {
        //例外処理
        if (getDriveSettingData == null) {
            // Returns -1 if no callback is set and -2 if the socket is closed; obj itself is not
            // checked and goes straight into the send data.
            return -1;
        }
        if (DataManager.isSocketClosed()) {
            return -2;
        }

        //データ取得中flg初期化
        DenbunData.lSetInfCounter = -1;
        DenbunData.strSetInfFilePath = null;
        DenbunData.blnEvenList = false;

        //送信データ作成
        CommonSendData commn = new CommonSendData();
        commn.obj = obj;
        commn.nRetry = 4;        // 	リトライ回数
        commn.nTimeSpan = 3000;    // 	タイムアウト間隔
        commn.bConType = DenbunConst.DenbunType.SETINFO_REQ;
        commn.nFormatType = 2;        // 電文のフォーマット
        // Each message reaching this inline handler sets nRecievedResult from msg.arg1 before
        // onResult runs; the handler is not kept in a field, so this class has no clearHandler.
        int nErr = DataManager.sendData(commn, new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                SETTING_FILE_DATA result = new SETTING_FILE_DATA();
                result.nRecievedResult = msg.arg1;
                getDriveSettingData.onResult(result);
            }
        });
        return nErr;
    }

    /**
     * 	CB_GetDriveSettingDataのsetter
     *
     * @param cbk   CB_GetDriveSettingDataを実装しているオブジェクト
     */
    public void setCB_GetDriveSettingData(CB_GetDriveSettingData cbk) {
        getDriveSettingData = cbk;
    }

    /**
     * ドライブレコーダから設定情報を取得要求をアプリケーション側へ返すコールバック関数を定義。
     */
    public interface CB_GetDriveSettingData {
        void onResult(SETTING_FILE_DATA result);
    }
}
