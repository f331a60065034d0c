/*
 * Runs a password-change screen that compares the current password with the stored one and checks
 * that the new password is long enough and matches its confirmation. initialize looks up three
 * input fields, the done button and two error labels, then registers this object for focus and
 * text events on every field. Every focus change and every text edit reruns isCheckPassword, which
 * reads the stored password from AppSettingDao, shows or hides the error labels, and enables the
 * done button only when both the current-password check and the new-password check pass. Pressing
 * done hides the keyboard and asks for confirmation. On OK, the new password is put in a
 * Dcv007ExtraValue, handed to setResultData, and the activity is closed.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv007ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter;

/**
 * パスワード設定画面
 */
public final class Dcv007Fragment extends AbstractFragment implements View.OnClickListener, View.OnFocusChangeListener,
		TextWatcher {
	/** パスワード入力文字数制限 */
	private static final int PASSWORD_INPUT_MIN_LENGTH = 7;

	/** アクティビティー */
	private AbstractActivity activity = null;
	/** 受渡用領域 */
	private Dcv007ExtraValue exValue = null;

	/** 現在のパスワード入力欄 */
	private EditText edttxtCurrentPass = null;
	/** 新しいパスワード入力欄 */
	private EditText edttxtNewPass = null;
	/** 新しいパスワード(確認用入力)入力欄 */
	private EditText edttxtConfNewPass = null;
	/** パスワード設定登録ボタン */
	private Button btnDone = null;

	/** 現在登録されているパスワードチェックのエラーメッセージ領域 */
	private TextView txtErrorPwdMisMatch = null;
	/** 新しく入力したパスワードチェックのエラーメッセージ領域 */
	private TextView txtErrorNewPwdMisMatch = null;

	/** {@inheritDoc} */
	@Override
	protected void initialize() {
		// The null check makes the lookups and listener registration run only once. onDestroy sets
		// activity back to null, so a later call would run them again.
		if (activity == null) {
			activity = (AbstractActivity) getActivity();
			// Views are looked up through the activity rather than the fragment's own view, so
			// these ids must exist in the activity's current layout.
			btnDone = (Button) getActivity().findViewById(R.id.dcv007_btn_done);
			btnDone.setOnClickListener(this);

			edttxtCurrentPass = (EditText) getActivity().findViewById(R.id.edttxt_current_password);
			edttxtNewPass = (EditText) getActivity().findViewById(R.id.edttxt_new_password);
			edttxtConfNewPass = (EditText) getActivity().findViewById(R.id.edttxt_confirm_new_password);

			txtErrorPwdMisMatch = (TextView) getActivity().findViewById(R.id.txt_current_password_mismatch);
			txtErrorNewPwdMisMatch = (TextView) getActivity().findViewById(R.id.txt_current_new_password_mismatch);

			// INVISIBLE hides the labels but keeps their layout space, so showing an error later
			// does not shift the fields.
			txtErrorPwdMisMatch.setVisibility(View.INVISIBLE);
			txtErrorNewPwdMisMatch.setVisibility(View.INVISIBLE);

			// Listeners are registered only after every field is assigned, because any callback
			// runs isCheckPassword, which reads all of them.
			setCallBackHandler();
		}
	}

	/**
	 * <p>コールバック</p>
	 */
	private void setCallBackHandler()
	{
		edttxtCurrentPass.setOnFocusChangeListener(this);
		edttxtNewPass.setOnFocusChangeListener(this);
		edttxtConfNewPass.setOnFocusChangeListener(this);

		// The same watcher serves all three fields, so an edit in any one of them rechecks all
		// three.
		edttxtCurrentPass.addTextChangedListener(this);
		edttxtNewPass.addTextChangedListener(this);
		edttxtConfNewPass.addTextChangedListener(this);

	}

	@Override
	public void onClick(View view) {
		// ソフトウェアキーボードが表示されている場合は確定タイミングで非表示にする
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(AbstractActivity.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the clicked button's window token, since the focused text
		// field may be a different view.
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// 保存確認ダイアログを表示
		AlertDialog.Builder builder = DisplayUtils.buildAlertDialog(getActivity());
		builder.setMessage(R.string.dcv008_msg_confirm_save);
		// The result is stored before the activity finishes, so the caller receives the new
		// password.
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// パスワードの登録
				setPassword();

				// 設定画面を終了
				activity.finish();
			}
		});
		// A null listener means Cancel just dismisses the dialog. setCancelable(false) stops back
		// presses and outside taps from closing it.
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 現在登録されているパスワードと新しく入力したパスワードのチェック
	 *
	 * @return true:OK false:NG
	 */
	private final boolean isCheckPassword()
	{
		// Both flags start false, so an empty field fails its check even though its error label
		// stays hidden.
		boolean bCurrentPWCheckSts = false;
		boolean bNewPWCheckSts = false;

		// 現在のパスワードテキスト情報
		SpannableStringBuilder currentPassword = (SpannableStringBuilder) edttxtCurrentPass.getText();
		if (TextUtils.isEmpty(currentPassword.toString()) == true) {
			txtErrorPwdMisMatch.setVisibility(View.INVISIBLE);
		}
		else {
			// 現在登録されているパスワード取得
			String currentPass = getCurrentSettingPassword();

			//現在のパスワードチェック
			if( currentPassword.toString().equals(currentPass) )
			{
				//パスワード一致
				bCurrentPWCheckSts = true;
				txtErrorPwdMisMatch.setVisibility(View.INVISIBLE);
			}
			else{
				//パスワード不一致
				bCurrentPWCheckSts = false;
				txtErrorPwdMisMatch.setVisibility(View.VISIBLE);
			}
		}

		// 新しいパスワードテキスト情報
		SpannableStringBuilder newPassWord = (SpannableStringBuilder) edttxtNewPass.getText();
		SpannableStringBuilder confirNewPassWord = (SpannableStringBuilder) edttxtConfNewPass.getText();
		// If either new-password field is empty, no message is shown, but the check still fails.
		if ( (TextUtils.isEmpty(newPassWord.toString()) == true) || (TextUtils.isEmpty(confirNewPassWord.toString()) == true))
		{
			txtErrorNewPwdMisMatch.setVisibility(View.INVISIBLE);
		}
		else if(newPassWord.toString().length()<=PASSWORD_INPUT_MIN_LENGTH)
		{
			//パスワードは8文字以上の入力が必須項目
			bNewPWCheckSts = false;
			String errMsg = activity.getResources().getString(R.string.dcv007_msg_must_input_password_length);
			txtErrorNewPwdMisMatch.setText(errMsg);
			txtErrorNewPwdMisMatch.setVisibility(View.VISIBLE);
		}
		else
		{
			//新規パスワード一致チェック
			if(newPassWord.toString().equals(confirNewPassWord.toString())==true)
			{
				//新規パスワード一致
				bNewPWCheckSts = true;
				txtErrorNewPwdMisMatch.setVisibility(View.INVISIBLE);
			}
			else
			{
				//新規パスワード不一致
				bNewPWCheckSts = false;
				String errMsg = activity.getResources().getString(R.string.dcv007_msg_unmatch_new_password);
				txtErrorNewPwdMisMatch.setText(errMsg);
				txtErrorNewPwdMisMatch.setVisibility(View.VISIBLE);
			}
		}
		// Both sections have already run and set their labels, and the result is true only when
		// both flags are true.
		return (bCurrentPWCheckSts & bNewPWCheckSts);
	}

	/**
	 * パスワード登録
	 */
	private void setPassword() {
		// 新しいパスワードテキスト
		SpannableStringBuilder newPassword = (SpannableStringBuilder) edttxtNewPass.getText();

		// 登録するパスワード情報を結果データにセット
		exValue = new Dcv007ExtraValue();
		// The type tells the receiver that this result holds a password setting.
		exValue.setType(Dcv008ClildExpandableListAdapter.SettingType.PASSWORD);
		exValue.setPassWord(newPassword.toString());
		setResultData(exValue);
	}

	/**
	 * 現在登録されているパスワードを取得
	 * @return String 現在登録されているパスワード
	 */
	private String getCurrentSettingPassword()
	{
		// A new DAO is created on each call, and the password comes from the first result of
		// select().
		AppSettingDao appSettingDao = new AppSettingDao(activity);
		return appSettingDao.select().getPassword();
	}

	@Override
	public void onDestroy() {
		edttxtCurrentPass = null;
		edttxtNewPass = null;
		edttxtConfNewPass = null;
		btnDone = null;

		// Clearing activity lets initialize run its setup again if it is called later.
		activity = null;
		exValue = null;
		super.onDestroy();
	}

	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv007;
	}

	@Override
	public boolean onKeyEventBack(KeyEvent keyEvent) {
		return false;
	}

	/**
	 * フォーカスが外れる際はソフトキーボードを非表示にする
	 */
	@Override
	public void onFocusChange(View view, boolean focused) {
		InputMethodManager inputMethodManager =
				(InputMethodManager)getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);

		if( focused ){
			// SHOW_FORCED opens the keyboard when any field gains focus. Losing focus closes it.
			inputMethodManager.showSoftInput(view,InputMethodManager.SHOW_FORCED);
		}
		else{
			inputMethodManager.hideSoftInputFromWindow(
					view.getWindowToken(), 0);
		}

		//パスワードチェック結果に応じて登録ボタンの活性/非活性制御を行う
		if( isCheckPassword() == true )
		{
			// Moving focus between fields also refreshes the button, not only typing.
			btnDone.setEnabled(true);
		}
		else
		{
			btnDone.setEnabled(false);
		}
	}

	/**
	 * 文字列変化検知コールバック<br>
	 * @param s						対象文字リスト
	 * @param start				変更開始位置
	 * @param before				置換前の文字数
	 * @param count				変更後の文字数
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// パスワードの確認状態に応じて登録ボタンの状態を変化させる
		if (isCheckPassword() == true)
		{
			// This runs during every edit, so the button always follows the latest text in all
			// three fields.
			btnDone.setEnabled(true);
		}
		else
		{
			btnDone.setEnabled(false);
		}
	}

	/**
	 * beforeTextChanged and afterTextChanged do nothing, because all checking happens in
	 * onTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
