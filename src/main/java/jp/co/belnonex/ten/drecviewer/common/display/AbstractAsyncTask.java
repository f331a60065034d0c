/*
 * Wraps the platform AsyncTask so that each UI-thread callback (pre-execute, progress,
 * post-execute and cancel) first runs the base behaviour and then is forwarded to the
 * IAsyncTaskCallback given to the constructor, while background work is still left to subclasses.
 */
package jp.co.belnonex.ten.drecviewer.common.display;

import android.os.AsyncTask;

/**
 * <Pre>
 * ■内容
 *   Android標準のAsyncTaskの直接利用を禁止するためのラップクラス
 * </Pre>
 */
public abstract class AbstractAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	//インタフェースの実装先から指定された実装ハンドラ
	private final IAsyncTaskCallback<Params, Progress, Result> handller;

	/**
	 * <Pre>
	 * 処理概要:コンストラクタ
	 * </Pre>
	 * @param handller 処理を実際に実現するインタフェースの実装ハンドラ
	 */
	public AbstractAsyncTask(IAsyncTaskCallback<Params, Progress, Result> handller) {
		//引数を保存するのみ
		this.handller = handller;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//単純にハンドラに委譲する
		handller.onPreExecute();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		//単純にハンドラに委譲する
		handller.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// The platform's onCancelled(Result) by default calls this no-argument form, so the
		// handler hears of a cancel unless a subclass overrides that variant.
		super.onCancelled();
		//単純にハンドラに委譲する
		handller.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);
		//単純にハンドラに委譲する
		handller.onProgressUpdate(values);
	}

	/**
	 * 定義されたインタフェースの実装ハンドラの取得
	 * @return 定義されたインタフェースの実装ハンドラ
	 */
	public IAsyncTaskCallback<Params, Progress, Result> getHandller() {
		return handller;
	}
}
