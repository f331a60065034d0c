/*
 * Shows the license text from a raw resource as HTML in a scroll view. onScrollChange enables the
 * Agree button once the user scrolls near the end of the text and never disables it. Agree stores
 * the acceptance through AppSettingDao and finishes the activity. Cancel or the back key opens a
 * confirmation dialog; OK there finishes every activity in the task and sets the app state to
 * CONTINUE, while its Cancel just closes the dialog.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;

/**
 * 画面：License
 */
public final class Dcv013Fragment extends AbstractFragment
        implements View.OnClickListener,
        DialogInterface.OnClickListener,
        NestedScrollView.OnScrollChangeListener {

    ///////////////////////////////////////////////////////////////////////////
    // フィールド
    ///////////////////////////////////////////////////////////////////////////

    private Activity context = null;
    private AppSettingDao dao = null;
    private TextView lblLicense = null;
    private Button btnCancel = null;
    private Button btnAgree = null;
    private AlertDialog.Builder alertDialog = null;
    private NestedScrollView scrollView = null;

    /**
     * スクロールバーの下からのマージン
     */
    private static final int SCROLL_BOTTOM_MARGIN = 50;

    ///////////////////////////////////////////////////////////////////////////
    // Override methods of AbstractFragment
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv013;
    }

    @Override
    protected void initialize() {

        context = getActivity();
        dao = new AppSettingDao(context);

        lblLicense = getView().findViewById(R.id.lbl_license);
        btnCancel = getView().findViewById(R.id.btn_cancel);
        btnAgree = getView().findViewById(R.id.btn_agree);

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.license)));
        StringBuilder builder = new StringBuilder();
        try {
            while (true) {
                // Reading goes on while ready() reports input and stops the first time it does
                // not. Empty lines are dropped, and each kept line gets the platform line
                // separator.
                if (reader.ready()) {
                    String line = reader.readLine();
                    if (!TextUtils.isEmpty(line)) {
                        builder.append(line).append(System.getProperty("line.separator"));
                    }
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            Log.wtf(getClass().getSimpleName(), e);
        }
        // The text is parsed as HTML, so line breaks in the file do not create breaks on screen;
        // layout comes from the markup.
        lblLicense.setText(HtmlCompat.fromHtml(builder.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        btnCancel.setOnClickListener(this);
        btnAgree.setOnClickListener(this);

        // Built once and not cancelable, so only its two buttons close it; both buttons call
        // onClick(DialogInterface, int).
        alertDialog = DisplayUtils.buildAlertDialog(context);
        alertDialog.setMessage(getText(R.string.dcv013_confirm_agree));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getText(R.string.str_ok), this);
        alertDialog.setNegativeButton(getText(R.string.str_cancel), this);

        scrollView = getView().findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        // Back acts as Cancel: it opens the confirmation dialog and claims the event.
        this.onClick(btnCancel);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
        dao = null;
        lblLicense = null;
        btnCancel = null;
        btnAgree = null;
        alertDialog = null;
    }

    /**
     * この画面を終了します。
     */
    private void finish() {
        context.finish();
    }

    @Override
    public void onClick(View view) {
        // Every view other than Agree opens the dialog; Cancel is the only other view given this
        // listener.
        if (view.getId() == R.id.btn_agree) {
            dao.updateDispLicense(true);
            finish();
        } else {
            alertDialog.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // OKがタップされたとき
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Globals app = (Globals) context.getApplication();
            // OK closes every activity in this task, then sets the app state. The negative button
            // does nothing, leaving the license on screen.
            ActivityCompat.finishAffinity(getActivity());
            app.setStat(Globals.AppStat.CONTINUE);
        }
    }

    @Override
    public void onScrollChange(NestedScrollView view, int scrollX,
                               int scrollY, int oldScrollX, int oldScrollY) {
        View contentView = scrollView.getChildAt(0);
        // With a view 800 px high and content 2000 px high, Agree is enabled once scrollY + 800 >=
        // 1950, so at scrollY 1150 or more.
        if (scrollY + view.getHeight() >= contentView.getHeight() - SCROLL_BOTTOM_MARGIN) {
            btnAgree.setEnabled(true);
        }
    }
}
