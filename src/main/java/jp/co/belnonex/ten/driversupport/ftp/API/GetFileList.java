/*
 * Fetches the names of entries under a remote path over FTP on a background thread and hands them
 * to a registered callback as a GET_FILELIST_RESULT. getFileListRequest starts a
 * GetFileListAppTask only when DataManager reports the socket open and RecieveData.maintenanceFlg
 * is true; otherwise it calls back immediately with code -2. The task connects, logs in, switches
 * to passive mode and calls listNames, storing the returned array in sFileList. Unlike GetFile,
 * the result code starts at -1 and becomes 0 only after the listing call returns, so every early
 * return reports failure.
 */
package jp.co.belnonex.ten.driversupport.ftp.API;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import jp.co.belnonex.ten.driversupport.API.RecieveData;
import jp.co.belnonex.ten.driversupport.ftp.API.requestdata.GET_FILELIST_REQUEST;
import jp.co.belnonex.ten.driversupport.ftp.API.returndata.GET_FILELIST_RESULT;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 *	ファイルリスト取得API
 *<pre>
 *
 *</pre>
 *
 */
public class GetFileList {

	/**
	 * ファイルリスト取得要求コールバックインターフェース
	 */
	public interface CB_GetFileListRequest {
	    public abstract void onGetFileListRequest(GET_FILELIST_RESULT resultData );
	}


	/** ファイルリスト取得コールバック */
	public CB_GetFileListRequest getFileListRequest = null;

	/**
	 *
	 * ファイルリスト取得APIのワーカースレッド<br/>
	 *<pre>
	 *ソケットのOpenを待たずに指定ホストへFTPデータ取得要求を実施する。
	 *非同期で動作する（FTP取得処理完了を待たずにnullを返す）
	 *FTP接続／取得中にエラーが発生した場合は、失敗結果のレスポンスを返す。
	 *</pre>
	 */
	private class GetFileListAppTask extends AsyncTask<Void, Void, String> {
		private GetFileList parent = null;
		private GET_FILELIST_REQUEST request = null;
		/**
		 * Written on the worker thread in doInBackground or onCancelled and read in onPostExecute.
		 */
		private GET_FILELIST_RESULT response = null;

		/**
		 *<pre>
		 * コンストラクタ
		 *</pre>
		 * @param parent
		 */
		public GetFileListAppTask(GetFileList parent) {
			this.parent = parent;
		}

		/**
		 *<pre>
		 * Request引数設定メソッド
		 *</pre>
		 * @param request
		 */
		public void setRequestParam(GET_FILELIST_REQUEST request) {
			this.request = request;
		}

		/**
		 *<pre>
		 * Response結果取得メソッド
		 *</pre>
		 * @return GET_FILELIST_RESULT	取得結果
		 */
		public GET_FILELIST_RESULT getResponse() {
			// Returns null until doInBackground or onCancelled has assigned response.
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
				// getFileList catches everything inside its try, so this handler covers an
				// IOException thrown by disconnect in its finally block.
				response = this.getFileList (this.request);
			} catch (IOException e) {
				e.printStackTrace();
				response = new GET_FILELIST_RESULT();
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
			if (parent.getFileListRequest != null) {
				parent.getFileListRequest.onGetFileListRequest(response);
			}
		}


		/**
		 * 　FTP通信キャンセル
		 */
		@Override
		protected void onCancelled(){
			super.onCancelled();

			// On cancellation onPostExecute is not called, so the -1 result is built and delivered
			// from here.
			response = new GET_FILELIST_RESULT();
		    response.nResultCode = -1;

			// FTP結果通知(受信イベントとして通知）
			if (parent.getFileListRequest != null) {
				parent.getFileListRequest.onGetFileListRequest(response);
			}

		}

		/**
		 *  FTP　LISTコマンド実行
		 * @param getFileList
		 * 						 FTPサーバデータ取得リクエスト情報
		 * @return GET_FILELIST_RESULT
		 * 						 FTPサーバデータ取得レスポンス情報
		 * @throws IOException
		 */
		public GET_FILELIST_RESULT getFileList (GET_FILELIST_REQUEST getFileList) throws IOException {


			GET_FILELIST_RESULT re = new GET_FILELIST_RESULT();
			// Failure is the default, which lets the null-address, connect and login branches
			// simply return re.
			re.nResultCode = -1;

			// FTPクライアントの作成
			FTPClient client = new FTPClient();
			client.setDefaultTimeout(1000); //タイムアウト時間設定

			try {
				// FTPの接続
				if(getFileList.strHostIPAddress == null){//IPアドレス取得失敗時
					Log.w("APIL[GetFileList]", "Error: Host IP Address is null");
					return re;
				}
				client.connect(getFileList.strHostIPAddress);
				if (! FTPReply.isPositiveCompletion(client.getReplyCode())) {
					// 失敗
					Log.w("APIL[GetFileList]", "Error: connection failed");
					Log.w("APIL[GetFileList]", "ReplyCode(): " + client.getReplyCode());
					Log.w("APIL[GetFileList]", "ReplyString: " + client.getReplyString());
					return re;
				}
				client.setDefaultTimeout(1000);

				// ログイン
				if(!client.login(getFileList.strFTPUserName, getFileList.strFTPPassword)) {
					// 失敗
					Log.w("APIL[GetFileList]", "Error: login failed");
					Log.w("APIL[GetFileList]", "ReplyCode(): " + client.getReplyCode());
					Log.w("APIL[GetFileList]", "ReplyString: " + client.getReplyString());
					return re;
				}

				// パッシブモードに変更
				client.enterLocalPassiveMode();
				// enterLocalPassiveMode only sets client-side state so later data connections use
				// PASV. doCommand additionally sends a PASV command to the server right away.
				client.doCommand("PASV","");

				// データ転送タイムアウト設定
				client.setDataTimeout( getFileList.iTimeOutSec * 1000 );

				// FTP LIST
				String [] result;
				// listNames returns null when the listing cannot be obtained. That null is stored
				// in sFileList and the code still becomes 0, so callers may receive code 0 with a
				// null list.
				result = client.listNames(getFileList.strTargetPath);
				Log.d("APIL[GetFileList]", "ReplyString: " + client.getReplyString());

				// 戻り文字列格納
				re.sFileList = result;

				//成功
				re.nResultCode = 0;

			} catch (Exception e) {
				e.printStackTrace();
				re.nResultCode = -1;
				return re;
			} finally {
				//ログアウト
				client.disconnect();
			}

			return re;
		}

	}


	/**
	 *<pre>
	 * ファイルリスト取得API
	 *</pre>
	 * @param request 取得要求情報
	 */
	public void getFileListRequest(GET_FILELIST_REQUEST request) {
		// ソケットが開いていない場合は、NG結果を返す

		if (!(DataManager.isSocketClosed()) && RecieveData.maintenanceFlg) {
			GetFileListAppTask task = new GetFileListAppTask(this);
			task.setRequestParam(request);
			// execute returns before the background work runs, so getResponse just below still
			// returns null at this point.
			task.execute();
			if( task.getResponse() == null){
				GET_FILELIST_RESULT re = new GET_FILELIST_RESULT();
				re.nResultCode = -1;
			}
			return;
		}
		else{
			// 失敗結果を即時返す
			GET_FILELIST_RESULT re = new GET_FILELIST_RESULT();
			// -2 marks a request refused before any FTP work, as opposed to -1 for a failed
			// attempt.
			re.nResultCode = -2;
			if (getFileListRequest != null) {
				getFileListRequest.onGetFileListRequest(re);
			}
		}
	}

	/**
	 *<pre>
	 * ファイルリスト取得要求コールバック登録
	 *</pre>
	 * @param callback
	 */
	public void setCB_GetFileListRequest(CB_GetFileListRequest callback) {
		this.getFileListRequest = callback;
	}
}
