/*
 * Runs the screen where the user turns family notification on or off and enters a recipient mail
 * address and a message, loading and saving them through AppSettingDao. initialize binds the
 * views, loads the stored values and sets which fields are shown. Turning the switch on opens the
 * account chooser; onResult saves the chosen account and starts OAuth2 with this fragment as
 * listener, and any refusal or failure turns the switch back off. Every edit, focus change and
 * switch change recomputes the test-send and done buttons from isCheckInput and
 * isCheckEmailAddress, while background callbacks are posted through the main-looper handler.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.display.GmailActivity;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.drecviewer.display.service.asynctask.IOAuthAuthorizationListener;
import jp.co.belnonex.ten.drecviewer.display.service.asynctask.ISendMailListener;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * DCV016：家族への通知設定
 */
public final class Dcv016Fragment extends AbstractFragment implements IOAuthAuthorizationListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener, TextWatcher {

    /* 画面フィールド */
    private GmailActivity activity = null;
    // 家族への通知スイッチ
    private Switch swFamilyNotice = null;
    // 携帯電話番号(TEL)（ラベル）
    private TextView txtSmsTelNo = null;
    // 携帯電話番号(TEL)（入力項目）
    private EditText edttxtSmsTelNo = null;
    // 携帯電話番号(TEL)（備考）
    private TextView txtSmsTelNoRmk = null;
    // テスト送信ボタン
    private Button btnSendTest = null;
    // 参加中の活動(Google+)（ラベル）
    private TextView txtMessage = null;
    // 参加中の活動(Google+)（入力項目）
    private EditText edttxtMessage = null;
    // 参加中の活動(Google+)（備考）
    private TextView txtMessageRmk = null;
    // 文字数超過エラーメッセージ
    private TextView txtMessageLengthOver = null;
    // アドレス形式エラーメッセージ
    private TextView txtEmailAddressValidation = null;
    // 決定ボタン
    private Button btnDone = null;

    // メインスレッドと同期を取るためのハンドラ
    private Handler mainLopper = null;

    /**
     * {@inheritDoc}
     *
     * @see jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment#initialize()
     */
    @Override
    protected void initialize() {

        // A non-null activity means the views are already bound, so running again would register
        // every listener a second time; onDestroy sets it back to null.
        if (activity != null) {
            // 再作成時は何もしない
            return;
        }

        // 親アクティビティを取得する
        activity = (GmailActivity)getActivity();

        // アクティビティのタイトルを設定する
        String title = activity.getResources().getString(R.string.title_activity_dcv016);
        // The setting-name string is appended directly to the screen title, so the bar shows both
        // parts joined with no separator.
        title += activity.getResources().getString(R.string.dcv016_setting);
        activity.setTitle(title);

        // メインスレッドのハンドラを作成する
        mainLopper = new Handler(Looper.getMainLooper());

        // 画面項目をフィールドに設定する
        // 家族への通知スイッチ
        swFamilyNotice = (Switch)getActivity().findViewById(R.id.sw_family_notice);
        // 携帯電話番号(TEL)（ラベル）
        txtSmsTelNo = (TextView)getActivity().findViewById(R.id.txt_sms_tel_no);
        // 携帯電話番号(TEL)（入力項目）
        edttxtSmsTelNo = (EditText)getActivity().findViewById(R.id.edttxt_sms_tel_no);
        // 携帯電話番号(TEL)（備考）
        txtSmsTelNoRmk = (TextView)getActivity().findViewById(R.id.txt_sms_tel_no_rmk);
        // テスト送信ボタン
        btnSendTest = (Button)getActivity().findViewById(R.id.dcv016_btn_send_test);
        // 参加中の活動(Google+)（ラベル）
        txtMessage = (TextView)getActivity().findViewById(R.id.txt_message);
        // 参加中の活動(Google+)（入力項目）
        edttxtMessage = (EditText)getActivity().findViewById(R.id.edttxt_message);
        // 決定ボタン
        btnDone = (Button)getActivity().findViewById(R.id.dcv016_btn_done);
        // 参加中の活動(Google+)（備考）
        txtMessageRmk = (TextView)getActivity().findViewById(R.id.txt_message_rmk);
        // 文字数超過エラーメッセージ
        txtMessageLengthOver = (TextView)getActivity().findViewById(R.id.txt_message_length_over);
        // アドレス形式エラーメッセージ
        txtEmailAddressValidation = (TextView)this.getActivity().findViewById(R.id.txt_email_address_validation);

        // The address field uses this fragment as its TextWatcher, so its edits reach
        // onTextChanged, which also shows or hides the address-format error.
        edttxtSmsTelNo.setOnFocusChangeListener(this);
        edttxtSmsTelNo.addTextChangedListener(this);
        // Both edit fields share onFocusChange, which toggles the soft keyboard and re-checks the
        // buttons.
        edttxtMessage.setOnFocusChangeListener(this);
        btnSendTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSendTest(v);
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDone(v);
            }
        });
        // The message field gets its own watcher so that its edits run the width limit in
        // onMessageTextChanged instead of the address check.
        edttxtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onMessageTextChanged(s, start, before, count);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        // 現在設定されている家族通知設定を取得する
        getCurrentSettingFamilyNotice();

        // オンオフスイッチリスナを設定する
        swFamilyNotice.setOnCheckedChangeListener(this);

        // 各画面項目の表示状態を初期化
        if (swFamilyNotice.isChecked()) {
            // 家族への通知スイッチがON
            setVisibility(true);
        } else {
            // 家族への通知スイッチがOFF
            setVisibility(false);
        }
        // Loading the stored values fires both text watchers through setText, which can show the
        // address error, so both messages are hidden again here. The switch listener is attached
        // only after loading, so restoring a stored "on" does not open the account chooser.
        txtMessageLengthOver.setVisibility(View.GONE);
        txtEmailAddressValidation.setVisibility(View.GONE);
    }

    /**
     * 家族通知設定の各画面項目の表示状態を設定します。
     *
     * @param isVisible
     *            true:表示する / false:非表示とする
     */
    private void setVisibility(boolean isVisible) {
        // The four-argument toInteger takes a Boolean, so the primitive is boxed and the null
        // value is never used; true gives VISIBLE, false gives GONE.
        int visibility =
                BooleanUtils.toInteger(isVisible,
                        View.VISIBLE,
                        View.GONE,
                        View.GONE);

        // 携帯電話番号(TEL)（ラベル）
        txtSmsTelNo.setVisibility(visibility);
        // 携帯電話番号(TEL)（入力項目）
        edttxtSmsTelNo.setVisibility(visibility);
        // 携帯電話番号(TEL)（備考）
        txtSmsTelNoRmk.setVisibility(visibility);
        // テスト送信ボタン
        btnSendTest.setVisibility(visibility);
        // 参加中の活動(Google+)（ラベル）
        txtMessage.setVisibility(visibility);
        // 参加中の活動(Google+)（入力項目）
        edttxtMessage.setVisibility(visibility);
        // 参加中の活動(Google+)（備考）
        txtMessageRmk.setVisibility(visibility);
        // Error messages are only hidden here, never shown; showing the fields leaves each error
        // as its validator last set it.
        if (!isVisible) {
            // 各種エラーメッセージ
            txtMessageLengthOver.setVisibility(visibility);
            txtEmailAddressValidation.setVisibility(visibility);
        }
    }


    /**
     * {@inheritDoc}
     *
     * @see jp.co.belnonex.ten.drecviewer.display.service.asynctask.IOAuthAuthorizationListener#OnAuthorized
     *
     */
    @Override
    public void OnAuthorized(String email) {

        // 各画面項目の表示状態を初期化
        mainLopper.post(new Runnable() {
            @Override
            public void run() {
                // onDestroy clears activity and the views, so a callback arriving after the
                // fragment is gone stops here instead of touching cleared fields.
                if (activity == null) return;
                // With the switch on and valid input, onCheckedChanged leaves the fields as they
                // were, so this is where they appear once OAuth2 succeeds.
                setVisibility(swFamilyNotice.isChecked());
            }
        });
    }

    /**
     * {@inheritDoc}
     *
     * @see jp.co.belnonex.ten.drecviewer.display.service.asynctask.IOAuthAuthorizationListener#OnAuthorizeError(java.lang.Exception)
     */
    @Override
    public void OnAuthorizeError(Exception e) {

        mainLopper.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) return;
                // Unchecking fires onCheckedChanged with the switch off, which hides the fields,
                // disables test send and enables done.
                Toast.makeText(getActivity(), R.string.dcv016_oauth2_failed, Toast.LENGTH_LONG).show();
                swFamilyNotice.setChecked(false);
            }
        });
    }

    @Override
    public void OnRequireRequestAuthorization(Intent intent) {

        // 権限承認のアクティビティを表示する
        if (activity == null) return;
        // The result returns with REQUEST_AUTHORIZATION and is handled in onResult.
        activity.startActivityForResult(intent, GmailActivity.REQUEST_AUTHORIZATION);
    }


    /**
     * アクティビティの実行結果を処理する
     *
     * @param requestCode
     *            プログラムからの要求
     * @param resultCode
     *            実行結果
     * @param data
     *            実行結果のデータ
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        super.onResult(requestCode, resultCode, data);

        switch (requestCode) {
        // アカウント選択の結果
        case GmailActivity.REQUEST_ACCOUNT_CHOOSER:
            // The chooser result counts only when it is OK, carries data and names an account;
            // every other case skips the inner break and falls through to the denied branch.
            if (resultCode == Activity.RESULT_OK && data != null) {
                final String accountName = data.getStringExtra(
                        AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null) {
                    // 資格情報を保存する
                    activity.saveGoogleAccountCredentialName(accountName);
                    // 選択されたアカウントでOAuth2承認を行う
                    activity.doOAuth2(accountName, this);

                    // トーストを表示する。
                    Toast.makeText(getActivity(), getActivity().getString(
                            R.string.dcv016_set_account_success,
                            activity.getGoogleAccountCredentialName()),
                            Toast.LENGTH_LONG).show();
                    // Breaking here skips the denied toast and the uncheck below.
                    break;
                }
            }
            // Reached on cancel, missing data or a missing account name; unchecking routes through
            // onCheckedChanged and hides the fields.
            Toast.makeText(getActivity(), R.string.dcv016_set_account_denied, Toast.LENGTH_LONG).show();
            swFamilyNotice.setChecked(false);
            break;

        // 権限承認の結果
        case GmailActivity.REQUEST_AUTHORIZATION:
            // After access is granted, OAuth2 is retried with the account saved during selection,
            // again with this fragment as listener, so the outcome arrives at OnAuthorized or
            // OnAuthorizeError.
            if (resultCode == Activity.RESULT_OK) {
                // OAuth2承認を行う
                activity.doOAuth2(activity.getGoogleAccountCredentialName(), this);
            } else {
                Toast.makeText(getActivity(), R.string.dcv016_oauth2_denied, Toast.LENGTH_LONG).show();
                swFamilyNotice.setChecked(false);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // 処理なし
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        // 処理なし
        return false;
    }

    /*
     * （非 Javadoc）
     *
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The chooser opens on every change to on, including one made by setChecked. Done stays
        // enabled in the else branch only while the switch is off, so turning the feature off can
        // be saved, whereas test send needs the switch on and valid input.
        if (swFamilyNotice.isChecked()) {
            // ONが押下された場合のみアカウント選択ダイアログを表示する
            activity.showAccountChooser();
        }

        // Here both non-empty input and the address format are checked. The text and focus
        // handlers re-check them afterwards.
        if (swFamilyNotice.isChecked() && isCheckInput() && isCheckEmailAddress()) {
            // オン状態でテスト送信ボタン、決定ボタンを活性化する
            btnSendTest.setEnabled(true);
            btnDone.setEnabled(true);
        } else {
            // テスト送信ボタンを非活性化する
            btnSendTest.setEnabled(false);

            // スイッチがONの場合は決定ボタンも非活性化する
            btnDone.setEnabled((swFamilyNotice.isChecked()) ? false : true);

            // 画面項目表示状態を設定する
            setVisibility(swFamilyNotice.isChecked());
        }
    }

    /** テスト送信ボタン押下処理 */
    private void onClickSendTest(View v) {
        // ソフトキーボードを閉じる
        InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed using the tapped button's window token before the confirmation
        // dialog opens.
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // ビルダの取得
        AlertDialog.Builder builder = DisplayUtils.buildAlertDialog(getActivity());
        // メッセージの設定
        builder.setMessage(R.string.dcv016_msg_confirm_send_test);
        // ボタンのリスナ登録
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The mail is sent only after OK; the null cancel listener just dismisses the
                // dialog.
                sendTest();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        // Back or an outside tap cannot dismiss the dialog; only its two buttons close it.
        builder.setCancelable(false);
        // ダイアログの表示
        builder.show();
    }

    /** 決定ボタン押下処理 */
    private void onClickDone(View v) {

        // ソフトキーボードを閉じる
        InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // ビルダの取得
        AlertDialog.Builder builder = DisplayUtils.buildAlertDialog(getActivity());
        // メッセージの設定
        builder.setMessage(R.string.dcv016_msg_confirm_save);

        // ボタンのリスナ登録
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 家族通知設定を保存
                setFamilyNotice();

                // トースト表示し処理を終了する。
                Toast.makeText(activity, R.string.dcv016_btn_done_complete, Toast.LENGTH_SHORT).show();
                // In this handler, finish runs only after the DAO update call and the toast.
                activity.finish();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.setCancelable(false);
        // 確認ダイアログを表示する
        builder.show();
    }

    /**
     * メールアドレスチェック
     *
     * @return true:メールアドレス形式に合致 / false:メールアドレス形式に異なる
     */
    private final boolean isCheckEmailAddress() {
        // With the switch off the address is not required, so any content passes; this keeps the
        // error hidden and the buttons enabled while the feature is off.
        if (!swFamilyNotice.isChecked()) {
            return true;
        }
        // 携帯電話番号(TEL)のメールアドレスの入力チェックを行う
        String address = edttxtSmsTelNo.getText().toString();
        address = StringUtils.trim(address);

        return android.util.Patterns.EMAIL_ADDRESS.matcher(address).matches();
    }

    /**
     * 入力チェックを行います
     *
     * @return true:入力内容に問題なし / false:携帯電話番号、又は参加中の活動が未入力
     */
    private final boolean isCheckInput() {
        // The address is only tested for emptiness here; a field of spaces passes this test and is
        // rejected by isCheckEmailAddress instead.
        if (swFamilyNotice.isChecked()) {
            // ONの場合は各項目の必須チェックをON
            if (TextUtils.isEmpty(edttxtSmsTelNo.getText().toString())) {
                // 未入力の場合はNGを返す
                return false;
            }
            // Both the address and the message are required while the switch is on; a message of spaces
            // is none (the mail task refuses a blank body).
            if (StringUtils.isBlank(edttxtMessage.getText())) {
                return false;
            }
        }
        return true;
    }

    /** テスト送信を行います */
    private void sendTest() {
        // The field contents are read as SpannableStringBuilder, the Editable an EditText holds,
        // and only their plain strings are sent.
        SpannableStringBuilder strEditSmsTelNo = (SpannableStringBuilder)edttxtSmsTelNo.getText();
        SpannableStringBuilder strEditMessage = (SpannableStringBuilder)edttxtMessage.getText();
        String address = strEditSmsTelNo.toString();
        String message = strEditMessage.toString();
        // Sends from the account saved in onResult to the address field's text, with a fixed
        // subject and the message text; results return through the listener below, so its toasts
        // are posted through mainLopper.
        activity.doSendGMail(activity.getGoogleAccountCredentialName(), address,
                getString(R.string.dcv016_mail_subject), message,
                new ISendMailListener() {

                    @Override
                    public void OnSendMailCompleted() {
                        mainLopper.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activity == null) return;
                                Toast.makeText(activity, R.string.dcv016_btn_send_test_complete, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void OnRequireRequestAuthorization(Intent intent) {
                        // An authorization request while sending reuses the fragment's handler, so
                        // it is answered through onResult's REQUEST_AUTHORIZATION branch, which
                        // retries OAuth2 rather than the send.
                        Dcv016Fragment.this.OnRequireRequestAuthorization(intent);
                    }

                    @Override
                    public void OnSendMailError(Exception e) {
                        mainLopper.post(new Runnable() {
                            @Override
                            public void run() {
                                // テスト送信処理エラーのトーストを表示する。
                                if (activity == null) return;
                                Toast.makeText(activity, R.string.dcv016_btn_send_test_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /** 家族通知設定を保存します */
    private void setFamilyNotice() {
        SpannableStringBuilder strEditSmsTelNo = (SpannableStringBuilder)edttxtSmsTelNo.getText();
        SpannableStringBuilder strEditMessage = (SpannableStringBuilder)edttxtMessage.getText();

        // DB設定値を更新
        AppSettingDao dao = new AppSettingDao(activity);
        // Stores the switch state together with both texts as typed; nothing is re-validated here,
        // the done button's enabled state is the gate.
        dao.updateFamilyNotice(swFamilyNotice.isChecked(), strEditSmsTelNo.toString(),
                strEditMessage.toString());
    }


    /** 現在設定されている家族通知設定を取得します */
    private void getCurrentSettingFamilyNotice() {
        // DBから家族通知設定の現在設定値を取得
        AppSettingDao dao = new AppSettingDao(activity);
        // The stored values fill the form; setText on each field fires its watcher, so the buttons
        // and the address error are computed from the stored data.
        AppSettingEntity entity = dao.select();

        // 画面に設定
        swFamilyNotice.setChecked(entity.getFamilyNotice());
        edttxtSmsTelNo.setText(entity.getFamilyNoticeSmsTelNo());
        String familyNoticeMessage = entity.getFamilyNoticeMessage();
        // Setting the message runs onMessageTextChanged, so a stored message wider than 100 units
        // is cut down on load.
        edttxtMessage.setText(familyNoticeMessage);
    }

    /**
     * フラグメントが破棄されます。
     *
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // 家族通知設定スイッチ
        this.swFamilyNotice = null;
        // 携帯電話番号(SMS)（ラベル）
        this.txtSmsTelNo = null;
        // 携帯電話番号(SMS)（入力項目）
        this.edttxtSmsTelNo = null;
        // 携帯電話番号(SMS)（備考）
        this.txtSmsTelNoRmk = null;
        // テスト送信ボタン
        this.btnSendTest = null;
        // 参加中の活動(Google+)（ラベル）
        this.txtMessage = null;
        // 参加中の活動(Google+)（入力項目）
        this.edttxtMessage = null;
        // 参加中の活動(Google+)文字数超過エラー（備考）
        this.txtMessageLengthOver = null;
        // 参加中の活動(Google+)（備考）
        this.txtMessageRmk = null;
        // 決定ボタン
        this.btnDone = null;
        // アクティビティ
        this.activity = null;

        // With activity null, posted runnables and OnRequireRequestAuthorization return without
        // acting.
        super.onDestroy();
    }


    @Override
    public void afterTextChanged(Editable s) {
        // 処理なし
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 処理なし
    }

    /*
     * （非 Javadoc）
     *
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // フォーカスに合わせてソフトキーボードを表示・非表示にする
        InputMethodManager mgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED opens the keyboard when a field gains focus; losing focus hides it from that
        // field's window.
        if (hasFocus) {
            mgr.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        } else {
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }


        boolean chkEmail = isCheckEmailAddress();

        // Unlike onCheckedChanged, this also disables done whenever input is invalid; with the
        // switch off both checks return true, so both buttons are enabled.
        if (isCheckInput() && chkEmail) {
            // テスト送信ボタン、決定ボタンを活性化する
            btnSendTest.setEnabled(true);
            btnDone.setEnabled(true);
        } else {
            // テスト送信ボタン、決定ボタンを非活性化する
            btnSendTest.setEnabled(false);
            btnDone.setEnabled(false);
        }
    }

    /*
     * （非 Javadoc）
     *
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        txtEmailAddressValidation.setVisibility(View.GONE);

        boolean chkEmail = isCheckEmailAddress();

        if (!chkEmail) {
            txtEmailAddressValidation.setVisibility(View.VISIBLE);
        }

        if (isCheckInput() && chkEmail) {
            // テスト送信ボタン、決定ボタンを活性化する
            btnSendTest.setEnabled(true);
            btnDone.setEnabled(true);
        } else {
            // テスト送信ボタン、決定ボタンを非活性化する
            btnSendTest.setEnabled(false);
            btnDone.setEnabled(false);
        }
    }

    // 文字数超過で入力内容を切り詰めた直後かどうか
    private boolean isChecked = false;

    /**
     * The flag is set just before the truncating setText, which re-enters this method
     * synchronously through the message watcher; in that nested call the flag keeps the error
     * visible, skips the width scan and is reset in the else branch.
     */
    private void onMessageTextChanged(CharSequence s, int start, int before, int count) {

        if (!isChecked) {
            txtMessageLengthOver.setVisibility(View.GONE);
        }

        // Each character counts at most 2, so 50 characters total at most 100; only longer text
        // can exceed the limit and needs the scan.
        if (!isChecked && s.length() > 50) {
            int num = 0;

            // 半角文字は1、全角文字は2として数える
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);

                // Characters up to '~', the yen and overline signs and the half-width katakana
                // range from '｡' to 'ﾟ' count as 1; every other character counts as 2.
                if (c <= '~' || c == '¥' || c == '‾' || (c >= '｡' && c <= 'ﾟ')) {
                    num++;
                } else {
                    num += 2;
                }

                // The character at index i pushed the total past 100, so indices 0 to i-1 are
                // kept: 51 full-width characters reach 102 at i = 50 and keep 50 (100 units), and
                // 101 ASCII characters reach 101 at i = 100 and keep 100.
                if (num > 100) {
                    isChecked = true;
                    txtMessageLengthOver.setVisibility(View.VISIBLE);

                    edttxtMessage.setText(s.subSequence(0, i));

                    // The cursor goes to the end of the inserted text, clamped to the shortened
                    // length; a paste ending at 120 in text cut to 100 lands at 100.
                    int cursorPos = start + count;

                    SpannableStringBuilder text = ((SpannableStringBuilder)edttxtMessage.getText());

                    if (cursorPos > text.length()) {
                        cursorPos = text.length();
                    }

                    edttxtMessage.setSelection(cursorPos);
                    // Returning skips the button update here; the nested call from setText has
                    // already done it.
                    return;
                }
            }

        } else {
            // Reached for text of 50 characters or fewer and for the nested call after truncation;
            // clearing the flag lets the next edit hide the error again.
            isChecked = false;
        }

        boolean chkEmail = isCheckEmailAddress();

        if (isCheckInput() && chkEmail) {
            // テスト送信ボタン、決定ボタンを活性化する
            btnSendTest.setEnabled(true);
            btnDone.setEnabled(true);
        } else {
            // テスト送信ボタン、決定ボタンを非活性化する
            btnSendTest.setEnabled(false);
            btnDone.setEnabled(false);
        }
    }

    /**
     * 家族通知設定の有効/無効を設定します
     *
     * @param enable
     *            家族通知設定の有効/無効
     */
    public void setEnableFamilyNotice(boolean enable) {

        // Disabling first unchecks the switch, which runs onCheckedChanged to hide the fields;
        // enabling leaves the checked state unchanged.
        if (!enable) {
            swFamilyNotice.setChecked(enable);
        }

        swFamilyNotice.setEnabled(enable);
    }

    /**
     * {@inheritDoc}
     *
     * @see jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment#getFragmentId()
     */
    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv016;
    }
}
