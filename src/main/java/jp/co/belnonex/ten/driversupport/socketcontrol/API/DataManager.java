/*
 * Owns the app's one socket connection and its outgoing frame queue, all as static state shared by
 * every caller. connect stops any previous worker: it disconnects the socket, quits the worker's
 * looper and joins the thread. It then starts a new thread that prepares a looper, opens a
 * ClientSocket bound to a handler on that looper, reports the outcome to the caller's handler and
 * then loops. Messages the socket posts to that handler pass through onMessageRecv to the handler
 * given to setHandlerCallBack. sendData builds a frame, wraps it with its retry settings and
 * appends it to linkedlist.
 */
package jp.co.belnonex.ten.driversupport.socketcontrol.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.connectdr.BuildConfig;

import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.co.belnonex.ten.driversupport.API.RetainData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.SendDataInfo;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;

/**
 * Socketとのデータやりとりを行うクラス
 */
public class DataManager {
	/**コンコレントキュー　*/
	public static ConcurrentLinkedQueue<SendDataInfo> linkedlist = new ConcurrentLinkedQueue<>();
	/**スレッド　*/
	private static Thread thread = null;
	/**ClientSocketオブジェクト　*/
	public static ClientSocket socket = null;
	/**HandlerSocketオブジェクト　*/
	protected static Handler handlerSocket = null;
	/**HandlerCallBackオブジェクト　*/
	protected static Handler handlerCallBack = null;
	/**送信処理実行可否フラグ　*/
	public static boolean doflg = true;
	/**送信コマンド記憶用変数　*/
	public static byte[] sendCommandID = null;

	/**
	 * CallBack実行用Handler設定
	 * @param CallbackHandler ハンドラ
	 */
	public static void setHandlerCallBack(Handler CallbackHandler){
		// Forwarded socket messages go to this handler, and onMessageRecv sends to it without a
		// null check, so it has to be set before the first frame or error arrives.
		DataManager.handlerCallBack = CallbackHandler;
	}

	/**
	 * 接続処理を行う
	 * @param IP ＩＰアドレス
	 * @param nPort ポート番号
	 * @param CallbackHandler ハンドラ
	 */
	public static void connect(String IP, int nPort, final Handler CallbackHandler) {
		/* スレッドが既に起動中ならば切断して停止を待つ */
		if (thread != null) {
			// Stop the previous worker: disconnect its socket, then quit its looper so its
			// Looper.loop returns, which lets the join below finish.
			if(socket!=null) {
				try {
					socket.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					socket = null;
				}
			}
			if (handlerSocket != null) {
				// The main looper is never quit, since that would stop the UI thread; only a
				// worker's own looper is.
				if (handlerSocket.getLooper() != Looper.getMainLooper()) {
					handlerSocket.getLooper().quit();
				}
				handlerSocket = null;
			}
			try {
				thread.join();//スレッド停止まで待ち
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


		//接続処理用Runnable作成
		thread = new Thread(new RunnableResult(new Object[]{IP,nPort,CallbackHandler}) {
			@Override
			public void run() {
				String IP = (String) _param[0];
				int nPort = (int) _param[1];
				// Runs at the start of every connection thread, so connection ID, car ID and
				// product class from an earlier connection do not carry over.
				initData();
				// If a socket is still set here, it is closed, then there is a 3 second pause, and
				// connectInfo is reset to 0.
				if (socket != null) {
					try {
						socket.disconnect();
						Thread.sleep(3000);
						RetainData.CommunicateData.connectInfo = 0;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						socket = null;
					}
				}
				// The looper has to be prepared on this thread before handlerSocket is created,
				// because the handler binds to Looper.myLooper().
				Looper.prepare();
				//再送制御、データ受信のハンドラ
				handlerSocket = new Handler(Looper.myLooper()) {
					@Override
					public void handleMessage(Message msg) {
						onMessageRecv(msg);
					}
				};
				//送信キューを初期化
				linkedlist.clear();
				// ClientSocket posts received frames and errors to handlerSocket, so onMessageRecv
				// handles them on this worker thread.
				socket = new ClientSocket(handlerSocket);
				//接続
				SocketConnectStatus socketStatus = socket.connect(IP, nPort);
				// On failure the socket is disconnected and cleared, so isSocketClosed reports
				// true.
				if (!socketStatus.ret) {
					//socketエラー発生
					if (socket != null) {
						socket.disconnect();
						socket = null;
					}
				} else {
					//接続成功
					//キュークリア
					linkedlist.clear();
					RetainData.CommunicateData.connectInfo = 1;
				}

				//接続結果をHandlerを利用して返却
				if(_param[2]!=null) {
					Handler Callback = (Handler) _param[2];
					Message msg = Message.obtain();
					msg.obj = socketStatus.ret;
					if (!socketStatus.ret)
						msg.arg1 = socketStatus.nErrorCode;
					Callback.sendMessage(msg);
				}
				// Blocks here dispatching handlerSocket messages until a later connect quits this
				// looper.
				Looper.loop();
			}
		});
		thread.start();
	}

	/*
	受信ハンドラ
	 */
	private static void onMessageRecv(Message msg) {
		Message mes = null;
		try {
			Log.i("INFO","onMessageRecv開始");

			// arg1 0 carries a received DenbunData frame; any other value is an error or
			// disconnect code, passed on with its obj if one is present.
			if (msg.arg1 == 0) {

				DenbunData denbunData = (DenbunData)msg.obj;
				mes = Message.obtain();
				mes.arg1 = 0;
				mes.obj = denbunData;
				// A format-3 frame whose second command byte equals the first byte of
				// sendCommandID clears doflg. Example: sendCommandID {5,...} and commandbyteData
				// {9,5,...} give doflg false.
				if(denbunData.formatType == 3){
					if(sendCommandID[0] == denbunData.commandbyteData[1])
					doflg = false;
				}
			} else{
				//エラーもしくは切断
				mes = Message.obtain();
				mes.arg1 = msg.arg1;
				if (msg.obj != null)
					mes.obj = msg.obj;
			}
			// A new Message is forwarded because the incoming one is recycled by the looper once
			// handleMessage returns.
			handlerCallBack.sendMessage(mes);
			Log.i("INFO","onMessageRecv終了");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("onMessageRecvError", e.toString());
			// Any failure while forwarding drops the socket reference, so isSocketClosed then
			// reports true.
			socket = null;
		}
	}

	/*
	データ初期化
	 */
	private static void initData() {
		RetainData.CommunicateData.nConnectID = -1;
		RetainData.CommunicateData.bCarID = null;
		DenbunData.productClass = (short) BuildConfig.PRODUCT_CLASS[0];
	}

	/**
	 * データを送信する
	 * @param obj データ
	 * @param conType 正常時制御電文
	 * @param retry リトライ回数
	 * @param time リトライ間隔
	 * @param format フォーマット
	 * @param handler データの送受信処理ハンドラ
	 */
	public static void sendData(Object obj, byte[] conType, float retry, int time, short format, Handler handler) {
		DenbunData toData = new DenbunData();

		byte[] bytearray;

		if (obj != null)
			toData.obj = obj;

		// createDenbun turns obj into a frame for the control type and format; this overload
		// queues a null result as is.
		bytearray = toData.createDenbun(conType,format);

		SendDataInfo dataInfo = new SendDataInfo(bytearray, retry, time, conType, format, handler,
				0,false);
		try {
			putQueue(dataInfo);
		} catch (Exception e) {
			Log.e("APIL[putQueue]",  e.toString());
			e.printStackTrace();
			// An enqueue failure is reported to the caller's handler with arg1 10009 and the
			// exception text.
			Message mes = Message.obtain();
			mes.arg1 = 10009;
			mes.obj = e.toString();
			handler.sendMessage(mes);
		}
	}

	/**
	 * データを送信する
	 * @param info 送信データ
	 * @param handler データの送受信処理ハンドラ
	 */
	public static int sendData(CommonSendData info, Handler handler) {
		DenbunData toData = new DenbunData();

		byte[] bytearray;

		if (info.obj != null)
			toData.obj = info.obj;

		bytearray = toData.createDenbun(info.bConType, info.nFormatType);
		// -4 means a payload was given but no frame could be built; a null frame with no payload
		// is still queued.
		if (bytearray==null && toData.obj!=null)
			return -4;

		SendDataInfo dataInfo = new SendDataInfo(bytearray, info.nRetry, info.nTimeSpan, info.bConType, info.nFormatType, handler,
				info.nContinueTimeSpan,info.blnRegularSpanFlg);
		toData.obj = null;
		try {
			putQueue(dataInfo);
		} catch (Exception e) {
			e.printStackTrace();
			// For CONNECTION_ANSIN an enqueue failure goes to the handler with arg1 10009 and the
			// method still returns 0; for any other type it returns -3 and sends no message.
			if (Arrays.equals(info.bConType, DenbunConst.DenbunType.CONNECTION_ANSIN)) {
				Message mes = Message.obtain();
				mes.arg1 = 10009;
				mes.obj = e.toString();
				handler.sendMessage(mes);
			}else
				return -3;

		}
		return 0;
	}
	/**
	 * データを送信キューに追加
	 * @param data 送信データ
	 * @throws Exception
	 */
	public static void putQueue(SendDataInfo data)throws Exception {
		// Appends at the tail of the unbounded queue; connect clears it on each attempt, so items
		// queued before a reconnect are dropped.
		linkedlist.offer(data);
	}
	/**
	 * ソケットが切断されているかを取得する
	 * @return true:切断済　false:接続済
	 */
	public static boolean isSocketClosed() {
		// Counts as closed when there is no ClientSocket or its inner socket is null.
		if (socket == null || socket.socket == null) {
			return true;
		}
		return false;
	}

	public static void socketClear() {
		if(socket != null) {
			// Only a ClientSocket with a live inner socket is disconnected and released; one whose
			// inner socket is already null stays referenced.
			if (socket.socket != null) {
				socket.disconnect();
				socket = null;
			}
		}
	}
}
