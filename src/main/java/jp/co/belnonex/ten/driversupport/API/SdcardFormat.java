/*
 * Sends an SD card format request to the relay device and passes the returned result code to a
 * registered CB_SdcardFormatRequest as a COMMON_RESULT. The callback must be registered through
 * setCB_SdcardFormatRequest before sdcardFormatRequest is called. Without a callback the call
 * returns -1, and with a closed socket it returns -2. The reply handler is not kept in a field, so
 * this class has no way to quit its Looper.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import jp.co.belnonex.ten.driversupport.API.RetainData.Connectiondata;
import jp.co.belnonex.ten.driversupport.API.requestdata.SDCARD_FORMAT_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst.DenbunType;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/*==========================================================
*
* ファイル	   : SdcardFormat.java
* 概要			: SDカードフォーマット要求を送信する。
*==========================================================
 */
public class SdcardFormat {
	public interface CB_SdcardFormatRequest {
		void onSdcardFormatResult(COMMON_RESULT obj);
		//コールバック用
	}
	private static SdcardFormat instance = new SdcardFormat();

	/**
	 * Public, so it can also be assigned directly. The reply handler reads it when a reply
	 * arrives, not when the request is sent.
	 */
	public CB_SdcardFormatRequest sdcardFormatRequest;

	private SdcardFormat(){
	}

	public static SdcardFormat getInstance() {
		return SdcardFormat.instance;
	}

	/**
	 * 概要	  : SDカードフォーマット要求を送信し、応答を受信します。
	 * パラメータ : obj SDカードフォーマット要求データ
	 * 		リターン : 送信結果	エラー：負の値
	 */
	public int sdcardFormatRequest(SDCARD_FORMAT_REQUEST obj){

		CommonSendData com = null;
		com = new CommonSendData();
		int ret = 0;

		/** エラーチェック */
		if (sdcardFormatRequest == null){
			return -1;
		}

		/** エラーチェック */
		if(jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager
				.isSocketClosed()){
			return -2;
		}

		/* 送信情報を作成 */
		com.obj = obj;
		com.nRetry = Connectiondata.retryCount;
		com.nTimeSpan = Connectiondata.timespan;
		com.bConType = DenbunType.SDCARD_FORMAT_REQUEST;
		com.nFormatType = 2;

			// The handler is created on the calling thread's Looper, so that thread must have one.
			ret = DataManager.sendData(com,new Handler(Looper.myLooper()) {

				/*
				 *  中継装置からの応答(便文データ)が便文受信部で受信され、そのイベントデータが通知される
				 */
				@Override
				public void handleMessage(Message msg) {
					Log.w("APILog", "SDカードフォーマット要求送信失敗");
					COMMON_RESULT data = new COMMON_RESULT();

					// As in the other requests, arg1 of the reply message holds the result code.
					data.nResult  = msg.arg1;

					sdcardFormatRequest.onSdcardFormatResult(data);
				}
			});
			return ret;
	}


	public void setCB_SdcardFormatRequest(CB_SdcardFormatRequest cb) {
		sdcardFormatRequest = cb;
	}

}
