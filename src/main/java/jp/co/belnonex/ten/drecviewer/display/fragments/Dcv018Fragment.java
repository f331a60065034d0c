/*
 * Shows the family-notice screen. On first setup it titles the activity, caches three labels and
 * the end button in static fields, and wires the button. After that, three public callbacks post
 * label changes to the main thread. onSentFamilyNotice stamps the current time into a sent or
 * failed message, while onCannotSentFamilyNotice and onCanSentFamilyNotice switch the mode labels
 * between a failure and a success colour and set the lock flag. The end button clears the app
 * mode, finishes the task's activities and marks the state to continue; onDestroy drops the static
 * references so the next instance sets up again.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.Calendar;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;

public final class Dcv018Fragment extends AbstractFragment implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance, and while non-null it also marks setup as done,
	 * which makes initialize skip all of its steps.
	 */
	private static AbstractActivity activity;
	private static TextView lblFamilyNoticeSend;
	private static TextView lblFamilyNoticeModeRmk;
	private static TextView lblFamilyNoticeModeAnnotation;
	/**
	 * Written only inside the posted runnables, so the getter shows a new value only after that
	 * runnable has run on the main thread.
	 */
	private boolean isLockSentFamilyNotice= false;

	public boolean getIsLockSentFamilyNotice() {
		return isLockSentFamilyNotice;
	}

	private Handler mainLopper = null;

	private Button btnEnd = null;

	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv018;
	}

	@Override
	protected void initialize() {
		// Setup runs once until onDestroy resets activity to null; calling initialize again on a
		// live screen changes nothing.
		if (activity == null) {
			activity = (AbstractActivity) getActivity();
			final String title = activity.getResources().getString(
					R.string.title_activity_dcv018);
			activity.setTitle(title);
			mainLopper = new Handler(Looper.getMainLooper());
			lblFamilyNoticeSend = (TextView) getActivity().findViewById(
					R.id.lbl_family_notice_send);
			lblFamilyNoticeModeRmk = (TextView) getActivity().findViewById(
					R.id.lbl_family_notice_mode_rmk);
			lblFamilyNoticeModeAnnotation = (TextView) getActivity().findViewById(
					R.id.lbl_family_notice_mode_annotation);
			btnEnd = (Button) getActivity().findViewById(R.id.btn_end);
			btnEnd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickEnd(v);
				}
			});
			// The sent label stays empty until the first onSentFamilyNotice result is shown.
			lblFamilyNoticeSend.setText("");
		}
	}

	public void onSentFamilyNotice(final boolean isSuccess) {
		// Label changes go through the main-looper handler because views may only be changed on
		// the main thread, whatever thread calls this method.
		mainLopper.post(new Runnable(){
			@Override
			public void run() {
				final CharSequence format = DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar
						.getInstance());
                // Both strings take the formatted time as their format argument, so the label
                // carries the same timestamp on success or failure.
                final String title = isSuccess ?
                        activity.getResources().getString(
                                R.string.dcv018_lbl_family_notice_send, format):
                        activity.getResources().getString(
                                R.string.dcv018_lbl_family_notice_send_failed_permission, format);
				lblFamilyNoticeSend.setText(title);
			}
		});
	}

	public void onCannotSentFamilyNotice(final String message, final boolean isLock) {
		mainLopper.post(new Runnable(){
			@Override
			public void run() {
				isLockSentFamilyNotice = isLock;
				int color = ResourcesCompat.getColor(getResources(),
						R.color.dcv018_text_foreground_failed, null);
				lblFamilyNoticeModeAnnotation.setText(message);
				lblFamilyNoticeModeAnnotation.setTextColor(color);
				lblFamilyNoticeModeRmk.setText(activity.getResources().getString(
						R.string.dcv018_lbl_family_notice_mode_rmk_failed));
				lblFamilyNoticeModeRmk.setTextColor(color);
			}
		});
	}

	public void onCanSentFamilyNotice() {
		mainLopper.post(new Runnable(){
			@Override
			public void run() {
				isLockSentFamilyNotice = false;
				int color = ResourcesCompat.getColor(getResources(),
						R.color.dcv018_text_foreground_success, null);
				lblFamilyNoticeModeAnnotation.setText(getString(
						R.string.dcv018_lbl_family_notice_mode_annotation));
				lblFamilyNoticeModeAnnotation.setTextColor(color);
                lblFamilyNoticeModeRmk.setText(activity.getResources().getString(
                        R.string.dcv018_lbl_family_notice_mode_rmk));
				lblFamilyNoticeModeRmk.setTextColor(color);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	private void onClickEnd(final View v) {
		final Globals globals = (Globals) getActivity().getApplication();
		globals.setMode(Globals.AppMode.NONE);
		// finishAffinity only schedules the activities to close, so the state update on the next
		// line still runs in this call.
		ActivityCompat.finishAffinity(getActivity());
		globals.setStat(Globals.AppStat.CONTINUE);
	}

	@Override
	public boolean onKeyEventBack(final KeyEvent event) {
		return false;
	}

	@Override
	public void onDestroy() {
		// Clearing the statics, activity above all, lets a new instance run the full setup in
		// initialize again.
		lblFamilyNoticeSend = null;
		lblFamilyNoticeModeRmk = null;
		lblFamilyNoticeModeAnnotation = null;
		btnEnd = null;
		activity = null;
		super.onDestroy();
	}
}
