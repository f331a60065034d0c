/*
 * Sends an RTSP mode change request to the connected device through the static DataManager and
 * hands the outcome to one registered callback. Callers register a CB_ChangeRtspModeRequest first,
 * then call changeRtspModeRequest, which returns -1 or -2 for its own checks and otherwise
 * whatever DataManager.sendData returns. The device's answer arrives later on the calling thread's
 * Looper as a COMMON_RESULT holding msg.arg1.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.requestdata.CHANGE_RTSPMODE;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/*
 * RTSPCHANGE 機能
 */
public class ChangeRtspMode {

	public interface CB_ChangeRtspModeRequest {
		public void onRtspModeChangeResult(COMMON_RESULT changeRtspModeResult);
	}

	/* Singleton 構成の維持 */
	private static ChangeRtspMode instance = new ChangeRtspMode();

	/**
	 * Public, so callers may also set it directly; it is read when the reply arrives, not when the
	 * request is sent, so replacing it in between changes who gets the result.
	 */
	public CB_ChangeRtspModeRequest changeRtspModeRequest;

	private ChangeRtspMode() {
	}

	public static ChangeRtspMode getInstance() {
		return instance;
	}

	/**
	 * 要求の送信 
	 */
	public int changeRtspModeRequest(CHANGE_RTSPMODE changeRtspModePara) {

		/* コールバックハンドラの設定チェック  */
		if (changeRtspModeRequest == null) {
			return -1;
		}
		/* ソケット未接続チェック */
		if (DataManager.isSocketClosed()) {
			return -2;
		}

		/* 送信データの設定 */
		CommonSendData sendData = new CommonSendData();
		sendData.obj = changeRtspModePara;
		sendData.nRetry = 4.0F;
		sendData.nTimeSpan = 3000;
		sendData.bConType = DenbunConst.DenbunType.RTSP_MODE_CHANGE;
		sendData.nFormatType = 2;

		/* リトライ処理も含めたRTSPモード変更要求の実行 */
		int nReturnCode;

		nReturnCode = DataManager.sendData(sendData, new Handler(Looper.myLooper()) {
			public void handleMessage(Message msg) {
				COMMON_RESULT recievedData = new COMMON_RESULT();
				recievedData.nResult = msg.arg1;
				changeRtspModeRequest.onRtspModeChangeResult(recievedData);
			}
		});
		return nReturnCode;
	}

	/**
	 * リクエストの結果を取得するためのコールバック関数設定
	 */
	public void setCB_ChangeRtspModeRequest(CB_ChangeRtspModeRequest instance) {
		changeRtspModeRequest = instance;
	}


}
