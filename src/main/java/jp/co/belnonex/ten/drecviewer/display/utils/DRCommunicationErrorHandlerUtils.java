/*
 * Shows and closes the communication-error dialogs: one progress dialog shared across the process
 * in waitDialog, and an alert dialog that each AbstractActivity stores through getAlertDialog and
 * setAlertDialog. Most show methods are synchronized on the class but hand their dialog work to
 * act.runOnUiThread, so WAITDIALOGLOCK is what orders that UI-thread work against the dismiss
 * paths. The alert variants first close the wait dialog and skip if an alert is already showing.
 * They show a new alert only when the task's top activity matches the caller or is not a
 * Dcv###/Main activity.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.CustomProgressDialog;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;

public final class DRCommunicationErrorHandlerUtils {
    /** 同一スレッド排他用ロック */
    private static final ReentrantLock WAITDIALOGLOCK = new ReentrantLock();
    /**
     * Used with find(), so the ^ anchors only the start of the string, and names such as
     * Dcv101Activity match.
     */
    private static final String REGXDCV000ACTIVITY = "^Dcv[0-9][0-9][0-9]Activity*";
    /**
     * Compared with equals, so it must match the whole simple class name.
     */
    private static final String REGXMAINACTIVITY = "MainActivity";
    /**
     * The single progress dialog for the whole process. When it is null or not showing, a show
     * method may build a new one; dismissWaitDialog resets it to null.
     */
    private static CustomProgressDialog waitDialog = null;
    /**
     * Only showAlertDialog assigns this Application object, so showAlertDialog must have run
     * before finishApplication reads it.
     */
    private static Globals globalsValue;

    /** コンストラクタ */
    private DRCommunicationErrorHandlerUtils() {
    }

    /**
     * CallbackHandler
     * 
     */
    public interface CallbackHandler {
        /**
         * Called from the dialog button listeners, which run on the UI thread.
         */
        public void onContinue();
    }

    /**
     * showAlertDialog
     * 
     * @param act
     *            AbstractActivity
     * @param title
     *            String
     * @param errMsg
     *            String
     * @param okCallbacks
     *            CallbackHandler
     * @param cancelCallbacks
     *            CallbackHandler
     */
    public static final synchronized void showAlertDialog(
            final AbstractActivity act, final String title,
            final String errMsg, final CallbackHandler okCallbacks,
            final CallbackHandler cancelCallbacks) {
        // WAITダイアログの停止を実行する
        dismissWaitDialog();

        // Assigned on the calling thread before the UI work is posted.
        globalsValue = (Globals) act.getApplication();
        act.runOnUiThread(new Runnable() {
            AlertDialog alertDialog = null;

            @Override
            public void run() {
                // If the caller is already on the UI thread, runOnUiThread runs this at once,
                // still inside the class monitor. Otherwise it runs later, after the monitor has
                // been released, so only this lock guards it.
                WAITDIALOGLOCK.lock();
                try {
                    alertDialog = act.getAlertDialog();
                    // A request that arrives while an alert is showing is dropped along with its
                    // callbacks, so its OK and Cancel handlers never run.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        // ダイアログ表示が既に起動している場合、
                        // 2回目のダイアログ表示を行なわない
                        return;
                    }
                    AlertDialog.Builder builder = DisplayUtils.buildAlertDialog(act)
                            .setPositiveButton(act.getText(R.string.str_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            // Both handlers are called without a null check, so
                                            // callers of showAlertDialog must pass two non-null
                                            // callbacks.
                                            okCallbacks.onContinue();
                                        }
                                    })
                            .setNegativeButton(
                                    act.getText(R.string.str_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface d,
                                                final int i) {
                                            cancelCallbacks.onContinue();
                                        }
                                    });
                    // The alert is not cancelable, so the back key cannot close it and only OK or
                    // Cancel ends it.
                    builder.setCancelable(false);
                    if (!TextUtils.isEmpty(title)) {
                        builder.setTitle(title);
                    }
                    builder.setMessage(errMsg);
                    // Example: the top task shows Dcv101Activity while act is Dcv205Activity, so
                    // the names differ and the existing alert is closed instead of a new one being
                    // shown. If the top activity is some other class, getTopActiveClass returns
                    // null and the dialog is shown.
                    String topActiveClass = getTopActiveClass(act);
                    // getLocalClassName is relative to the package, for example
                    // display.Dcv101Activity, so the text after the last dot gives the simple name
                    // to compare with topActiveClass.
                    String nowActivityClass = act.getLocalClassName()
                            .substring(
                                    act.getLocalClassName().lastIndexOf('.') + 1);
                    if (topActiveClass != null
                            && !topActiveClass.equals(nowActivityClass)) {
                        LogUtil.getInstance().writeLog("Dialog ForceClose"
                                + "  topActivity = " + topActiveClass
                                + "  nowActivity =  " + nowActivityClass);
                        // 表示しているダイアログをすべて閉じる
                        dismissAlertDialog(act);
                    } else {
                        // show() both creates and displays the dialog. Storing it on the activity
                        // lets the isShowing check above and dismissAlertDialog find it later.
                        alertDialog = builder.show();
                        act.setAlertDialog(alertDialog);
                    }
                } finally {
                    // The early return above still passes through finally, so the lock is released
                    // on every path.
                    WAITDIALOGLOCK.unlock();
                }
            }
        });
    }

    /**
     * showDialogWarn
     * 
     * @param act
     *            AbstractActivity
     * @param title
     *            String
     * @param errMsg
     *            String
     * @param callbacks
     *            CallbackHandler
     */
    public static final synchronized void showDialogWarn(
            final AbstractActivity act, final String title,
            final String errMsg, final CallbackHandler callbacks) {
        // WAITダイアログの停止を実行する
        dismissWaitDialog();
        // Follows the same flow as showAlertDialog but offers only an OK button and leaves
        // globalsValue untouched.
        act.runOnUiThread(new Runnable() {
            AlertDialog alertDialog = null;

            @Override
            public void run() {
                try {
                    WAITDIALOGLOCK.lock();
                    alertDialog = act.getAlertDialog();
                    if (alertDialog != null && alertDialog.isShowing()) {
                        // ダイアログ表示が既に起動している場合、
                        // 2回目のダイアログ表示を行なわない
                        return;
                    }
                    AlertDialog.Builder builder = DisplayUtils.buildAlertDialog(act)
                            .setPositiveButton(act.getText(R.string.str_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            // The null check lets callers pass no callback, in
                                            // which case OK only closes the dialog.
                                            if (callbacks != null) {
                                                callbacks.onContinue();
                                            }
                                        }
                                    }

                            );

                    if (!TextUtils.isEmpty(title)) {
                        builder.setTitle(title);
                    }
                    builder.setMessage(errMsg);
                    builder.setCancelable(false);
                    String topActiveClass = getTopActiveClass(act);
                    String nowActivityClass = act.getLocalClassName()
                            .substring(
                                    act.getLocalClassName().lastIndexOf('.') + 1);
                    // Unlike showAlertDialog, a mismatch here closes the alert without writing a
                    // log line.
                    if (topActiveClass != null
                            && !topActiveClass.equals(nowActivityClass)) {
                        // 表示しているダイアログをすべて閉じる
                        dismissAlertDialog(act);
                    } else {
                        alertDialog = builder.show();
                        act.setAlertDialog(alertDialog);
                    }
                } finally {
                    WAITDIALOGLOCK.unlock();
                }
            }
        });
    }

    /**
     * Takes the top activity of the first task returned by getRunningTasks(1) and cuts it to its
     * simple class name, so .display.Dcv101Activity becomes Dcv101Activity. It returns that name
     * only for Dcv###Activity-style names or MainActivity, and null for any other top activity.
     */
    private static String getTopActiveClass(final AbstractActivity act) {
        Pattern classPattern = Pattern.compile(REGXDCV000ACTIVITY);
        ActivityManager am = (ActivityManager) act
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);

        String shortClassName = info.topActivity.getShortClassName();
        String className = shortClassName.substring(shortClassName
                .lastIndexOf('.') + 1);
        if (classPattern.matcher(className.toString()).find()
                || className.equals(REGXMAINACTIVITY)) {
            return className;
        }
        return null;
    }

    /**
     * reconnectDialog
     * 
     * @param act
     *            AbstractActivity
     * @param okCallbacks
     *            CallbackHandler
     * @param cancelCallbacks
     *            CallbackHandler
     */
    public static synchronized void reconnectDialog(
            final AbstractActivity act, final CallbackHandler okCallbacks,
            final CallbackHandler cancelCallbacks) {
        // Routes through showAlertDialog with OK and Cancel, differing from reconnectDriveDialog
        // only in the message string resource.
        showAlertDialog(act,
                act.getString(R.string.str_ng_title_connect_error),
                act.getString(R.string.str_ng_msg_connect_error), okCallbacks,
                cancelCallbacks);
    }

    /**
     * reconnectDriveDialog
     * 
     * @param act
     *            AbstractActivity
     * @param okCallbacks
     *            CallbackHandler
     * @param cancelCallbacks
     *            CallbackHandler
     */
    public static synchronized void reconnectDriveDialog(
            final AbstractActivity act, final CallbackHandler okCallbacks,
            final CallbackHandler cancelCallbacks) {
        // Uses the same title as reconnectDialog but the drive-specific message resource.
        showAlertDialog(act,
                act.getString(R.string.str_ng_title_connect_error),
                act.getString(R.string.str_ng_msg_connect_error_drive),
                okCallbacks, cancelCallbacks);
    }

    /**
     * finishApplication
     * 
     * @param act
     *            AbstractActivity
     */
    public static final synchronized void finishApplication(
            final AbstractActivity act) {
        // Closes only the alert dialog and leaves waitDialog alone. The finally block then
        // finishes every activity in this task's affinity and sets the app state to CONTINUE, so
        // those steps run even if the dismiss throws.
        WAITDIALOGLOCK.lock();
        try {
            AlertDialog alertDialog = act.getAlertDialog();
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                act.setAlertDialog(null);
            }
        } finally {
            WAITDIALOGLOCK.unlock();
            // Activityをすべて開放して、
            ActivityCompat.finishAffinity(act);
            globalsValue.setStat(Globals.AppStat.CONTINUE);
        }
    }

    /**
     * dismissAllDialog
     * 
     * @param act
     *            AbstractActivity
     */
    public static final void dismissAllDialog(final AbstractActivity act) {
        // WAITダイアログの停止を実行する
        dismissWaitDialog();
        // DIALOGダイアログの停止を実行する
        dismissAlertDialog(act);
    }

    /**
     * showReBootDialog
     * 
     * @param act
     *            AbstractActivity
     */
    public static final synchronized void showReBootDialog(
            final AbstractActivity act) {
        // If any wait dialog is already showing, including a loading or saving one, it keeps its
        // message and the reboot text is not shown.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WAITDIALOGLOCK.lock();
                try {
                    if (waitDialog == null || !waitDialog.isShowing()) {
                        waitDialog = new CustomProgressDialog(act, Const.THEME_DIALOG);
                        waitDialog.setMessage(act.getText(R.string.str_reboot));
                        waitDialog
                                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                    }
                } finally {
                    WAITDIALOGLOCK.unlock();
                }
            }
        });
    }

    /**
     * showSaveingDialog
     * 
     * @param act
     *            AbstractActivity
     */
    public static final synchronized void showSaveingDialog(
            final AbstractActivity act) {
        // Shares waitDialog with the reboot, loading and restart dialogs, so while one is showing
        // the others are not created. Whichever dialog is showing must be closed through
        // dismissWaitDialog.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WAITDIALOGLOCK.lock();
                try {
                    if (waitDialog == null || !waitDialog.isShowing()) {
                        waitDialog = new CustomProgressDialog(act, Const.THEME_DIALOG);
                        waitDialog.setMessage(act
                                .getText(R.string.str_saving_setting));
                        waitDialog
                                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                    }
                } finally {
                    WAITDIALOGLOCK.unlock();
                }
            }
        });
    }

    /**
     * 
     * @param act
     *            AbstractActivity
     * @param okCallbacks
     *            OnClickListener
     * @param cancelCallbacks
     *            OnClickListener
     */
    public static final synchronized void showWaitDialog(
            final AbstractActivity act,
            final DialogInterface.OnClickListener okCallbacks,
            final DialogInterface.OnClickListener cancelCallbacks) {
        // Buttons are added only for non-null listeners. Passing two nulls gives a non-cancelable
        // spinner with no buttons that only dismissWaitDialog can close.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WAITDIALOGLOCK.lock();
                try {
                    if (waitDialog == null || !waitDialog.isShowing()) {
                        waitDialog = new CustomProgressDialog(act, Const.THEME_DIALOG);
                        waitDialog.setMessage(act
                                .getText(R.string.str_now_loading));
                        waitDialog
                                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        waitDialog.setCancelable(false);
                        if (okCallbacks != null) {
                            waitDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                    act.getText(R.string.str_ok), okCallbacks);
                        }
                        if (cancelCallbacks != null) {
                            waitDialog.setButton(
                                    DialogInterface.BUTTON_NEGATIVE,
                                    act.getText(R.string.str_cancel),
                                    cancelCallbacks);
                        }
                        waitDialog.show();
                    }
                } finally {
                    WAITDIALOGLOCK.unlock();
                }
            }
        });
    }

    /**
     * WAITダイアログの停止を実行する
     * 
     */
    private static final synchronized void dismissWaitDialog() {
        // Off the UI thread it is posted there, behind any show already posted, so that show is
        // closed too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted call re-enters this method on the main thread, where the looper check
            // passes and the dismiss itself runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissWaitDialog();
                }
            });
            return;
        }
        WAITDIALOGLOCK.lock();
        try {
            // Resetting the field to null after the dismiss lets the next show method build a
            // fresh dialog.
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        } finally {
            WAITDIALOGLOCK.unlock();
        }
    }

    /**
     * * CUSTOMダイアログの停止を実行する
     * 
     */
    public static final void dismissAlertDialog(final AbstractActivity act) {
        // Not synchronized, so only WAITDIALOGLOCK orders it against the show methods. Off the UI
        // thread it is posted there, behind any show already posted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissAlertDialog(act);
                }
            });
            return;
        }
        WAITDIALOGLOCK.lock();
        try {
            // The activity's reference is cleared after the dismiss, so a later show method sees
            // no alert and can build a new one.
            AlertDialog alertDialog = act.getAlertDialog();
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                act.setAlertDialog(null);
            }
        } finally {
            WAITDIALOGLOCK.unlock();
        }
    }

    /**
     * 
     * @param act
     *            AbstractActivity
     * 
     *            再接続ため、WAITダイアログを出す
     */
    public static final synchronized void showRestartDialog(
            final AbstractActivity act) {
        // Unlike the other show methods, this one builds and shows the dialog directly on the
        // calling thread without runOnUiThread, so it must be called from the UI thread.
        WAITDIALOGLOCK.lock();
        try {
            if (waitDialog == null || !waitDialog.isShowing()) {
                waitDialog = new CustomProgressDialog(act, Const.THEME_DIALOG);
                waitDialog.setMessage(act.getText(R.string.str_restart));
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.setCancelable(false);
                waitDialog.show();
            }
        } finally {
            WAITDIALOGLOCK.unlock();
        }
    }

}
