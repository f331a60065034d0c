/*
 * Downloads a file from an FTP host on fixed port 21 into a local file on a background thread,
 * capping the copy at a configured number of kilobytes, and reports the outcome through a
 * callback. getThumbnailRequest uses the same gate as the other FTP APIs here: an open socket per
 * DataManager plus RecieveData.maintenanceFlg starts a GetThumbnailAppTask, otherwise the callback
 * gets -2 at once. The task's getThumbnail_TEST runs connect, login, TYPE I, PASV and RETR as
 * separate steps and throws when a reply is not the expected one. It then copies the data stream
 * in 1024-byte reads. Any failure becomes result code -1. The finally block closes the streams
 * and, if the client is still connected, logs out and disconnects.
 */
package jp.co.belnonex.ten.driversupport.ftp.API;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.StringTokenizer;

import jp.co.belnonex.ten.driversupport.API.RecieveData;
import jp.co.belnonex.ten.driversupport.ftp.API.requestdata.GET_THUMBNAIL_REQUEST;
import jp.co.belnonex.ten.driversupport.ftp.API.returndata.GET_THUMBNAIL_RESULT;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * サムネイル画像取得
 *<pre>

 *</pre>
 *
 */
public class GetThumbnail {

	/**
	 *
	 * サムネイル取得要求コールバックインターフェース
	 */

	public interface CB_GetThumbnailRequest {
	    public abstract void onGetThumbnailRequest(GET_THUMBNAIL_RESULT resultData );
	}

	/** サムネイル取得コールバック*/
	public CB_GetThumbnailRequest getThumbnailRequest = null;
	static String type;

	static DataOutputStream output;
	/**
	 * Line-feed character, code 10.
	 */
	public final static char return_code = (char)10;
	static InputStreamReader inputS;
	static BufferedReader input;

	/**
	 *
	 * サムネイル取得APIのワーカースレッド<br/>
	 *<pre>
	 *ソケットのOpenを待たずに指定ホストへFTPデータ取得要求を実施する。
	 *非同期で動作する（FTP取得処理完了を待たずにnullを返す）
	 *FTP接続／取得中にエラーが発生した場合は、失敗結果のレスポンスを返す。
	 *</pre>
	 */
	private class GetThumbnailAppTask extends AsyncTask<Void, Void, String> {
		private GetThumbnail parent = null;
		private GET_THUMBNAIL_REQUEST request = null;
		private GET_THUMBNAIL_RESULT response = null;

		/**
		 *<pre>
		 * コンストラクタ
		 *</pre>
		 * @param parent
		 */
		public GetThumbnailAppTask(GetThumbnail parent) {
			this.parent = parent;
		}

		/**
		 *<pre>
		 * Request引数設定メソッド
		 *</pre>
		 * @param request GET_THUMBNAIL_REQUEST request
		 */
		public void setRequestParam(GET_THUMBNAIL_REQUEST request) {
			this.request = request;
		}

		/**
		 *<pre>
		 * Response結果取得メソッド
		 *</pre>
		 * @return GET_THUMBNAIL_RESULT	リクエスト結果
		 */
		public GET_THUMBNAIL_RESULT getResponse() {
			return response;
		}

		/*
		 *<pre>
		 * タスク開始(非同期処理開始前に呼出)
		 *</pre>
		 */
		@Override
		protected void onPreExecute() {
		}

		/**
		 *<pre>
		 * 非同期処理
		 *</pre>
		 */
		@Override
		protected String doInBackground(Void... params) {

			// FTP取得処理実行
			try {
				// getThumbnail_TEST catches everything inside its try and its finally swallows
				// close errors, so this handler only guards the declared IOException.
				response = this.getThumbnail_TEST(this.request);
			} catch (IOException e) {
				e.printStackTrace();
				response = new GET_THUMBNAIL_RESULT();
				response.nResultCode = -1;
			}
			return null;
		}

		/**
		 *<pre>
		 * タスク完了後（非同期処理終了後に呼出)
		 *</pre>
		 */
		@Override
		protected void onPostExecute(String result) {

			// FTP結果通知(受信イベントとして通知）
			if (parent.getThumbnailRequest != null) {
				parent.getThumbnailRequest.onGetThumbnailRequest(response);
			}
		}

		/**
		 * 　FTP通信キャンセル
		 */
		@Override
		protected void onCancelled(){
			super.onCancelled();

			// Cancellation bypasses onPostExecute, so a -1 result is built and delivered here.
			response = new GET_THUMBNAIL_RESULT();
		    response.nResultCode = -1;

			// FTP結果通知(受信イベントとして通知）
			if (parent.getThumbnailRequest != null) {
				parent.getThumbnailRequest.onGetThumbnailRequest(response);
			}
		}


		/**
		 *<pre>
		 * FTP　RETRコマンド実行
		 *</pre>
		 */
		public GET_THUMBNAIL_RESULT getThumbnail_TEST(GET_THUMBNAIL_REQUEST getThumbnail) throws IOException {

			GET_THUMBNAIL_RESULT re = new GET_THUMBNAIL_RESULT();
			// Stays -1 unless the whole copy below completes, so each throw in the try leaves
			// failure reported.
			re.nResultCode = -1;
			// FTPクライアントの作成
			FTPClient client = new FTPClient();

			InputStream data = null;
		      OutputStream out = null;
			try {
				//サーバへの接続
				client.setDefaultTimeout(10000);
				// The 10000 ms default timeout was set before connect so it applies to the new
				// control socket. The port is always 21, whatever the request holds.
				client.connect(getThumbnail.strHostIPAddress,21);	//ポート番号は固定
				client.setBufferSize(4000);
				if (! FTPReply.isPositiveCompletion(client.getReplyCode())) {
						// 失敗
						System.out.println("サーバ接続でエラー" + client.getReplyString());
						throw new IOException("Ftp not Connected ReplyCode=" + client.getReplyCode());
					  }
					  else{
					   System.out.println("サーバ接続：" + client.getReplyString());
				}
				// setSoTimeout acts on the already-open control socket, so it has to follow
				// connect. The reply logged next is still the one from connect.
				client.setSoTimeout(10000);
				System.out.println("ソケットタイムアウト時間設定：" + client.getReplyString());

				//ユーザ認証
				if(!client.login(getThumbnail.strFTPUserName, getThumbnail.strFTPPassword)){
					System.out.println("ログインエラー：" + client.getReplyString());
					System.out.println("ReplyCode = " + client.getReplyCode());
					// Throwing rather than returning sends login failure through the catch, which
					// sets -1, and then the finally block, which logs out and disconnects.
					throw new IOException("ログインできませんでした。 ReplyCode=" + client.getReplyCode());
				}
				else{
					System.out.println("ログイン：" + client.getReplyString());
				}


				int  i = 0;
				int[] comm = new int[4];
				InetAddress me = null;
				String me_addr;
				me = InetAddress.getLocalHost();
				me_addr = me.getHostAddress();
				StringTokenizer st = new StringTokenizer(me_addr,".");
				while(st.hasMoreTokens()){
					comm[i] = Integer.parseInt(st.nextToken());
					i++;
				}

				//転送形式をバイナリに設定
				if(!client.setFileType(FTP.BINARY_FILE_TYPE)){
					System.out.println("転送形式でエラー" + client.getReplyString());
					throw new IOException("転送形式でエラー ReplyCode=" + client.getReplyCode());
				}
				else{
					System.out.println("転送形式：" + client.getReplyString());
				}

				//パッシブモードに切換
				client.pasv();
				// 227 is the standard FTP reply for entering passive mode. Any other code is
				// treated as failure.
				if (227 != client.getReplyCode()) {
		        			System.out.println("パッシブでエラー" + client.getReplyString());
		        			throw new IOException("パッシブでエラー ReplyCode=" + client.getReplyCode());
		      }
				else{
					System.out.println("パッシブモード：" + client.getReplyString());
				}

				//データ転送のTIMEOUT時間設定
				client.setDataTimeout( getThumbnail.iTimeOutSec * 1000 );
				System.out.println("データ転送タイムアウト：" + client.getReplyString());

				//RETRコマンドを実行
				data = client.retrieveFileStream(getThumbnail.strRetrieveFile);
				System.out.println("受信用リスナの構築：" + client.getReplyString());
				// retrieveFileStream returns null when the server refuses RETR. Otherwise the
				// reply must be 1xx (transfer starting) or 2xx to continue.
				if(data == null
		            || (!FTPReply.isPositivePreliminary(client.getReplyCode())
		                && !FTPReply.isPositiveCompletion(client.getReplyCode()))){
		        	throw new Exception(client.getReplyString());
		        }
				out = new FileOutputStream(getThumbnail.strSaveFilePath);
				// 最大 iDataSizeKB 回、1KB単位で読み込む
				byte[] cbuf = new byte[1024];
				// At most iDataSizeKB reads of up to 1024 bytes each are made. For example, 8
				// allows at most 8192 bytes. A read may return fewer than 1024 bytes, and a return
				// of -1 at end of stream ends the loop early.
				for(i = 0; i < getThumbnail.iDataSizeKB; i++){
							int length = data.read(cbuf);
							if(length <=0 )	break;
							out.write(cbuf, 0, length);
				}
				out.flush();
				out.close();
				// Clearing out and data keeps the finally block from closing them a second time.
				out = null;
				if (data != null) {
					data.close();
					data = null;
				}
				re.nResultCode = 0;	//Success
			}
			catch(Exception e){
				System.out.println("例外発生：" + client.getReplyString());
				System.out.println(String.valueOf(e.getCause()));
				System.out.println(e.getMessage());
				System.out.println(e.getStackTrace());
				e.printStackTrace();
				re.nResultCode = -1;
			}
	    finally {
	    	//正常、異常に関わらずストリームを閉じてFTP接続を切断する
	    	try {
	    		if (out != null) {
	    			out.close();
	    		}
	          if (data != null) {
	            data.close();
	          }
	         // The inner finally makes disconnect run even if logout throws. The outer catch
	         // swallows any close error so re is still returned.
	         if( client.isConnected() ){
	         		try {
	         			client.logout();
	         		} finally {
	         			client.disconnect();
	         		}
	         	}
	          System.out.println("サムネイル取得終了");
	        } catch (Exception ignore) {
	        }
	    }
			return re;
		}

	}

	/**
	 *<pre>
	 * サムネイル取得API
	 *</pre>
	 * @param request GET_THUMBNAIL_REQUEST request
	 */
	public void getThumbnailRequest(GET_THUMBNAIL_REQUEST request) {
		// ソケットが開いていない（NG）場合は、即時NG結果を返す
		if (!(DataManager.isSocketClosed()) && RecieveData.maintenanceFlg) {
				GetThumbnailAppTask task = new GetThumbnailAppTask(this);
				task.setRequestParam(request);
				task.execute();
				// execute returns before the background work, so getResponse is null here and the
				// callback remains the only way the result is delivered.
				if( task.getResponse() == null){
					GET_THUMBNAIL_RESULT re = new GET_THUMBNAIL_RESULT();
					re.nResultCode = -1;
				}

				return;
		}
		else{
			GET_THUMBNAIL_RESULT re = new GET_THUMBNAIL_RESULT();
				// -2 reports that no FTP attempt was made because the gate above failed.
				re.nResultCode = -2;
			if (getThumbnailRequest != null) {
				getThumbnailRequest.onGetThumbnailRequest(re);
			}
		}
	}

	/**
	 *<pre>
	 * サムネイル取得要求コールバック登録
	 *</pre>
	 * @param callback	CB_GetThumbnailRequest callback
	 */
	public void setCB_GetThumbnailRequest(CB_GetThumbnailRequest callback) {
		this.getThumbnailRequest = callback;
	}
}
