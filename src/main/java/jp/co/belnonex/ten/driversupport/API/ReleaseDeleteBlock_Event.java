/*
 * Sends a request to lift the delete block on one event recording, named by a 16-character file
 * name. The device's result code is passed to a registered CB_ReleaseDeleteBlockEvent. Checks run
 * in order: callback (-1), socket (-2), then name (-4). Only when all pass is the whole request
 * object handed to DataManager.sendData. The reply Handler runs on the calling thread's Looper,
 * which clearHandler can quit afterwards.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.RetainData.Connectiondata;
import jp.co.belnonex.ten.driversupport.API.requestdata.RELEASE_DELETE_BLOCK_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.RELEASE_DELETE_BLOCK_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst.DenbunType;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/*==========================================================
*
* ファイル		: ReleaseDeleteBlock_Event
* 概要			: 動画の禁断を解除する。
*==========================================================
 */
public class ReleaseDeleteBlock_Event {
	public interface CB_ReleaseDeleteBlockEvent {
		void onResult(RELEASE_DELETE_BLOCK_RESULT data);
		//コールバック用
	}
	private static ReleaseDeleteBlock_Event instance = new ReleaseDeleteBlock_Event();

	protected CB_ReleaseDeleteBlockEvent releaseDeleteBlock = null;
	private Handler _handler = null;

	private ReleaseDeleteBlock_Event(){
	}

	public static ReleaseDeleteBlock_Event getInstance() {
		return ReleaseDeleteBlock_Event.instance;
	}

	/**
	 * 概要	  : 動画の禁断を解除する。
	 * パラメータ : obj 禁断を解除する動画のファイル名(16文字)
	 * 		リターン : 送信結果 エラー：負の値
	 */
	public int releaseDeleteBlockEvent(RELEASE_DELETE_BLOCK_REQUEST obj){

		CommonSendData com = null;
		com = new CommonSendData();
		int ret = 0;

		/** エラーチェック */
		if (releaseDeleteBlock == null){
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
		com.bConType = DenbunType.EVENTDATA_REMOVE_DISBAN;
		com.nFormatType = 2;
		com.nRetry = Connectiondata.retryCount;
		com.nTimeSpan = Connectiondata.timespan;
		// The whole request object goes into the send data, not just the name string.
		com.obj = obj;

			// The handler is bound to the calling thread's Looper and saved in _handler before
			// sendData runs. The callback is looked up when the reply arrives.
			ret = DataManager.sendData(com,_handler = new Handler(Looper.myLooper()) {

				/*
				 *  中継装置からの応答(便文データ)が便文受信部で受信され、そのイベントデータが通知される
				 */
				@Override
				public void handleMessage(Message msg) {
					RELEASE_DELETE_BLOCK_RESULT data = new RELEASE_DELETE_BLOCK_RESULT();

					data.nResultCode  = msg.arg1;		//便文受信キューから取得した実行結果

					releaseDeleteBlock.onResult(data);
				}
			});
		return ret;
	}

	/*
	 * 応答受信用ハンドラのLooperを終了する
	 */
	public void clearHandler() {
		// Only meaningful after a send has stored _handler; it quits the Looper of the thread that
		// sent last.
		_handler.getLooper().quit();
	}

	/**
	 * データ受信時に呼び出される処理を実装するメソッドをセット
	 * @param cb コールバック
	 */
	public void setCB_ReleaseDeleteBlockEvent(CB_ReleaseDeleteBlockEvent cb) {
		releaseDeleteBlock = cb;
	}

}
