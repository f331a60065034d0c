/*
 * Polls every 500 ms until cancelled, handing the parameters to onProgressUpdate each round, and
 * cancels itself once the first parameter reports failure.
 */
package jp.co.belnonex.ten.drecviewer.display.service.asynctask;

import android.util.Log;

import jp.co.belnonex.ten.drecviewer.common.display.AbstractAsyncTask;
import jp.co.belnonex.ten.drecviewer.common.display.IAsyncTaskCallback;

public final class SyncMovieInfoToMapAsyncTask extends AbstractAsyncTask<SyncMovieInfoToMapAsyncTask.Pramater, SyncMovieInfoToMapAsyncTask.Pramater, Void> {

	public SyncMovieInfoToMapAsyncTask(IAsyncTaskCallback<Pramater, Pramater, Void> callback) {
		super(callback);
	}

	public static final class Pramater {
		/**
		 * Starts true, so polling goes on until something sets it false or the task is cancelled.
		 */
		private boolean success = true;

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

	}

	@Override
	protected Void doInBackground(Pramater... params) {
		while (!isCancelled()) {
			try {
				Thread.sleep(500);
				onProgressUpdate(params);
				// params needs at least one element; with none, params[0] throws
				// ArrayIndexOutOfBoundsException.
				if (!params[0].isSuccess()) {
					this.cancel(false);
					break;
				}
			} catch (InterruptedException e) {
				// An interrupt during sleep is only logged; the loop goes on unless the task is
				// cancelled.
				Log.w(Thread.currentThread().getName(), e.getMessage());
			}
		}
		return null;
	}
}
