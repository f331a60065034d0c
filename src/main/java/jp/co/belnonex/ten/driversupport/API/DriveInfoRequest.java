/*
 * Asks the connected device for drive data to be saved to a file and reports the saved path and a
 * result code to a registered CB_SetDriveInfoRequest. The callback must be set before
 * getDriveInfo, and getDriveInfo must run before clearHandler, which uses the Handler it stores.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.requestdata.DRIVE_INFO_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_INFO_REQUEST_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * 走行データの読み込み要求 
 */
public class DriveInfoRequest {

	/* 結果のコールバック */
	public interface CB_SetDriveInfoRequest {

		public void onResult(DRIVE_INFO_REQUEST_RESULT driveInfoRequestResult);
	}

	/* ハンドラ */
	protected CB_SetDriveInfoRequest setDriveInfoRequest = null;
	private Handler _handler = null;

	/* Singleton 構成の維持 */
	private static DriveInfoRequest instance = new DriveInfoRequest();

	private DriveInfoRequest() {
	}

	public static DriveInfoRequest getInstance() {
		return instance;
	}

	/**
	 * 要求の送信 
	 */
	public int getDriveInfo(DRIVE_INFO_REQUEST requestData) {

		/* コールバックハンドラの設定チェック */
		if (setDriveInfoRequest == null) {
			return -1;
		}
		/* ソケット未接続チェック */
		if (DataManager.isSocketClosed()) {
			return -2;
		}
		/* ファイルパスのチェック */
		if (requestData.strSaveFilePath == null) {
			// A null or empty strSaveFilePath both give -4; requestData itself must not be null.
			return -4;
		} else if (requestData.strSaveFilePath.length() == 0) {
			return -4;
		}

		/* 走行データ受信カウンタの初期化 */
		DenbunData.lDInfCounter = -1L;

		/* 送信データの設定 */
		CommonSendData sendData = new CommonSendData();
		// The shared DenbunData.lDInfCounter was set to -1 just above, before the send starts, so
		// it is reset even if sendData then fails.
		sendData.bConType = DenbunConst.DenbunType.DINF_SEND_REQ;
		sendData.nFormatType = 2;
		sendData.nRetry = 4.0F;
		sendData.nTimeSpan = 3000;
		sendData.obj = requestData;

		/* Drive情報の読み込み */
		int nReturnCode;
		nReturnCode = DataManager.sendData(sendData, _handler = new Handler(Looper.myLooper()) {
			public void handleMessage(Message msg) {
				DRIVE_INFO_REQUEST_RESULT recievedData = new DRIVE_INFO_REQUEST_RESULT();

				// Taken from DenbunData when the reply arrives, so it is whatever path that shared
				// field holds then, not necessarily strSaveFilePath.
				recievedData.strSaveFileFullPath = DenbunData.strDInfFilePath;
				recievedData.nRecieveResult = msg.arg1;

				setDriveInfoRequest.onResult(recievedData);
			}
		});
		return nReturnCode;

	}

	/**
	 * ハンドラループを削除する 
	 */
	public void clearHandler() {
		// Quits the Looper of the thread that last called getDriveInfo, stopping every Handler on
		// it; throws NullPointerException if called before any getDriveInfo.
		_handler.getLooper().quit();
	}

	/**
	 * リクエストの結果を取得するためのコールバック関数設定 
	 */
	public void setCB_DriveInfoRequest(CB_SetDriveInfoRequest instance) {
		setDriveInfoRequest = instance;
	}

}
