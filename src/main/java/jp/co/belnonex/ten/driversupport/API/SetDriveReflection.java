/*
 * Sends a request to the recorder to apply the drive settings and passes the recorder's result
 * code to a caller-registered callback. Callers register CB_DriveInfoSettingReflection through
 * setCB_DriveInfoSettingReflection on the single shared instance before calling
 * DriveSettingReflection; otherwise the request is refused with -1. The request goes out through
 * DataManager.sendData. The reply arrives on a Handler bound to the calling thread's Looper, where
 * it may also clear RecieveData.maintenanceFlg before the callback runs.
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
 * SetDriveReflection クラスは、走行設定の反映を記録器に要求するクラスです。 \n
 * Singleton パターンで実装されています。 \n
 */
public class SetDriveReflection {
    /** インスタンス */
    private static SetDriveReflection instance = new SetDriveReflection();

    /**
     * メンバ変数宣言
     */
    /** 走行設定の反映通知のコールバック */
    protected CB_DriveInfoSettingReflection setDriveInfoSettingReflection;

    /** コンストラクタ */
    private SetDriveReflection(){
    }

    /**
     * SetDriveReflectionのインスタンスを返します。
     * @return SetDriveReflection Instance
     */
    public static SetDriveReflection getInstance(){
        return instance;
    }

    /**
     * DriveSettingReflectionリクエスト
     * 呼び出し元通知：インターフェース CB_DriveInfoSettingReflection
     * @param obj 送信データ
     * @return int ステータス \n
     *                    0：正常終了（結果通知に結果が通知されます）。 \n
     *                   -1：正常完了。（インターフェース未設定）。 \n
     *                   -2：正常完了（Socket未接続）。 \n
     */
    public int DriveSettingReflection( byte[] obj ) {
        // インターフェース未設定時は-1を返却する。
        if( setDriveInfoSettingReflection ==null ) return -1;

        // Socket未接続時は -2を返却する。
        if(DataManager.isSocketClosed()){
            // The callback check runs first, so with no callback and a closed socket the result is
            // -1, not -2.
            return -2;
        }
        // Retry 4.0f, time span 3000 and format type 2 are the same settings the other request
        // classes in this package use; only bConType and obj differ per request.
        CommonSendData data = new CommonSendData();
        data.obj = obj;
        data.nRetry = 4.0f;
        data.nTimeSpan = 3000;
        data.bConType =  DenbunConst.DenbunType.DRIVE_SET_REF_REQ;
        data.nFormatType =  2;

        // The Handler is bound to the calling thread's Looper, so the reply is handled on that
        // thread, and the caller must be on a thread with a prepared Looper.
        int nRet = DataManager.sendData(data, new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any result code other than 10008 clears the shared maintenance flag; a 10008
                // reply leaves it as it was.
                if( msg.arg1 != 10008 ) {
                    // 応答が10008以外の場合はメンテナンスフラグを解除する
                    RecieveData.maintenanceFlg = false;
                }
                COMMON_RESULT commonResult = new COMMON_RESULT();
                commonResult.nResult = msg.arg1;
                // 走行設定の反映通知
                setDriveInfoSettingReflection.onDriveInfoSettingReflection(commonResult);
            }
        });

        return nRet;
    }

    /**
     * 走行設定の反映通知のコールバックをセットします。  \n
     * @param cbDriveInfoSettingReflection 反映結果通知のコールバックInterfaceを設定します。 \n
     */
    public void setCB_DriveInfoSettingReflection( CB_DriveInfoSettingReflection cbDriveInfoSettingReflection  ){
        setDriveInfoSettingReflection = cbDriveInfoSettingReflection;
    }

    /**
     * SetDriveReflection中に発生するコールバックのinterfaceクラス
     */
    public interface CB_DriveInfoSettingReflection {
        /**
         * 走行設定反映の結果通知
         * @param result 結果通知（COMMON_RESULT.nResult に結果が格納されます）
         */
        void onDriveInfoSettingReflection( COMMON_RESULT result );
    }
}
