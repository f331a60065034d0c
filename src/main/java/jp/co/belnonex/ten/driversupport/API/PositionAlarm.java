/*
 * Sends the relay device a request to announce the current position with the given file path, and
 * passes the device's result code to a registered CB_SetPositionAlarm. A caller first registers
 * the callback through setCB_LocateAlarm on the single shared instance, then calls
 * setPositionAlarm. The checks run in a fixed order: callback (-1), socket (-2), then file path
 * (-4). Only when all pass is the request handed to DataManager.sendData. The reply arrives later
 * as a Message on the calling thread's Looper, and clearHandler can then quit that Looper.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.RetainData.Connectiondata;
import jp.co.belnonex.ten.driversupport.API.requestdata.SET_POSITION_ALARM_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.SET_POSITION_ALARM_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst.DenbunType;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/*==========================================================
*
* ファイル		: PositionAlarm
* 概要			: 現在位置を音声とともに通知する要求を行う。
*==========================================================
 */
public class PositionAlarm {
	public interface CB_SetPositionAlarm {
		void onResult(SET_POSITION_ALARM_RESULT data);
		//コールバック用

	}
	/**
	 * Created eagerly, so every caller shares one callback field and one stored handler.
	 */
	private static PositionAlarm instance = new PositionAlarm();

	protected CB_SetPositionAlarm setPositionAlarm = null;
	/**
	 * Holds the handler from the latest send, which clearHandler relies on; it stays null until
	 * setPositionAlarm gets past all checks.
	 */
	private Handler _handler = null;

	private PositionAlarm(){
	}

	public static PositionAlarm getInstance() {
		return PositionAlarm.instance;
	}

	/**
	 * 概要	  :　	現在位置を音声とともに通知する要求を行う。
	 * パラメータ :	 req 位置通知要求用構造体
	 * 		リターン : 送信結果	エラー：負の値
	 */
	public int setPositionAlarm(SET_POSITION_ALARM_REQUEST req){

		CommonSendData com = null;
		com = new CommonSendData();
		int ret = 0;

		/** エラーチェック */
		if (setPositionAlarm == null){
			// With no callback the reply would have nowhere to go, so the request is refused
			// before any check on the socket or the request.
			return -1;
		}

		/** エラーチェック */
		if(jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager
				.isSocketClosed()){
			return -2;
		}

		/** エラーチェック */
		if(req.strFilePath == null){
			// req must not be null, because its field is read here without a check.
			return -4;
		}

		/** エラーチェック */
		if(req.strFilePath.length() == 0){
			// An empty path is rejected the same way as a null one, with -4.
			return -4;
		}

		// Resets a static list shared through DenbunData before this request is built.
		DenbunData.nbDataSizeList = null;

		/* 送信情報を作成 */
		com.bConType = DenbunType.LOCATE_ALARM_SET;
		com.nFormatType = 2;
		com.nRetry = Connectiondata.retryCount;
		com.nTimeSpan = Connectiondata.timespan;
		com.obj = req.strFilePath;

			// The handler is bound to the calling thread's Looper, so that thread needs one, and
			// it is stored in _handler before sendData runs. The callback field is read when the
			// reply arrives, not at send time, so a later setCB_LocateAlarm changes who receives
			// it.
			ret = DataManager.sendData(com,_handler = new Handler(Looper.myLooper()) {

				/*
				 *  中継装置からの応答(便文データ)が便文受信部で受信され、そのイベントデータが通知される
				 */
				@Override
				public void handleMessage(Message msg) {
					SET_POSITION_ALARM_RESULT data = new SET_POSITION_ALARM_RESULT();

					data.nResultCode  = msg.arg1;		//便文受信キューから取得した実行結果(メッセージ内にセット済みのため取り出してセット)

					setPositionAlarm.onResult(data);
				}
			});
	return ret;
	}


	/*
	 * 応答受信用ハンドラのLooperを終了する
	 */
	public void clearHandler() {
		// Quits the Looper of the thread that made the last send; messages still queued on that
		// Looper are dropped and no more are handled there.
		_handler.getLooper().quit();
	}

	/**
	 * データ受信時に呼び出される処理を実装するメソッドをセット
	 * @param cb コールバック
	 */
	public void setCB_LocateAlarm(CB_SetPositionAlarm cb) {
		setPositionAlarm = cb;
	}
}
