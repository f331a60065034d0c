/*
 * Sends a connection-confirm request over the shared DataManager socket and passes the numeric
 * result from the reply to a registered CB_SetConnectConfirmRequest.
 * setCB_SetConnectConfirmRequest must be called before sendConfirm, and sendConfirm before
 * clearHandler, which needs the Handler that sendConfirm stores.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/*
 * CONNECTCONFIRM
 */
public class ConnectConfirmRequest {

	/* 結果のコールバック */
	public interface CB_SetConnectConfirmRequest {
		public void onResult(COMMON_RESULT connectConfirmResult);
	}

	/* ハンドラ */
	protected CB_SetConnectConfirmRequest setConnectConfirmRequest = null;
	/**
	 * Set by each sendConfirm call to its reply Handler, so only the latest one is kept; null
	 * until the first send, so clearHandler before then throws NullPointerException.
	 */
	private Handler _handler = null;

	/* Singleton 構成の維持 */
	private static ConnectConfirmRequest instance = new ConnectConfirmRequest();

	private ConnectConfirmRequest() {
	}

	public static ConnectConfirmRequest getInstance() {
		return instance;
	}

	/**
	 * 要求の送信 
	 */
	public int sendConfirm() {

		/* コールバックハンドラの設定チェック */
		if (setConnectConfirmRequest == null) {
			return -1;
		}
		/* ソケット未接続チェック */
		if (DataManager.socket == null) {
			return -2;
		}

		/* 送信データの設定 */
		CommonSendData sendData = new CommonSendData();
		sendData.bConType = DenbunConst.DenbunType.CONNECTION_CONFIRM;
		sendData.nFormatType = 2;
		sendData.nRetry = 4.0F;
		sendData.nTimeSpan = 3000;
		// The request carries a single zero byte as its payload, boxed to a Byte.
		sendData.obj = (byte) 0x00;

		/* リトライ処理も含めた接続状態確認要求の実行 */
		int nReturnCode;
		nReturnCode = DataManager.sendData(sendData, _handler = new Handler(Looper.myLooper()) {
			public void handleMessage(Message msg) {
				COMMON_RESULT recievedData = new COMMON_RESULT();
				recievedData.nResult = msg.arg1;
				setConnectConfirmRequest.onResult(recievedData);
			}

		});
		return nReturnCode;

	}

	/**
	 * ハンドラループを削除する 
	 */
	public void clearHandler() {
		// Quits the whole Looper of the thread that made the last sendConfirm call, which stops
		// every Handler on that thread, not only this one.
		_handler.getLooper().quit();
	}

	/**
	 * リクエストの結果を取得するためのコールバック関数設定 
	 */
	public void setCB_SetConnectConfirmRequest(CB_SetConnectConfirmRequest instance) {
		setConnectConfirmRequest = instance;
	}

}
