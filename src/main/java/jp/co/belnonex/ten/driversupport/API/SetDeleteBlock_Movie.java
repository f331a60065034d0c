/*
 * Sends a request to set the delete block on a recorded movie and passes the device's result code
 * to a registered CB_SetDeleteBlockMovie. Only the callback (-1) and the socket (-2) are checked.
 * Unlike the name-based requests, the request contents are not inspected, so any
 * SET_DELETE_BLOCK_MOVIE_REQUEST, including null, goes to DataManager.sendData. The reply handler
 * is kept so clearHandler can quit its Looper.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.RetainData.Connectiondata;
import jp.co.belnonex.ten.driversupport.API.requestdata.SET_DELETE_BLOCK_MOVIE_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.SET_DELETE_BLOCK_MOVIE_DATA;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst.DenbunType;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/*==========================================================
*
* ファイル		: SetDeleteBlock_Movie
* 概要			: 動画の禁断指定をする。
*==========================================================
 */
public class SetDeleteBlock_Movie {
	public interface CB_SetDeleteBlockMovie {
		void onResult(SET_DELETE_BLOCK_MOVIE_DATA data);
		//コールバック用
	}
	private static SetDeleteBlock_Movie instance = new SetDeleteBlock_Movie();

	protected CB_SetDeleteBlockMovie setDeleteBlockMovie = null;
	private Handler _handler = null;

	private SetDeleteBlock_Movie(){
	}

	public static SetDeleteBlock_Movie getInstance() {
		return SetDeleteBlock_Movie.instance;
	}


	/**
	 * 概要	  : 動画の禁断を指定する。
	 * パラメータ :	SET_DELETE_BLOCK_MOVIE_REQUEST 禁断を指定する動画の要求データ
	 * 		リターン : 送信結果	エラー：負の値
	 */
	public int setDeleteBlockMovie(SET_DELETE_BLOCK_MOVIE_REQUEST obj){

		CommonSendData com = null;
		com = new CommonSendData();
		int ret = 0;

		// Returns -1 when no callback has been registered through setCB_SetDeleteBlockMovie.
		if (setDeleteBlockMovie == null){
			return -1;
		}

		if(jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager
				.isSocketClosed()){
			// Returns -2 when the socket is closed, before any send data is built.
			return -2;
		}

		/* 送信情報を作成 */
		com.bConType = DenbunType.RECORD_REMOVE_BAN;
		com.nFormatType = 2;
		com.nRetry = Connectiondata.retryCount;
		com.nTimeSpan = Connectiondata.timespan;
		// The request object is placed in the send data without checks on its fields.
		com.obj = obj;

			// The handler is tied to the calling thread's Looper and stored in _handler. The
			// callback field is read when the reply is handled.
			ret = DataManager.sendData(com,_handler = new Handler(Looper.myLooper()) {

				/*
				 *  中継装置からの応答(便文データ)が便文受信部で受信され、そのイベントデータが通知される
				 */
				@Override
				public void handleMessage(Message msg) {
					SET_DELETE_BLOCK_MOVIE_DATA data = new SET_DELETE_BLOCK_MOVIE_DATA();

					data.nResultCode  = msg.arg1;		//便文受信キューから取得した実行結果

					setDeleteBlockMovie.onResult(data);
				}
			});
		return ret;
	}

	/*
	 * 応答受信用ハンドラのLooperを終了する
	 */
	public void clearHandler() {
		// Quits the Looper of the thread that made the most recent send.
		_handler.getLooper().quit();
	}

	/**
	 * データ受信時に呼び出される処理を実装するメソットをセット
	 * @param cb コールバック
	 */
	public void setCB_SetDeleteBlockMovie(CB_SetDeleteBlockMovie cb) {
		setDeleteBlockMovie = cb;
	}
}
