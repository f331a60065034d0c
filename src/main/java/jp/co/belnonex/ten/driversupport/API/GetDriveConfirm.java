/*
 * Sends a move-confirmation list request to the drive recorder and returns the outcome through
 * CB_DriveConfirmRequest. The callback must be set with setCB_DriveConfirmRequest on the shared
 * instance before DriveConfirmRequest is called. The raw byte array is sent as is once its first
 * byte passes a range check. The handler is created inline and not kept in a field, so this class
 * has no clearHandler.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_CONFIRM_DATA;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * ドラレコから移動確認リスト取得
 *
 *
 */
public class GetDriveConfirm {
    /**
     * CB_DriveConfirmRequest インターフェースの変数。
     */
    protected CB_DriveConfirmRequest driveConfirmRequest;

    /**
     * GetDriveConfirmクラスのインスタンスの生成。
     */
    private static GetDriveConfirm instance = new GetDriveConfirm();

    /**
     * デフォルトコンストラクタ
     */
    private GetDriveConfirm() {
    }

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static GetDriveConfirm getInstance() {
        return instance;
    }

    /**
     * ドラレコから移動確認リスト取得を行う
     * @param obj 確認リスト取得要求
     * @return nErr エラーコード
     */
    public int DriveConfirmRequest(byte[] obj) {
        int nErr = -1;

        //引数の初期化
        if (driveConfirmRequest == null) {
            return nErr;
        }
        // ソケットクローズ確認
        if (DataManager.isSocketClosed()) {
            return -2;
        }

        // obj must be non-null with at least one byte, and obj[0] must be 0 to 3; for example, a
        // first byte of 4 or -1 returns -4.
        if ((obj[0] < 0) | (3 < obj[0])) {
            return -4;
        }


        CommonSendData commn = new CommonSendData();
        commn.bConType = DenbunConst.DenbunType.DRIVE_MOVECHECK_REQ;
        commn.nFormatType = 2;
        commn.nRetry = 4;
        // The timeout interval is 14000, longer than the 3000 used by the other requests in this
        // package.
        commn.nTimeSpan = 14000;
        commn.obj = obj;

        // The handler runs on the calling thread's Looper and copies msg.arg1 into
        // DRIVE_CONFIRM_DATA.nResult.
        nErr = DataManager.sendData(commn, new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                DRIVE_CONFIRM_DATA result = new DRIVE_CONFIRM_DATA();
                result.nResult = msg.arg1;
                driveConfirmRequest.onDriveConfirmRequest(result);
            }
        });
        return nErr;
    }

    /**
     * ドラレコから移動確認取得コールバック関数
     */
    public interface CB_DriveConfirmRequest {
        void onDriveConfirmRequest(DRIVE_CONFIRM_DATA result);
    }

    /**
     * 	CB_DriveConfirmRequestのsetter
     *
     * @param drvCir   CB_DriveConfirmRequestを実装しているオブジェクト
     */
    public void setCB_DriveConfirmRequest(CB_DriveConfirmRequest drvCir) {
        driveConfirmRequest = drvCir;
    }
}
