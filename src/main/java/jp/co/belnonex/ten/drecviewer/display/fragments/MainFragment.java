/*
 * Entry fragment that checks the application state each time it resumes. After a restart it shows
 * the restart dialog, schedules closing all dialogs ten seconds later and resets the mode and
 * state. Only one shared instance is handed out.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import jp.co.belnonex.ten.drecviewer.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;

public final class MainFragment extends AbstractFragment {

	private static final MainFragment INSTANCE = new MainFragment();

	public static final MainFragment getInstance() {
		return INSTANCE;
	}

	@Override
	public int getFragmentId() {
		return R.layout.fragment_main;
	}

	@Override
	protected void initialize() {
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.getInstance().writeLog("START:");

		final Globals globals = (Globals) getActivity().getApplication();
		if (globals.getStat() == Globals.AppStat.RESTART) {
			final AbstractActivity activity = (AbstractActivity) getActivity();
			DRCommunicationErrorHandlerUtils.showRestartDialog(activity);
			// onResume runs on the main thread, so this handler posts there; getActivity is read
			// only when the 10000 ms delay ends.
			new Handler(Looper.myLooper()).postDelayed(new Runnable(){
				@Override
				public void run() {
					DRCommunicationErrorHandlerUtils.dismissAllDialog((AbstractActivity) getActivity());
				}
			}, 10000);
			// Resetting the state to CONTINUE keeps the next onResume from showing the restart
			// dialog again.
			globals.setMode(Globals.AppMode.NONE);
			globals.setStat(Globals.AppStat.CONTINUE);
		}

		LogUtil.getInstance().writeLog("END:");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		return false;
	}
}
