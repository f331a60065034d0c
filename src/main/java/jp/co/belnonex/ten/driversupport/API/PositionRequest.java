/*
 * Asks the relay device for the vehicle's position and hands the reply, a result code plus
 * optional text, to a registered CB_SetPositionRequest. The request carries no payload object.
 * Callers register on the shared instance, call getPosition, and may afterwards call clearHandler
 * to quit the Looper that received the reply.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.RetainData.Connectiondata;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_INFO_DATA;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst.DenbunType;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/*==========================================================
*
* ファイル		: PositionRequest
* 概要			: 車両の位置を取得する。
*==========================================================
*/
public class PositionRequest {
	public interface CB_SetPositionRequest {
		void onResult(DRIVE_INFO_DATA data);
	}
	private static PositionRequest instance = new PositionRequest();

	protected CB_SetPositionRequest setPositionRequest = null;
	private Handler _handler = null;

	private PositionRequest(){
	}

	public static PositionRequest getInstance() {
		return PositionRequest.instance;
	}

	/**
	 * 概要	  : 車両の位置を取得　に対して応答
	 * パラメータ : なし
	 * 		リターン : 送信結果	エラー：負の値
	 */
	public int getPosition(){

		CommonSendData com = null;
		com = new CommonSendData();
		int ret = 0;

		/** エラーチェック */
		if (setPositionRequest == null){
			return -1;
		}

		/** エラーチェック */
		if(DataManager.socket == null){
			return -2;
		}

		/* 送信情報を作成 */
		com.bConType = DenbunType.LOCATE_CONFI;
		com.nFormatType = 2;
		com.nRetry = Connectiondata.retryCount;
		com.nTimeSpan = Connectiondata.timespan;
		com.obj = null;

			// Binds the reply handler to the calling thread's Looper and stores it for
			// clearHandler before the send starts. The callback field is read only when the reply
			// is handled.
			ret = DataManager.sendData(com,_handler = new Handler(Looper.myLooper()) {

				/*
				 *  中継装置からの応答(便文データ)が便文受信部で受信され、そのイベントデータが通知される
				 */
				@Override
				public void handleMessage(Message msg) {
					DRIVE_INFO_DATA data = new DRIVE_INFO_DATA();
					// The text is copied only when the reply carries an object; otherwise
					// data.message keeps whatever DRIVE_INFO_DATA starts with.
					if(msg.obj != null){
						data.message = (String)msg.obj;
					}

					data.nResult  = msg.arg1;		//便文受信キューから取得した実行結果(メッセージ内にセット済みのため取り出してセット)

					setPositionRequest.onResult(data);
				}
			});
		return ret;
	}

	/*
	 * 応答受信用ハンドラのLooperを終了する
	 */
	public void clearHandler() {
		// Ends the message loop of the thread that sent the last request, so later replies are no
		// longer handled there.
		_handler.getLooper().quit();
	}

	/**
	 * データ受信時に呼び出される処理を実装するメソッドをセット
	 * @param cb コールバック
	 */
	public void setCB_SetPositionRequest(CB_SetPositionRequest cb) {
		setPositionRequest = cb;
	}

}
