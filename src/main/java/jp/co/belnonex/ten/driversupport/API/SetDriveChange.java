/*
 * Sends a drive setting change request carrying the caller's byte array and passes the returned
 * result code to a registered CB_DriveSettingChange as a COMMON_RESULT. The callback must be set
 * first, or the call returns -1; a closed socket returns -2. The reply handler is not kept, so no
 * Looper cleanup is offered here.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.RetainData.Connectiondata;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst.DenbunType;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/*==========================================================
 *
 * ファイル			: SetDriveChange.java
 * 概要				: 設定変更要求を送信する。
 *
 *==========================================================
 */
public class SetDriveChange {
	public interface CB_DriveSettingChange {
		void onResultDriveSettingChange(COMMON_RESULT data);
		//コールバック用
	}
	private static SetDriveChange instance = new SetDriveChange();

	/**
	 * Read by the reply handler at delivery time, so setCB_DriveSettingChange can still redirect a
	 * pending reply.
	 */
	protected CB_DriveSettingChange driveSettingChange = null;

	private SetDriveChange(){
	}

	public static SetDriveChange getInstance() {
		return SetDriveChange.instance;
	}


	/**
	 * 概要	  : 運転情報の設定状態変更を送信し、応答を受信します。
	 * パラメータ : byte[] 送信する設定データ
	 *		リターン : 送信結果	エラー：負の値
	 */
	public int DriveSettingChange(byte[] byte_idnumber){

		CommonSendData com = null;
		com = new CommonSendData();
		int ret = 0;

		/** エラーチェック */
		if (driveSettingChange == null){
			return -1;
		}

		/** エラーチェック */
		if(jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager
				.isSocketClosed()){
			return -2;
		}

		/* 送信情報を作成 */
		com.obj = byte_idnumber;
		com.nRetry = Connectiondata.retryCount;
		com.nTimeSpan = Connectiondata.timespan;
		com.bConType = DenbunType.SET_CHANGE_REQ;
		com.nFormatType = 2;

			// The handler is not stored in a field, so there is no clearHandler here. It still
			// needs a Looper on the calling thread.
			ret = DataManager.sendData(com,new Handler(Looper.myLooper()) {

				/*
				 *  中継装置からの応答(便文データ)が便文受信部で受信され、そのイベントデータが通知される
				 */
				@Override
				public void handleMessage(Message msg) {
					COMMON_RESULT data = new COMMON_RESULT();

					data.nResult  = msg.arg1;		//便文受信キューから取得した実行結果(メッセージ内にセット済みのため取り出してセット)

					driveSettingChange.onResultDriveSettingChange(data);
				}
			});
		return ret;
	}


	/**
	 * Replaces any earlier callback; passing null makes later DriveSettingChange calls return -1.
	 */
	public void setCB_DriveSettingChange(CB_DriveSettingChange cb) {
		driveSettingChange = cb;
	}

}
