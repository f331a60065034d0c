/*
 * Sets the crew number on the device by wrapping it in a movement-input request. The number is
 * range-checked, turned into four BCD bytes and followed by two 0xFF bytes. Those six bytes become
 * the added info of a MOVEMENT_SET_REQUEST whose two type bytes mark a crew setting. The reply's
 * result code and optional text reach the CB_SetCrewRequest registered on the shared instance.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.RetainData.Connectiondata;
import jp.co.belnonex.ten.driversupport.API.requestdata.MOVEMENT_SET_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.SET_CREW_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.Bytes;
import jp.co.belnonex.ten.driversupport.datautil.API.DataUtil;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst.DenbunType;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**==========================================================
 *
 * ファイル			: SetCrewRequest.java
 * 概要 				: 乗務員の設定をする。
 *
 *==========================================================
 *
 */
public class SetCrewRequest {
	public interface CB_SetCrewRequest {
		void onResult(COMMON_RESULT data);
		//コールバック用
	}
	private static SetCrewRequest instance = new SetCrewRequest();

	protected CB_SetCrewRequest setCrewRequest = null;
	private Handler _handler = null;

	private SetCrewRequest(){
	}

	public static SetCrewRequest getInstance() {
		return SetCrewRequest.instance;
	}


	/**
	 * 概要	  : 乗務員を設定
	 * パラメータ : req 乗務員設定要求(番号は0～99999999)
	 *		リターン : 送信結果	エラー：負の値
	 */
	public int setCrew(SET_CREW_REQUEST req){

		CommonSendData com = null;
		com = new CommonSendData();
		MOVEMENT_SET_REQUEST move = null;
		int ret = 0;

		/** エラーチェック */
		if (setCrewRequest == null){
			return -1;
		}

		/** エラーチェック */
		if(jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager
				.isSocketClosed()){
			return -2;
		}

		/** エラーチェック */
		// 99999999で上限値チェック
		if(req.nCrewNumber < 0 || req.nCrewNumber > DenbunConst.CREW_NUM_UPPER){
			// Negative numbers and numbers above CREW_NUM_UPPER both return -4 before any bytes
			// are built.
			return -4;
		}

		/*
		* 送信用のbyte配列を生成
		* 番号をBCDに変換
		*/
		byte[] bCrew = DataUtil.toIntBCD( req.nCrewNumber , 4);	//4byteに変換

		byte[] data = new byte[2];
		data[0] = (byte) 0xFF;
		data[1] = (byte) 0xFF;

		// For any valid number, addValue is 4 BCD bytes followed by the two 0xFF bytes, 6 bytes in
		// all, with 0xFF at indexes 4 and 5.
		byte[] addValue = Bytes.concatByte(bCrew, data);	//配列をくっつけて

		move = new MOVEMENT_SET_REQUEST();

		move.bType1 = (byte) 0x02;				//乗務員設定要求固定
		move.bType2 = (byte) 0x00;				//設定固定
		move.bAddedInfo = addValue;

		/* 送信情報を作成 */
		com.bConType = DenbunType.MOVEMENT_INPUT;
		com.nFormatType = 2;
		com.nRetry = Connectiondata.retryCount;
		com.nTimeSpan = Connectiondata.timespan;
		com.obj = move;

		// Binds the reply handler to the calling thread's Looper and stores it for clearHandler.
		// setCrewRequest is read when the reply arrives.
		ret = DataManager.sendData(com,_handler = new Handler(Looper.myLooper()) {

				/*
				 *  中継装置からの応答(便文データ)が便文受信部で受信され、そのイベントデータが通知される
				 */
				@Override
				public void handleMessage(Message msg) {
					COMMON_RESULT data = new COMMON_RESULT();
					// Reply text is optional; data.message is set only when the message carries an
					// object.
					if(msg.obj != null){
						data.message = (String)msg.obj;
					}

					data.nResult  = msg.arg1;		//便文受信キューから取得した実行結果(メッセージ内にセット済みのため取り出してセット)

					setCrewRequest.onResult(data);
				}


			});
		return ret;
	}

	/*
	 * 応答受信用ハンドラのLooperを終了する
	 */
	public void clearHandler() {
		// Quits the Looper of the thread that made the last setCrew send.
		_handler.getLooper().quit();
	}


	public void setCB_SetCrewRequest(CB_SetCrewRequest cb) {
		setCrewRequest = cb;
	}
}
