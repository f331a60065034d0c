/*
 * Downloads one file from an FTP host to a local path on a background thread and reports the
 * outcome through a registered callback. getFileRequest checks two things: DataManager must report
 * the socket open and RecieveData.maintenanceFlg must be set. If either fails, it calls back at
 * once with result code -2. If both hold, a GetFileAppTask runs connect, login, passive mode,
 * binary type and RETR in doInBackground, then onPostExecute or onCancelled delivers a
 * GET_FILE_RESULT on the main thread. Code 0 means the file was retrieved and -1 means any failure
 * along the way.
 */
package jp.co.belnonex.ten.driversupport.ftp.API;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.belnonex.ten.driversupport.API.RecieveData;
import jp.co.belnonex.ten.driversupport.ftp.API.requestdata.GET_FILE_REQUEST;
import jp.co.belnonex.ten.driversupport.ftp.API.returndata.GET_FILE_RESULT;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 *	ExtraMediaデータ取得APIクラス
 *<pre>
 *
 *</pre>
 *
 */
public class GetFile {

	/**
	 * ExtraMediaデータ取得要求コールバックインターフェース
	 */
	public interface CB_GetFileRequest {
	    public abstract void onGetFileRequest(GET_FILE_RESULT resultData );
	}


	/** ExtraMediaデータ取得要求コールバック */
	public CB_GetFileRequest getFileRequest = null;

	/**
	 *
	 * ExtraMediaデータ取得APIのワーカースレッド<br/>
	 *<pre>
	 *ソケットのOpenを待たずに指定ホストへFTPデータ取得要求を実施する。
	 *非同期で動作する（FTP取得処理完了を待たずにnullを返す）
	 *FTP接続／取得中にエラーが発生した場合は、失敗結果のレスポンスを返す。
	 *</pre>
	 */
	private class GetFileAppTask extends AsyncTask<Void, Void, String> {
		/**
		 * The task reads the callback through parent only when it finishes, so the callback in
		 * effect at that moment is the one notified.
		 */
		private GetFile parent = null;
		private GET_FILE_REQUEST request = null;
		private GET_FILE_RESULT response = null;

		/**
		 *<pre>
		 * コンストラクタ
		 *</pre>
		 * @param parent
		 */
		public GetFileAppTask(GetFile parent) {
			this.parent = parent;
		}

		/**
		 *<pre>
		 * Request引数設定メソッド
		 *</pre>
		 * @param request
		 */
		public void setRequestParam(GET_FILE_REQUEST request) {
			this.request = request;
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
				// getFile catches its own exceptions, but closing the output stream in its finally
				// block can still throw IOException. That case is turned into a -1 result here so
				// the callback is not handed null.
				response = this.getFile(this.request);
			} catch (IOException e) {
				e.printStackTrace();
				response = new GET_FILE_RESULT();
				response.nResultCode = -1;
			}
			return null;
		}

		/*
		 *<pre>
		 * タスク完了後（非同期処理終了後に呼出)
		 *</pre>
		 */
		@Override
		protected void onPostExecute(String result) {

			// FTP結果通知(受信イベントとして通知）
			if (parent.getFileRequest != null) {
				parent.getFileRequest.onGetFileRequest(response);
			}

		}

		/**
		 * 　FTP通信キャンセル
		 */
		@Override
		protected void onCancelled(){
			super.onCancelled();

			// AsyncTask skips onPostExecute after cancellation, so a fresh -1 result is built and
			// delivered here instead.
			response = new GET_FILE_RESULT();
		    response.nResultCode = -1;

			// FTP結果通知(受信イベントとして通知）
			if (parent.getFileRequest != null) {
				parent.getFileRequest.onGetFileRequest(response);
			}

		}

		/**
		 *<pre>
		 * FTP　GETコマンド実行
		 *</pre>
		 */
		public GET_FILE_RESULT getFile(GET_FILE_REQUEST getFile) throws IOException {

			GET_FILE_RESULT re = new GET_FILE_RESULT();
			// Starts at 0 and is only ever lowered to -1, so each early return below must set -1
			// explicitly.
			re.nResultCode = 0;

			// FTPクライアントの作成
			FTPClient client = new FTPClient();
			// The default timeout applies to sockets opened by connect, so it must be set before
			// connecting (1000 ms).
			client.setDefaultTimeout(1000); //タイムアウト時間設定

			FileOutputStream out = null;
			try {
				// FTPの接続
				if(getFile.strHostIPAddress == null){//IP取得失敗時
					Log.w("APIL[GetFile]", "Error: Host IP Address is null");
					re.nResultCode = -1;
					return re;
				}
				client.connect(getFile.strHostIPAddress);
				if (! FTPReply.isPositiveCompletion(client.getReplyCode())) {
					// 失敗
					Log.w("APIL[GetFile]", "Error: connection failed");
					Log.w("APIL[GetFile]", "ReplyCode(): " + client.getReplyCode());
					Log.w("APIL[GetFile]", "ReplyString: " + client.getReplyString());
					re.nResultCode = -1;
					return re;
				}
				client.setDefaultTimeout(1000);

				// ログイン
				if(!client.login(getFile.strFTPUserName, getFile.strFTPPassword)) {
					// 失敗
					Log.w("APIL[GetFile]", "Error: login failed");
					Log.w("APIL[GetFile]", "ReplyCode(): " + client.getReplyCode());
					Log.w("APIL[GetFile]", "ReplyString: " + client.getReplyString());
					re.nResultCode = -1;
					return re;
				}

				// パッシブモードに変更
				client.enterLocalPassiveMode();

				// 転送形式をバイナリに設定
				if(!client.setFileType(FTP.BINARY_FILE_TYPE)){
					// 失敗
					System.out.println("転送形式でエラー" + client.getReplyString());
					throw new IOException("転送形式でエラー ReplyCode=" + client.getReplyCode());
				}

				// データ転送タイムアウト設定
				client.setDataTimeout( getFile.iTimeOutSec * 1000 );

				// FTP GET
				out = new FileOutputStream(getFile.strSaveFilePath);
				// The data timeout set just above converts iTimeOutSec from seconds to
				// milliseconds, for example 5 becomes 5000. retrieveFile returns false when the
				// server refuses the transfer, such as for a missing file. That case still falls
				// through to the normal return, with code -1.
				if (!client.retrieveFile(getFile.strRetrieveFile, out)) {
					// 失敗（ファイルなし等）
					re.nResultCode = -1;
				}
				Log.d("APIL[GetFile]", "ReplyString: " + client.getReplyString());

			} catch (Exception e) {
				e.printStackTrace();
				re.nResultCode = -1;
				return re;

			} finally {
				// out is still null if failure came before the stream was opened. A close error
				// here propagates out of getFile to doInBackground.
				if (out != null)
					out.close();
				//ログアウト
				client.disconnect();
			}

			return re;

		}

	}


	/**
	 *<pre>
	 * ExtraMediaデータ取得API
	 *</pre>
	 * @param request 取得要求情報
	 */
	public void getFileRequest(GET_FILE_REQUEST request) {

		// ソケットが開いていない場合は、即時NG結果を返す
		if (!(DataManager.isSocketClosed()) && RecieveData.maintenanceFlg) {
			// execute returns immediately, so the outcome reaches the caller only through the
			// callback.
			GetFileAppTask task = new GetFileAppTask(this);
			task.setRequestParam(request);
			task.execute();
			return;
		}
		else{
			// 失敗結果を即時返す
			GET_FILE_RESULT re = new GET_FILE_RESULT();
			// -2 separates "not attempted" from -1 (attempted and failed). The callback runs
			// synchronously on the caller's thread here.
			re.nResultCode = -2;
			if (getFileRequest != null) {
				getFileRequest.onGetFileRequest(re);
			}
		}
	}

	/**
	 *<pre>
	 * ExtraMediaデータ取得要求コールバック登録
	 *</pre>
	 * @param callback
	 */
	public void setCB_GetFileRequest(CB_GetFileRequest callback) {
		this.getFileRequest = callback;
	}
}
