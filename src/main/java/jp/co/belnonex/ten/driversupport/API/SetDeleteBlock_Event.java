/*
 * Sends a request to set the delete block on one event recording, named by a 16-character file
 * name. The device's result code is passed to a registered CB_SetDeleteBlockEvent. The callback is
 * checked first (-1), then the socket (-2), then the name (-4), and only then is the
 * IMAGE_FILE_REQUEST handed to DataManager.sendData. The reply handler runs on the caller's
 * Looper, which clearHandler can later quit.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.RetainData.Connectiondata;
import jp.co.belnonex.ten.driversupport.API.returndata.IMAGE_FILE_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.SET_DELETE_BLOCK_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst.DenbunType;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/*==========================================================
*
* ファイル		: SetDeleteBlock_Event
* 概要			: 動画の禁断指定をする。
*==========================================================
*/
public class SetDeleteBlock_Event {
	public interface CB_SetDeleteBlockEvent {
		void onResult(SET_DELETE_BLOCK_RESULT data);
		//コールバック用
	}
	private static SetDeleteBlock_Event instance = new SetDeleteBlock_Event();

	protected CB_SetDeleteBlockEvent setDeleteBlockEvent = null;
	private Handler _handler = null;

	private SetDeleteBlock_Event(){
	}

	public static SetDeleteBlock_Event getInstance() {
		return SetDeleteBlock_Event.instance;
	}

	/**
	 * 概要	  : 動画の禁断を指定する。
	 * パラメータ :	IMAGE_FILE_REQUEST 禁断を指定する動画のファイル名(16文字)
	 * 		リターン : 送信結果	エラー：負の値
	 */
	public int setDeleteBlockEvent(IMAGE_FILE_REQUEST obj){

		CommonSendData com = null;
		com = new CommonSendData();
		int ret = 0;

		/** エラーチェック */
		if (setDeleteBlockEvent == null){
			return -1;
		}

		/** エラーチェック */
		if(jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager
				.isSocketClosed()){
			return -2;
		}

		/** エラーチェック */
		if(obj.strMovieName == null){
			return -4;
		}

		/** エラーチェック */
		if(obj.strMovieName.length() != 16) {
			return -4;
		}

		/* 送信情報を作成 */
		com.bConType = DenbunType.EVENTDATA_REMOVE_BAN;
		com.nFormatType = 2;
		com.nRetry = Connectiondata.retryCount;
		com.nTimeSpan = Connectiondata.timespan;
		// The whole IMAGE_FILE_REQUEST is sent, not only its name.
		com.obj = obj;

		// The handler is bound to the calling thread's Looper and saved in _handler before
		// sendData is called. The callback is looked up at reply time.
		ret = DataManager.sendData(com,_handler = new Handler(Looper.myLooper()) {

				/*
				 *  中継装置からの応答(便文データ)が便文受信部で受信され、そのイベントデータが通知される
				 */
				@Override
				public void handleMessage(Message msg) {
					SET_DELETE_BLOCK_RESULT data = new SET_DELETE_BLOCK_RESULT();

	 				data.nResultCode  = msg.arg1;		//便文受信キューから取得した実行結果(メッセージ内にセット済みのため取り出してセット)

					setDeleteBlockEvent.onResult(data);
				}
			});
		return ret;
	}

	/*
	 * 応答受信用ハンドラのLooperを終了する
	 */
	public void clearHandler() {
		// Only works after a send has stored _handler; it quits the Looper that handles replies
		// for the latest send.
		_handler.getLooper().quit();
	}

	/**
	 * データ受信時に呼び出される処理を実装するメソットをセット
	 * @param cb コールバック
	 */
	public void setCB_SetDeleteBlockEvent(CB_SetDeleteBlockEvent cb) {
		setDeleteBlockEvent = cb;
	}
}
