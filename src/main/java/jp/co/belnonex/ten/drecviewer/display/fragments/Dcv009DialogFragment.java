/*
 * Shows a dialog for choosing a content type (video, photo or map) and four option switches, then
 * returns the choice to the parent fragment. onCreateDialog restores the mode, inflates the
 * layout, and applies the video state, which disables the switches. The Next button packs the
 * mode, the content type and the switch states into a Dcv009ExtraValue and passes it in an Intent
 * to the parent fragment's onActivityResult. The mode survives recreation through
 * onSaveInstanceState, because the no-argument constructor leaves it null.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv009ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;

/**
 * 保存データ選択画面
 */
public final class Dcv009DialogFragment extends DialogFragment implements DialogInterface.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/** コンテンツ種別 */
	public enum ContentType {
		/** 動画 */
		VIDEO,
		/** 写真 */
		PHOTO,
		/** 地図 */
		MAP
	}

	/** 動作モード */
	public enum Mode {
		/** 保存 */
		SAVE,
		/** 共有 */
		SHARE
	}

	/** データ種別切替RadioGroup */
	private RadioGroup type = null;
	/** 時刻情報切替Switch */
	private Switch swTime = null;
	/** 速度情報切替Switch */
	private Switch swSpeed = null;
	/** G情報切替Switch */
	private Switch swAccel = null;
	/** 位置情報切替Switch */
	private Switch swGps = null;
	/** 動画オプション制限の説明Label */
	private TextView lblVideoRmk = null;

	/** モード保存用キー */
	private static final String KEY_MODE = "mode";

	/** モード */
	private Mode mode;

	/**
	 * コンストラクタ（再生成用）
	 */
	public Dcv009DialogFragment() {
		// The system uses this constructor when it recreates the fragment. mode stays null until
		// onCreateDialog reads it from the saved state.
		this.mode = null;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param mode モード
	 */
	public Dcv009DialogFragment(final Mode mode) {
		this.mode = mode;
	}

	/** {@inheritDoc} */
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		Dialog result = null;
		if (savedInstanceState != null) {
			// A saved mode replaces whatever the constructor set.
			this.mode = (Mode) savedInstanceState.getSerializable(KEY_MODE);
		}

		// add custom view
		final Activity activity = getActivity();
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.fragment_dcv009, null);
		type = (RadioGroup) view.findViewById(R.id.radio_group_type);
		type.setOnCheckedChangeListener(this);
		this.swTime = (Switch) view.findViewById(R.id.sw_time);
		this.swSpeed = (Switch) view.findViewById(R.id.sw_speed);
		this.swAccel = (Switch) view.findViewById(R.id.sw_accel);
		this.swGps = (Switch) view.findViewById(R.id.sw_gps);
		this.lblVideoRmk = (TextView) view.findViewById(R.id.lbl_video_rmk);

		// インフレートに合わせて部品の状態回復
		onCheckedChanged(type, R.id.radio_video);

		// create Dialog
		final AlertDialog.Builder builder = DisplayUtils.buildAlertDialog(activity);
		// Both buttons call this object's onClick, which tells them apart by the which argument.
		builder.setPositiveButton(getText(R.string.str_next), this);
		builder.setNegativeButton(getText(R.string.str_cancel), this);
		builder.setView(view);

		result = builder.create();

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// ok or cancel
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			// if cancel selected,or close this dialog
			dialog.cancel();
		} else {
			// if next selected,
			// create return param
			final Dcv009ExtraValue newValue = new Dcv009ExtraValue();
			// Any button other than Cancel reaches this point. mode can be null if the no-argument
			// constructor was used and there is no saved state.
			newValue.setMode(this.mode);

			// 選択されたRadioGroupによって判定（地図・写真以外は動画）
			switch (this.type.getCheckedRadioButtonId()) {
			case R.id.radio_photo:
				newValue.setContents(ContentType.PHOTO);
				break;
			case R.id.radio_map:
				newValue.setContents(ContentType.MAP);
				break;
			case R.id.radio_video:
			// If no button is checked, or an unknown one is, the result is VIDEO.
			default:
				newValue.setContents(ContentType.VIDEO);
				break;
			}
			// The switch states are copied even when the switches are disabled for video, because
			// a disabled switch still reports isChecked.
			newValue.setTime(this.swTime.isChecked());
			newValue.setSpeed(this.swSpeed.isChecked());
			newValue.setAccel(this.swAccel.isChecked());
			newValue.setGps(this.swGps.isChecked());

			// 入力完了なのでここで閉じる
			dialog.dismiss();

			// setting intent
			final Intent intent = new Intent();
			// The receiver must read the extra using the same getName() key.
			intent.putExtra(newValue.getName(), newValue);

			final Fragment parentFragment = getParentFragment();
			// The dialog must be shown as a child fragment, because the result goes straight to
			// getParentFragment(). The result code is which, and BUTTON_POSITIVE (-1) equals
			// Activity.RESULT_OK (-1).
			parentFragment.onActivityResult(getTargetRequestCode(), which, intent);

		}

	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving mode here lets onCreateDialog restore it after recreation through the no-argument
		// constructor.
		outState.putSerializable(KEY_MODE, this.mode);
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		// 部品のクリア
		this.type = null;
		this.swTime = null;
		this.swSpeed = null;
		this.swAccel = null;
		this.swGps = null;
		this.lblVideoRmk = null;

		// 親処理
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// 動画の場合は全オプションとも無効
		final boolean isEnable = checkedId != R.id.radio_video;

		// 有効/無効の変更と動画時メモの表示
		this.swTime.setEnabled(isEnable);
		this.swSpeed.setEnabled(isEnable);
		this.swAccel.setEnabled(isEnable);
		this.swGps.setEnabled(isEnable);
		// isEnable is false only for video. The remark is visible only then, and GONE removes it
		// from the layout for photo and map.
		this.lblVideoRmk.setVisibility(isEnable ? View.GONE : View.VISIBLE);
	}

}
