/*
 * Runs a TCP client that sends and receives framed messages through two daemon threads. After
 * connect succeeds, the receive thread appends incoming bytes to bufList, cuts out each complete
 * frame between STX and ETX, and posts it to the handler. The send thread drains the shared
 * DataManager.linkedlist queue and resends each request on a timer until its retry count is used
 * up. The onDisconnect and sendFlg flags coordinate shutdown: disconnect sets onDisconnect so
 * neither thread's finally block starts a second teardown. Static state in DenbunData, RetainData
 * and DataManager is reset whenever the connection ends.
 */
package jp.co.belnonex.ten.driversupport.socketcontrol.API;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.IllegalBlockingModeException;
import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.driversupport.API.RetainData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.SendDataInfo;
import jp.co.belnonex.ten.driversupport.datautil.API.Bytes;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;

/**
 * ClientSocket
 */
public class ClientSocket {

	/**
	 * ソケット
	 */
	protected Socket socket = null;
	
	/**
	 * IPアドレス
	 */
	protected String ipAddress = "";

	/**
	 * ポート番号
	 */
	protected int port = 0;

	/**
	 * ハンドラ
	 */
	protected Handler handler = null;

	/**
	 * 受信ストリーム
	 */
	protected InputStream inputStream = null;

	/**
	 * 送信ストリーム
	 */
	protected DataOutputStream outputStream = null;

	/**
	 * 受信スレッド
	 */
	protected ThreadRecv threadRecv = null;

	/**
	 * 送信スレッド
	 */
	protected ThreadSend threadSend = null;

	/**
	 * 受信データを保持するバッファ
	 */
	protected List<Byte> bufList = new ArrayList<Byte>();

	/**
	 * 切断フラグ
	 */
	protected volatile boolean onDisconnect = false;

	/**
	 * 送信フラグ
	 */
	protected volatile boolean sendFlg = true;

	/**
	 * エラーメッセージ：送信
	 */
	private String strErrorMsg = "";
	
	/**
	 * エラーメッセージ：切断
	 */
	private String strDisErrorMsg = "";
	
	/**
	 * コンストラクター
	 * 
	 * @param handler
	 *            ハンドラ
	 */
	public ClientSocket(Handler handler) {
		// This handler receives parsed frames with arg1 0 and receive-side disconnects with arg1
		// 10006. Send errors go to each request's own handler instead.
		this.handler = handler;
	}

	/**
	 * IP取得
	 */
	public String getIP() {
		return ipAddress;
	}
	
    /**
     * ポート番号取得
     */
    public int getPort() {
        return port;
    }
    
	/**
	 * 接続を行う
	 * 
	 * @param ipAddress
	 *            IPアドレス
	 * @param port
	 *            ポート番号
	 */
	public SocketConnectStatus connect(String ipAddress, int port) {
		// The status is returned unchanged on success. Each failure path sets ret to false and an
		// error code.
		SocketConnectStatus status = new SocketConnectStatus();
		try {
			// An existing connection is torn down first, so its threads end before the fields are
			// overwritten.
			if (socket != null)
				disconnect();
			// IPアドレスとポート番号を保持
			this.ipAddress = ipAddress;
			this.port = port;
			// ソケット初期化
			InetSocketAddress address = new InetSocketAddress(ipAddress, port);
			socket = new Socket();
			socket.setReuseAddress(true);
			// Waits at most 1500 ms. A timeout is an IOException, so it maps to error code 10001.
			socket.connect(address, 1500);

		} catch (IllegalBlockingModeException e) {
			// コネクションの状態不正
			Log.e("APIL", e.toString());
			e.printStackTrace();
			status.ret = false;
			// Error codes: 10002 for a blocking-mode error, 10003 for an invalid address or port,
			// 10001 for other I/O or security errors.
			status.nErrorCode = 10002;
			return status;
		} catch (IllegalArgumentException e) {
			// パラメータ範囲外

			Log.e("APIL", e.toString());
			e.printStackTrace();
			status.ret = false;
			status.nErrorCode = 10003;
			return status;
		} catch (IOException e) {
			// その他I/Oエラー
			Log.e("APIL", e.toString());
			e.printStackTrace();
			status.ret = false;
			status.nErrorCode = 10001;
			return status;
		} catch (SecurityException e) {
			// セキュリティエラー
			Log.e("APIL", e.toString());
			e.printStackTrace();
			status.ret = false;
			status.nErrorCode = 10001;
			return status;
		}

		try {
			// 受信・送信ストリームの取得
			inputStream = socket.getInputStream();
			// Streams are taken only after the connect succeeds. If this fails, the shared message
			// data is reset and 10004 is returned.
			outputStream = new DataOutputStream(socket.getOutputStream());
			// 受信スレッドを開始
			threadRecv = new ThreadRecv();
			// Daemon threads do not keep the process alive on their own.
			threadRecv.setDaemon(true);
			threadRecv.start();
			// 送信スレッドを開始
			threadSend = new ThreadSend();
			threadSend.setDaemon(true);
			threadSend.start();
		} catch (IOException e) {
			// コネクションオブジェクトの取得に失敗
			initData();
			Log.e("APIL", e.toString());
			e.printStackTrace();
			status.ret = false;
			status.nErrorCode = 10004;
			return status;
		}
		return status;
	}

	/**
	 * 切断し、送受信スレッドを停止
	 */
	public void disconnect() {
		try {
			// Marks this as an intended shutdown, so the threads' finally blocks skip their own
			// disconnect path.
			onDisconnect = true;

			try {
				if (outputStream != null) {
					// Closing the streams and the socket unblocks the receive thread's read call,
					// which is what lets the join below return.
					outputStream.close();
				}
			} catch (Exception e) {
			}
			outputStream = null;

			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
			}
			inputStream = null;

			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				socket = null;
			}
			initData();

			try {
				if (threadRecv != null) {
					threadRecv.join();
				}
				if (threadSend != null) {
					// The send thread checks sendFlg only at the top of its outer loop, so the
					// join can wait for a retry sequence that is already running to finish.
					sendFlg = false;
					threadSend.join();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				threadRecv = null;
				threadSend = null;
			}
		} finally {
			// Runs even if joining throws: it clears the flag, the connection info and any queued
			// requests.
			onDisconnect = false;
			RetainData.CommunicateData.connectInfo = 0;
			DataManager.linkedlist.clear();
		}
	}

	/**
	 * 電文を送信する<br>
	 * 注意：送信完了を保証するものではない
	 * 
	 * @param sendBuf
	 *            送信する電文
	 * @return true：成功 false：失敗
	 */
	public boolean send(byte[] sendBuf) {
		// Only IOException is caught. Its text is kept in strErrorMsg for the send thread's 10005
		// message.
		try {
			// 電文をストリームに書き込む
			outputStream.write(sendBuf);
			return true;
		} catch (IOException e) {
			strErrorMsg = e.toString();
			return false;
		}
	}

	/**
	 * データ系の初期化をする
	 */
	private void initData() {
		// Resets the static message-assembly state and the connection mode. Called on stream setup
		// failure, on disconnect, and on an unexpected send-thread exit.
		DenbunData.nSendDataBlock = 1;
		DenbunData.nAllDataCount = 1;
		DenbunData.bFileData = null;
		DenbunData.nbDataSizeList = null;
		DenbunData.bImageData = null;
		RetainData.CommunicateData.nConMode = 0;
	}

	public ClientSocket me() {
		return this;
	}

	/**
	 * 受信電文管理用クラス
	 * 
	 */
	protected class ThreadRecv extends Thread {

		@Override
		public void run() {
			onReceive();
		}

		public void onReceive() {
					try {
					// 受信ループ
					Loop: while (true) {
						Log.i("INFO", "受信イベント開始");
						// 最大パケットサイズで受信バッファ用意
						byte[] rcvBuffer = new byte[32810];
						// 受信させる(同期)
						// (ネットワーク異常時は切断され、例外発生)
						int bytesReaded = inputStream.read(rcvBuffer);
						// 受信対象がない
						if (bytesReaded < 0) {
							// read returns -1 when the peer closes the connection. Leaving the
							// loop runs the finally block below as a disconnect.
							break Loop;
						}
						// 受信バイト数分読み込む
						for (int i = 0; i < bytesReaded; i++) {
							// Bytes accumulate across reads, so a frame split over several packets
							// is completed on a later read.
							bufList.add(rcvBuffer[i]);
						}
						// 全取り込みまで繰り返す
						while (bufList.size() > 0) {
							// 受信電文を取得してハンドラへ通知
							try {
								// Extracts every complete frame now buffered. A null result means
								// the data is incomplete, so the loop waits for more bytes.
								DenbunData recvData = getRecvData();
								if (recvData == null) {
									break;
								}
								if(handler != null)
								{
									Message msg = Message.obtain();
									msg.arg1 = 0;
									msg.obj = recvData;
									handler.sendMessage(msg);	
								}
							} catch (Exception e) {
								Log.e("APIL", "受信電文解析時：" + e.toString());
								e.printStackTrace();
								// The bad frame was already removed by getRecvData's finally
								// block, so the next read resumes with the bytes after it.
								break;
							}
						}
					}
				} catch (SocketException e) {
					Log.e("APIL[SocketException]", e.toString());
					strDisErrorMsg = e.toString();
					e.printStackTrace();
				} catch (IOException e) {
					Log.e("APIL[IOException]", e.toString());
					strDisErrorMsg = e.toString();
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("APIL[Exception]", e.toString());
					strDisErrorMsg = e.toString();
					e.printStackTrace();
				} catch (Throwable t) {
					Log.e("APIL[Throwable]", t.toString());
					strDisErrorMsg = t.toString();
					t.printStackTrace();
				} finally {
					// 接続が切れた場合
					Log.w("APIL", "ABNORMAL DISCONNECT:RECIEVE");
					// Cleared first so that disconnect below does not try to join the thread that
					// is running this code.
					threadRecv = null;
					DenbunData.blnFileRecieveAndSend = false;
					// Only an unexpected end reaches here. It waits two seconds, posts 10006 with
					// the error text, stops the sender, then tears down.
					if (onDisconnect == false) {
						try {
							Thread.sleep(2000);
						} catch (Exception e) {
						}
						Message msg = Message.obtain();
						msg.arg1 = 10006;
						msg.obj = strDisErrorMsg;
						handler.sendMessage(msg);
						sendFlg = false;
                        disconnect();
                        socket = null;
                        DataManager.socket = null;
					}
				}
		}

		/**
		 * 受信電文を取得する<br>
		 * 読み込み対象が揃っていない場合はnullを返す
		 * 
		 * @return 受信データ(未取得時はnull)
		 */
		protected DenbunData getRecvData() throws Exception {
			// データ一覧から電文先頭を検索する
			// 先頭発見インデックスを返す
			// 見つからない場合は-1を返す
			int beginIndex = getStartIndex(bufList);
			// 先頭が見つからないならば、空を返す
			if (beginIndex < 0) {
				// With no STX pair in the buffer, everything is kept and the method waits for more
				// data.
				return null;
			} else if (beginIndex > 0) {
				// Bytes before the STX are dropped, so the frame always starts at index 0.
				removeDataList(0, beginIndex);
				beginIndex = 0;
			}
			// データサイズを取り出す
			int dataSize = DenbunData.getDataSize(bufList, beginIndex);
			if (dataSize < 0) {
				return null;
			}
			// The frame is 33 bytes plus this value. For example, a reported size of 40 gives
			// dataSize 11, a 44-byte frame, and an ETX check at index 42.
			dataSize = dataSize - 29;
			// 規定数未満ならば、空を返す
			if (bufList.size() < 23) {
				return null;
			}
			// 電文全体のサイズ
			int sendDataSize = 33 + dataSize;
			// データサイズが足りない
			if (bufList.size() < sendDataSize) {
				Log.w("読込み", "datasize不足");
				return null;
			}
			// ETXが異常な場合、バッファクリア
			if (!DenbunData.isETX(bufList, sendDataSize - 2)) {
				Log.w("読込み", "ETX異常");
				// A bad ETX discards the whole buffer, including any later frames already
				// received.
				bufList.clear();
				return null;
			}
			byte[] dataBuf = null;
			DenbunData ret = null;
			try {
				// 該当データ切り取り
				dataBuf = Bytes.toArray(bufList, beginIndex, sendDataSize);
				// インスタンス取得
				ret = new DenbunData();
				// 取得データの登録
				if (ret.setDenbunData(dataBuf, beginIndex, dataSize) == -1) {
					// データ登録中にエラーが発生
					throw new Exception("受信電文解析エラー");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("APIL", e.toString());
				throw new Exception(e.toString());
			} finally {
				// データを抜き出したので、該当データはバッファから削除する
				// 削除用範囲インデックス取得
				int fromIndex = beginIndex;
				int toIndex = sendDataSize;
				// Runs on both success and failure, so a malformed frame is removed instead of
				// being parsed again forever. This removes indices 0 to sendDataSize-1.
				removeDataList(fromIndex, toIndex);
			}
			return ret;
		}

		/**
		 * 電文バッファから該当データの開始インデックスを取得する
		 * 
		 * @param aList
		 *            電文バッファ
		 * @return int 該当データの開始インデックス(対象無なら-1)
		 */
		protected int getStartIndex(List<Byte> aList) {
			try {
				// Stops one short of the end because the marker is two bytes. An empty or one-byte
				// list returns -1.
				int searchLength = aList.size() - 1;
				for (int i = 0; i < searchLength; i++) {
					byte tmpByte = aList.get(i);
					if (tmpByte == DenbunConst.STX[0]) {
						byte tmpTailByte = aList.get(i + 1);
						if (tmpTailByte == DenbunConst.STX[1]) {
							return i;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		/**
		 * 電文バッファから指定範囲のデータをクリアする
		 * 
		 * @param begin
		 *            クリア開始位置
		 * @param length
		 *            クリアの長さ
		 */
		protected void removeDataList(int begin, int length) {
			// When the range reaches the end, the buffer is cleared. Otherwise every element
			// before endIndex is removed, counting down so the remaining indices stay valid. For
			// example, with 50 bytes, begin 0 and length 44, indices 43 to 0 are removed and 6
			// bytes stay.
			int endIndex = begin + length;
			if (endIndex >= bufList.size()) {
				// 残りすべてのデータを消す場合
				bufList.clear();
			} else {
				// 一部を消す場合
				for (int i = endIndex - 1; i >= 0; i--) {
					bufList.remove(i);
				}
			}
		}

	}

	/**
	 * 送信電文管理スレッド
	 */
	protected class ThreadSend extends Thread {

		@Override
		public void run() {
			onSend();
		}

		public void onSend() {
					try {
					// The loop polls the queue without sleeping while it is empty.
					Loop: while (sendFlg) {
						// 送信要求リストへの処理
						if (DataManager.linkedlist.peek() != null) {
							//フラグ初期化
							DataManager.doflg = true;							
							//送信回数
							float count = 0;

							// The request is removed from the queue before sending. The inner loop
							// and the wait loop both stop as soon as DataManager.doflg is false.
							SendDataInfo sendMsg = DataManager.linkedlist.poll();
							float retrycount = sendMsg.getRetrycount();
							byte[] sendbyte = sendMsg.getByts();
							int spantime = sendMsg.getTimespan();
							// 送信のタイプ
							short formattype = sendMsg.getFormattype();
							// Records which command is currently being sent in shared state.
							DataManager.sendCommandID = sendMsg.getContype();
							boolean blnRegularSpanFlg = sendMsg.isBlnRegularSpanFlg();
							   while(DataManager.doflg){
								// 送信回数がリトライ回数に達した場合
								if (retrycount <= count ) {
									if(DataManager.doflg){
								    Message msg = Message.obtain();	
								    msg.arg1 = 10008;
								    sendMsg.getHandler().sendMessage(msg);			
								    }
								    DataManager.doflg = false;
									break;
								}
								String byte64str = Bytes.toHexString(sendMsg.getByts());
								// Logs the hex dump in 1024-character chunks. For a length of 2500
								// this gives chunks of 1024, 1024 and 452. An exact multiple of
								// 1024 ends with an empty chunk.
								for (int i = 0; i <= byte64str.length() / 1024; i++) {
									int beginindex = i * 1024;
									int endindex = (i + 1) * 1024;
									endindex = endindex > byte64str.length() ? byte64str.length() : endindex;
									Log.d("送信電文", String.format("conType:%s index:%s byts:%s", Bytes.toHexString(sendMsg.getContype()), i, byte64str.substring(beginindex, endindex)));
								}
								// 送信
								if (!send(sendbyte)) {
									// 送信エラー
									Message errorMsg = Message.obtain();
									errorMsg.arg1 = 10005;
									errorMsg.obj = strErrorMsg;
									sendMsg.getHandler().sendMessage(errorMsg);
				
									Log.e("APIL", "SOCKET WRITE ERROR");
									sendFlg = false;
									DataManager.linkedlist.clear();
									break Loop;
								}
								// 定期送信の場合は1回で終了
								if(blnRegularSpanFlg) {
									// A regular periodic send is written once and never counted or
									// retried.
									break;
								}

								// 送信回数更新
								count++;
								// フォーマットタイプ3の場合は1回送って終了
								if (formattype == 3) {
									// Format type 3 is sent once after counting.
									break;
								}
								try {
									// 送信周期分待つ
									for (int i = 0; i < 30; i++) {
										if(!DataManager.doflg ){
											break;
										}
										Thread.sleep(spantime / 30);
									}

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.w("APILog[SendThread]", e.toString());
					sendFlg = false;

				} finally {
					// 接続が切れた場合
					threadSend = null;
					// An unexpected exit resets the data and disconnects. threadSend was nulled
					// above so that disconnect does not join this thread.
					if(onDisconnect == false) {
						Log.w("APIL", "ABNORMAL DISCONNECT:SEND");
						initData();
						disconnect();
						DataManager.socket = null;
					}
				}
		}
	}

}
