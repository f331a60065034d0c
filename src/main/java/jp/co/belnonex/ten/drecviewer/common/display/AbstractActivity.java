/*
 * Base activity for the app's screens: it hosts one fragment in R.id.container, checks the
 * application state kept in Globals on each start, and receives connection results from
 * ConnectDRControl. Connection results and subclass calls request dialogs through updateDialog,
 * which stores a target type only when its priority value is not below that of the dialog now
 * shown. showDialog then closes all dialogs, opens the target and records it as current. A
 * main-thread timer started in onResume and removed in onPause runs showDialog every second, so a
 * request made with execute false takes effect on the next tick. The class also provides activity
 * and fragment navigation with serializable extras, runtime permission prompts, path helpers and
 * debug-mode file copies.
 */
package jp.co.belnonex.ten.drecviewer.common.display;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.beans.IExtraValue;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.ConnectStatus;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.RequestType;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.ReturnConnectStatus;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControlListener;
import jp.co.belnonex.ten.drecviewer.common.wifi.utils.CardFileIoUtils;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv017Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv018Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.MainActivity;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import jp.co.belnonex.ten.drecviewer.display.beans.GlobalsListener;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv000DialogExtraValue;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv000ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv000DialogFragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv000Fragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv001DialogFragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv022DialogFragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.MainFragment;
import jp.co.belnonex.ten.drecviewer.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.DRCommunicationErrorHandlerUtils.CallbackHandler;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.DrivingReportUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;

/**
 * アクティビティの基底クラス
 *
 */
public abstract class AbstractActivity extends FragmentActivity implements ConnectDRControlListener, GlobalsListener {
    /**
     * Period in milliseconds of the dialog timer task. Each run re-posts itself this far ahead, so
     * the dialog state and the Wi-Fi Direct check are refreshed about once a second while the
     * activity is resumed.
     */
    private static final int DIALOG_TIMER = 1000;

    /**
     * Longest password accepted from the password dialog. In onFragmentResult a 20-character entry
     * is refused and the password dialog is requested again; an entry of 19 characters or fewer is
     * saved and used to connect.
     */
    private static final int MAX_LENGTH = 19;

    /**
     * The numeric values act as priorities in updateDialog: a request is accepted when its value
     * is at least that of the dialog now shown. Connection errors (12) and PASSWORD (13) therefore
     * outrank LOADING (10), which outranks the processing dialogs (0 and 1). DISMISS_ALL (99) is
     * always accepted, and DISMISS_PROC (9) lets the lower processing dialogs replace it. Equal
     * values replace each other, so MOVING can replace REBOOT.
     */
    public enum DialogType {
        /**
         * 処理中の待ち処理
         *
         */
        PROC_WAIT(0),
        /**
         * 処理中キャンセルありの待ち処理
         */
        PROC_WAIT_CANCEL(0),

        /**
         * 保存中の待ち処理
         */
        PROC_SAVEING(0),

        /**
         * ALERT処理
         */
        PROC_ALERT(1),

        /**
         * 処理系ダイアログすべて破棄
         *
         */
        DISMISS_PROC(9),

        /**
         * 読込中待ち処理
         */
        LOADING(10),

        /**
         * ソケット接続エラー
         */
        SOCET_CONNECT(12),

        /**
         * 移動中
         */
        MOVING(12),

        /**
         * 再起動中
         */
        REBOOT(12),

        /**
         * WiFi接続エラー
         */
        WIFI_CONNECT(12),

        /**
         * パスワード入力
         */
        PASSWORD(13),

        /**
         * ダイアログすべて破棄
         */
        DISMISS_ALL(99);

        /**
         * Priority compared by updateDialog; several constants share the same value.
         */
        private int value;

        DialogType(int value){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    /** 本クラスが保持しているフラグメント */
    private AbstractFragment fragment = this.createFragment();

    /**
     * アラートダイアログ
     */
    private AlertDialog alertDialog = null;
    /**
     * When false, the password, Wi-Fi and socket dialogs are not shown and updateDialogConnect
     * does nothing. Those show methods instead mark the current dialog as DISMISS_ALL, so later
     * requests are not blocked.
     */
    private boolean enableWifiConnect = true;

    /**
     * Set after the first onStart, so only that first start resets the dialog target to
     * DISMISS_ALL without showing it.
     */
    private boolean isInitialize = false;
    /**
     * True between onResume and onPause. showDialog, the timer start and the posted
     * fragment-dialog runnables all return early while it is false.
     */
    protected boolean isActive = false;

    /**
     * Target dialog requested through updateDialog; the next showDialog brings the screen to this
     * type.
     */
    private DialogType dialogType = DialogType.DISMISS_ALL;
    /**
     * Dialog taken to be on screen now. Each show method sets it, and updateDialog compares every
     * request against it.
     */
    private DialogType currentDialogType = DialogType.DISMISS_ALL;
    /**
     * Bound to the main looper, so the timer task touches views on the UI thread.
     */
    private Handler dialogHandler = new Handler(Looper.getMainLooper());
    /**
     * Title, message and callbacks that showDialog reads for PROC_ALERT and PROC_WAIT_CANCEL.
     * updateAlertDialog and updateProcWaitCancelDialog set it before requesting those types.
     */
    private AlertValueInfo alertValue = null;

    /**
     * Permissions refused while this activity instance was alive, filled by
     * onRequestPermissionsResult. A key here makes the agree button in verifyPermissions open the
     * app settings screen instead of asking again.
     */
    final Map<String, Boolean> isPermissionDenied = new HashMap<>();

    /**
     * Holds alert text and callbacks; its fields are final. A null cancel handler selects the
     * one-button warning in showProcAlertDialog.
     */
    private class AlertValueInfo {
        private final String title;
        private final String message;
        private final CallbackHandler okCallbacks;
        private final CallbackHandler cancelCallbacks;

        public AlertValueInfo(
                String title, String message, CallbackHandler okCallbacks, CallbackHandler cancelCallbacks) {
            this.title = title;
            this.message = message;
            this.okCallbacks = okCallbacks;
            this.cancelCallbacks = cancelCallbacks;
        }

        public String getTitle() {
            return this.title;
        }

        public String getMessage() {
            return this.message;
        }

        public CallbackHandler getOkCallbacks() {
            return this.okCallbacks;
        }

        public CallbackHandler getCancelCallbacks() {
            return this.cancelCallbacks;
        }
    }


    /**
     * Runs showDialog to bring the visible dialog to dialogType, then asks the connection control
     * to check the Wi-Fi Direct link. The finally block re-posts the task even if either call
     * throws, so the loop continues until stopDialogTimerTask removes it in onPause.
     */
    private Runnable onDialogTimerTask = new Runnable() {
        @Override
        public void run() {
            try {
                showDialog();
                ConnectDRControl.getInstance().checkWiFiDirectConnection();
            } finally {
                AbstractActivity.this.dialogHandler.postDelayed(AbstractActivity.this.onDialogTimerTask, DIALOG_TIMER);
            }
        }
    };

    /**
     * バックグラウンド処理を初期化する
     */
    protected final void initBackProcess() {

        // キープアライブ時のコールバックを設定する
        this.setCallBackKeepAlive();
    }
    /**
     * アプリケーションが読み書きの権限を保持しているか確認
     * 無ければ権限を取得するようユーザに要求
     * @param activity setContentViewが既に実行されているアクティビティ
     */
    public final void verifyStoragePermissions(Activity activity) {
        // Below Lollipop nothing is checked or requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission2 = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // If either read or write access is missing, both are requested together under the request
        // code read from settings. onRequestPermissionsResult checks for the same code.
        if (permission != PackageManager.PERMISSION_GRANTED
                || permission2 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    SettingProperties.getInstance().getInteger("request_external_storage")
            );
        }
    }
    
    /**
     * アプリケーションが指定の権限を保持しているか確認
     * 無ければ権限を取得するようユーザに要求
     * @param activity setContentViewが既に実行されているアクティビティ
     * @param permissionType 権限種別
     * @return 権限を保持している場合はTrue
     */
    public final boolean verifyPermissions(Activity activity,String permissionType) {
        // Returns true at once when the permission is granted. Otherwise it shows a non-cancelable
        // explanation dialog and returns false before the user answers, so callers must check
        // again later.
        int permission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        permission = ActivityCompat.checkSelfPermission(activity,
                permissionType);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        DialogInterface.OnClickListener agreeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One preference key per permission, e.g.
                // "verify-android.permission.ACCESS_FINE_LOCATION", marking that a request was
                // already made from this dialog.
                String preferencesKey = "verify-" + permissionType;
                SharedPreferences perferences = getSharedPreferences("user_data", Activity.MODE_PRIVATE);
                boolean isShownLocationDialog = perferences.getBoolean(preferencesKey, false);
                boolean isShownToast = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionType);

                // A denial recorded in this instance, or an earlier request while the system now
                // offers no rationale, means asking again would not bring up a system prompt. The
                // app details settings are opened instead, the state is set to CONTINUE and every
                // activity of the task is finished.
                if (isPermissionDenied.containsKey(permissionType) || (isShownLocationDialog && !isShownToast)) {
                    // 権限要求できない場合はアプリ詳細設定画面を開く
                    Intent appInfoIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                    appInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(appInfoIntent);
                    ((Globals)getApplication()).setStat(Globals.AppStat.CONTINUE);
                    ActivityCompat.finishAffinity((Activity)AbstractActivity.this);
                }
                else{
                    // The first request is remembered, so a later refusal without rationale leads
                    // to the settings route.
                    if(!isShownLocationDialog) {
                        perferences.edit().putBoolean(preferencesKey, true).apply();
                    }
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{permissionType},
                            SettingProperties.getInstance().getInteger("request_external_storage")
                    );
                }
            }
        };
        // Color matrix that inverts RGB and keeps alpha: each channel c becomes 255 − c, so a
        // white pixel (255) turns black (0) and black turns white. It is applied to the stock
        // alert icon.
        float[] inverseColorMatrix = new float[] {
                -1,  0,  0, 0, 255,
                0, -1,  0, 0, 255,
                0,  0, -1, 0, 255,
                0,  0,  0, 1,   0
        };
        CharSequence text;
        // Any permission other than fine location or storage write gets the default message.
        switch (permissionType) {
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                text = getText(R.string.location_permission_message);
                break;
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                text = getText(R.string.storage_permission_message);
                break;
            default:
                text = getText(R.string.default_permission_message);
        }
        AlertDialog.Builder builder = DisplayUtils.buildAlertDialog(this);
        builder.setMessage(text);
        builder.setTitle(" ");
        Drawable icon = ResourcesCompat.getDrawable(getResources(), android.R.drawable.ic_dialog_alert, null);
        icon.setColorFilter(new ColorMatrixColorFilter(inverseColorMatrix));
        builder.setIcon(icon);
        builder.setCancelable(false);
        builder.setPositiveButton(getText(R.string.location_permission_agree), agreeListener);
        builder.show();
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for the shared storage request code are handled, and only the first
        // permission in each result is checked. A refusal is recorded so that verifyPermissions
        // switches to the settings route.
        if (requestCode == SettingProperties.getInstance().getInteger("request_external_storage")) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                isPermissionDenied.put(permissions[0], true);
            }
        }
    }
    
    /**
     * onCreate()テンプレートメソッド
     *
     * @param savedInstanceState 以前状態
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The fragment field was filled by createFragment while this object was being constructed,
        // before subclass field initializers ran, so implementations must not depend on subclass
        // instance fields.
        LogUtil.getInstance().writeLog("START:");
        
        super.onCreate(savedInstanceState);

        // レイアウトの設定を行う
        super.setContentView(this.getLayoutId());
        // The tag is the fragment's simple class name; MainActivity uses it to find its fragment
        // again after recreation.
        String tag = fragment.getClass().getSimpleName() ;
        // On a fresh start the fragment built at construction is added. After recreation only
        // MainActivity rebinds to the restored fragment. Other activities keep a new instance that
        // was never added, and its null activity makes onStart raise an exception.
        if (savedInstanceState == null) {
            // フラグメントを追加する
            super.getSupportFragmentManager().beginTransaction().add(R.id.container, this.fragment, tag).commit();
        } else if(this instanceof MainActivity) {
            Fragment fragmentByTag = super.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragmentByTag != null) {
                this.fragment = (AbstractFragment) fragmentByTag;
            }
        }
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * onStart()テンプレートメソッド
     */
    @Override
    protected void onStart() {
        LogUtil.getInstance().writeLog("START:");

        super.onStart();

        // グローバル変数を参照
        Globals appGlobal = ((Globals) this.getApplication());
        // FINISH ends any activity as it starts. Other states besides CONTINUE end every activity
        // except MainActivity, which is the only one that may start in them.
        if (appGlobal.getStat() == Globals.AppStat.FINISH) {
            this.finish();
            return;
        }
        // アプリケーション状態が「継続」以外の場合アプリケーションを終了する
        if (appGlobal.getStat() != Globals.AppStat.CONTINUE && !(this instanceof MainActivity)) {
            this.finish();
            return;
        }
        // A fragment with no activity means this instance was recreated with an unattached
        // fragment. The exception is posted to the main looper, so it is thrown on a later turn,
        // after onStart returns.
        if (this.fragment.getActivity() == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    throw new FtenCustomException("Configurationが変更された際のアプリ再生成はサポートしていません。");
                }
            });
            return;
        }

        // Subclass initialization runs on every start, before the first-start dialog reset.
        this.initialize();

        // DISMISS_ALL is always accepted, and execute false only sets the target; the showDialog
        // call in onResume applies it.
        if (!this.isInitialize) {
            // 初回はダイアログを非表示とする
            this.updateDialog(DialogType.DISMISS_ALL, false);

            this.isInitialize = true;
        }
    }

    /**
     * onResume()テンプレートメソッド
     */
    @Override
    protected void onResume() {
        LogUtil.getInstance().writeLog("START:" + this.getFragment());
        
        super.onResume();
        // Must be set before startDialogTimerTask and showDialog, since both return early while
        // the activity is inactive.
        this.isActive = true;

        // スクリーンスリープを防ぐ処理を追加する
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Globals appGlobal = ((Globals) this.getApplication());

        // アプリケーションのリスナを設定
        appGlobal.setListener(this);

        // DR通信の復帰中処理開始
        appGlobal.onResumeStartActivity();

        // リスナを登録
        ConnectDRControl.getInstance().addControlListener(this);

        // DR通信の復帰中処理終了
        appGlobal.onResumeFinishActivity();

        // Replaces any pending timer task with one posted now, then shows the target dialog at
        // once rather than waiting for the first tick.
        this.startDialogTimerTask();
        this.showDialog() ;

        // Derives the dialog from the current connection state and shows it, e.g. LOADING while a
        // connect request is running.
        this.updateDialogConnect(true);

        LogUtil.getInstance().writeLog("END:");
    }
    
    /**
     * onPause()テンプレートメソッド
     */
    @Override
    protected void onPause() {
        LogUtil.getInstance().writeLog("START:");
        // Cleared first so that UI-thread runnables posted by the dialog show methods skip their
        // work once the activity is paused.
        this.isActive = false ;
        Globals appGlobal = ((Globals) this.getApplication());

        // スクリーンスリープ防止を解除する
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        appGlobal.onPauseActivity();

        super.onPause();

        // Ends the timer loop; dialog updates then wait until the next onResume.
        this.stopDialogTimerTask();

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * onDestroy()テンプレートメソッド
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        
        // A configuration change that does not include orientation ends the app with an exception.
        // A locale-only change (nonzero, no orientation bit) throws, while any change that
        // includes the orientation bit passes.
        int changing = this.getChangingConfigurations();
        if (changing > 0
        && (changing & ActivityInfo.CONFIG_ORIENTATION) == 0) {
            throw new FtenCustomException("Configurationが変更された際のアプリ再生成はサポートしていません。");
        }

        // Pairs with the addControlListener call in onResume.
        ConnectDRControl.getInstance().removeControlListener(this);
    }

    /**
     * onCreateOptionsMenu()テンプレートメソッド
     * @param menu メニュー
     * @return True：表示 False：非表示
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Subclasses supply the menu resource through getMenuId.
        super.getMenuInflater().inflate(this.getMenuId(), menu);
        return true;
    }

    /**
     * onOptionsItemSelected()テンプレートメソッド
     * @param item メニューアイテム
     * @return True：表示 False：非表示
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Final, so subclasses handle items in onOptionsItemSelectedEx; every item is reported as
        // handled.
        this.onOptionsItemSelectedEx(item);
        return true;
    }

    /**
     * アプリケーションのトップディレクトリを取得する
     *
     * @return アプリケーションのトップディレクトリ
     */
    public final String getAppRootPath() {
        // The trailing separator lets callers append a file name directly.
        return getCacheDir().getPath() + File.separatorChar;
    }

    /**
     * アプリケーションのファイルディレクトリを取得する
     *
     * @return アプリケーションのファイルディレクトリ
     */
    public final String getAppFilesDirPath() {
        return getFilesDir().getPath() + File.separatorChar;
    }

    /**
     * 外部ストレージのディレクトリを取得する
     *
     * @return 外部ストレージのディレクトリ
     */
    public final String getExternalDirPath() {
        // The subdirectory name comes from settings; the one-argument overload builds the path.
        String subdir = SettingProperties.getInstance().getString("save.external.storage.dir");

        return getExternalDirPath(subdir);
    }

    /**
     * 外部ストレージの一時ディレクトリを取得する
     *
     * @return 外部ストレージの一時ディレクトリ
     */
    public final String getExternalTmpDirPath() {
        String subdir = SettingProperties.getInstance().getString("save.external.storage.tmpdir");

        return getExternalDirPath(subdir);
    }

    /**
     * 外部ストレージのディレクトリを取得する
     *
     * @param subdir 外部ストレージの下のサブディレクトリパス
     * @return 外部ストレージのディレクトリ
     */
    public final String getExternalDirPath(String subdir) {
        Globals appGlobal = ((Globals) getApplication());

        String path = appGlobal.getExternalStorageDirectory();

        // The path is base + separator + subdir + separator. A base of "/ext" with subdir "dr"
        // gives "/ext/dr/", and a null or empty subdir gives "/ext/".
        if (subdir != null && !subdir.isEmpty()) {
            path = path + File.separatorChar + subdir + File.separatorChar;
        } else {
            path = path + File.separatorChar;
        }
        return path;
    }

    /**
     * 拡張値を保持するクラスを取得する。
     * @param key キー
     * @param cls 拡張値のクラス
     * @return 指定したキーに対応する拡張情報。
     *         拡張情報がない場合、null
     */
    public final <T extends IExtraValue> T getExtraValue(String key, Class<T> cls) {
        Serializable ss = getIntent().getSerializableExtra(key);
        // An absent extra gives null; an extra of another type makes cls.cast throw
        // ClassCastException.
        return (ss == null) ? null : cls.cast(ss);
    }

    /**
     * 呼び出し元Activityから更に自身を呼び出した場合、Extraを保持し続けるおそれがあるため、破棄するメソッド。
     * @param key キー
     */
    public final void removeExtraValue(String key){
        getIntent().removeExtra(key);
    }

    /**
     * Activityを遷移する。
     *
     * @param to 遷移先のActivityのクラス
     */
    public final <T extends AbstractActivity> void moveActivity(Class<T> to) {
        this.moveActivity(to, null);
    }

    /**
     * Activityを遷移する。
     *
     * @param to 遷移先のActivityのクラス
     * @param extraValue 拡張情報
     */
    public final <T extends AbstractActivity> void moveActivity(Class<T> to, IExtraValue extraValue) {
        // Request code -1 selects a plain startActivity with no result.
        this.moveActivity(to, extraValue, -1);
    }

    /**
     * Activityを遷移する。
     *
     * @param to 遷移先のActivityのクラス
     * @param extraValue 拡張情報
     * @param requestCode 返り値の指定
     */
    public final <T extends AbstractActivity> void moveActivity(Class<T> to, IExtraValue extraValue, int requestCode) {
        LogUtil.getInstance().writeLog("START:" + to.getName());

        // 遷移先Activityのクラスを指定する
        Intent intent = new Intent(this, to);

        // 拡張情報を設定する
        if (extraValue != null) {
            // The extra is keyed by the value's own name, so the receiving side must pass that
            // name to getExtraValue.
            intent.putExtra(extraValue.getName(), extraValue);
        }

        // The code is narrowed to short, so values outside −32768..32767 wrap; 65537 becomes 1. A
        // failure to start is only logged as a warning.
        if (requestCode != -1) {
            try {
                // startActivityForResultを発行する
                this.startActivityForResult(intent, (short) requestCode);
            } catch (Exception e) {
               Log.w(this.getClass().getSimpleName(), e.getMessage());
            }
        } else {
            // startActivityを発行する
            this.startActivity(intent);
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * Fragmentを遷移する。
     *
     * @param to 遷移先Fragmentのクラス
     */
    public final <T extends AbstractFragment> void moveFragment(Class<T> to) {
        moveFragment(to, null);
    }

    /**
     * Fragmentを遷移する。
     *
     * @param to 遷移先Fragmentのクラス
     * @param extraValue 拡張情報
     */
    public final <T extends AbstractFragment> void moveFragment(Class<T> to, IExtraValue extraValue) {
        LogUtil.getInstance().writeLog("START:");
        try {
            //Fragment移動
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // newInstance needs a public no-argument constructor. Any exception while building or
            // committing is logged, and the screen keeps its current fragment.
            AbstractFragment newFragment = to.newInstance();
            // 拡張情報を設定する
            if (extraValue != null) {
                Bundle arguments = new Bundle();
                arguments.putSerializable(extraValue.getName(), extraValue);
                newFragment.setArguments(arguments);
            }
            // Replaces the view in R.id.container but leaves this.fragment unchanged, so back keys
            // and activity results still go to the fragment created at construction.
            transaction.replace(R.id.container, newFragment);
            transaction.commit();
        } catch (Exception ex) {
            Log.e(AbstractActivity.class.getSimpleName(), ex.getMessage(), ex);
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 他のアクティビティを起動する
     *
     * @param action アクション
     */
    private final void startIntentActionById(String action) {
        // 他のアクティビティを起動する
        Intent intent = new Intent();
        // Implicit intent that carries only an action, such as the Wi-Fi settings action from
        // openSettingsWifi; no category or data are set.
        intent.setAction(action);

        // 他のActivityを開始する
        this.startActivity(intent);
    }

    /**
     * ハードウェアのボタンによる動作の設定
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // The back key goes to the hosted fragment first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // バックキー
            AbstractFragment fragment = this.fragment;
            if (fragment != null) {
                // フラグメントのoverrideメソッドで戻り値がtrueの場合、処理を終了する
                boolean ret = fragment.onKeyEventBack(event);
                if (ret == true) {
                    // When the fragment has consumed the back key, super is skipped, so the
                    // framework's default back handling is not started.
                    return false;
                }
            }
        }
        
        // 他のKeyEventを通知する
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Activityからの結果受信
     *
     * @param requestCode リクエストコード
     * @param resultCode 結果コード
     * @param data 拡張情報
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.getInstance().writeLog("START:");

        // Every activity result is passed to the hosted fragment's onResult.
        this.fragment.onResult(requestCode, resultCode, data);
    }
    
    /**
     * Fragmentからの結果受信
     *
     * @param requestCode リクエストコード
     * @param resultCode 結果コード
     * @param data 拡張情報
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        LogUtil.getInstance().writeLog("START:");

        Globals appGlobal = ((Globals)AbstractActivity.this.getApplication());

        // Result from the password dialog. Resetting currentDialogType first lets the next
        // updateDialog call be accepted no matter what was shown.
        if (requestCode == Dcv000DialogFragment.REQUEST_CODE) {
            currentDialogType = DialogType.DISMISS_ALL;
            // アプリからのリクエストコードの場合下記の処理を行う
            if (resultCode == Activity.RESULT_OK) {
                // パスワード変更処理
                Dcv000DialogExtraValue extraValue = (Dcv000DialogExtraValue)
                        data.getSerializableExtra("EXTRA_VALUE_Dcv000DialogFragment");

                String account = extraValue.getPassword();
                // An over-long entry, such as a 20-character password, requests the password
                // dialog again instead of being saved.
                if (account.length() > MAX_LENGTH) {
                    updateDialog(DialogType.PASSWORD, true);
                } else {
                    // An accepted password is kept in Globals and stored through AppSettingDao; a
                    // reset connect then shows LOADING and reconnects.
                    appGlobal.setPassword(account);

                    // DBに保存
                    new AppSettingDao(this).updatePassword(account);

                    // 接続開始。
                    this.startConnect(true);
                }
            } else {
                // Any non-OK result leaves the connection flow through moveFragmentMovingCar.
                this.moveFragmentMovingCar();
            }
        } else if (requestCode == Dcv001DialogFragment.REQUEST_CODE) {
            //WiFi接続ダイアログ
            currentDialogType = DialogType.DISMISS_ALL;
            // 'WIFI設定画面へ' ボタンが押された
            if (resultCode == Activity.RESULT_OK) {
                // From the Wi-Fi dialog, OK opens the system Wi-Fi settings and -2 leaves through
                // moveFragmentMovingCar. Any other code only clears the dialog state.
                this.openSettingsWifi();
            } else if (resultCode == -2) {
                // 'キャンセル'
                this.moveFragmentMovingCar();
            }
        }
    }
    
    /**
     * フラグメントを取得する
     * 
     * @return フラグメント
     */
    public final AbstractFragment getFragment() {
        return this.fragment;
    }

    public void setEnableWifiConnect(boolean enableWifiConnect) {
        this.enableWifiConnect = enableWifiConnect;
    }

    public boolean getEnableWifiConnect() {
        return this.enableWifiConnect;
    }

    /**
     * WiFi設定画面を開く
     */
    public final void openSettingsWifi() {
        // The listener is removed first so no callbacks arrive while the system settings are in
        // front; onResume registers it again.
        ConnectDRControl.getInstance().removeControlListener(this);
        this.startIntentActionById("android.settings.WIFI_SETTINGS");
    }

    /**
     * 接続開始
     */
    public void startConnect(boolean isReset) {
        LogUtil.getInstance().writeLog("START:" + isReset);

        // LOADING is requested only on reset and only if it is not already current, so the same
        // wait dialog is not created twice.
        if (isReset && this.currentDialogType != DialogType.LOADING) {
            this.updateDialog(DialogType.LOADING, true);
        }

        Globals appGlobal = ((Globals) this.getApplication());

        boolean wifiCheck;
        // Playback report mode connects without the Wi-Fi check; every other mode asks for it.
        if (appGlobal.getMode() == Globals.AppMode.PLAYBACK_REPORT_MODE) {
            wifiCheck = false;
        } else {
            wifiCheck = true;
        }

        // Uses the password kept in Globals; the outcome arrives through onResponseConnect.
        ConnectDRControl.getInstance().requestConnect(appGlobal.getPassword(), wifiCheck);

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 走行中状態で起動されたアクティビティを無駄に戻らないように処理
     */
    public void moveFragmentMovingCar() {
        LogUtil.getInstance().writeLog("START:");

        // A Dcv000Fragment handles this itself. Any other host switches to Dcv000Activity with tab
        // index 2.
        if (this.fragment instanceof Dcv000Fragment) {
            ((Dcv000Fragment)this.fragment).moveFragmentMovingCar();
        } else {
            Dcv000ExtraValue extraValue = new Dcv000ExtraValue();
            extraValue.settabIndex(2);
            // 録画/画像再生画面に遷移する
            this.moveActivity(Dcv000Activity.class, extraValue);

            // A MainFragment host keeps running; every other host is finished.
            if (this.fragment instanceof MainFragment) {
                // オートスタート時は終了しない
                return;
            }
            this.finish();    // 走行中は終了する
        }

        LogUtil.getInstance().writeLog("END:");
    }

    @Override
    public void onResponseConnect(ReturnConnectStatus status, ConnectDRControl.ConnectStatus dispStatus) {
        LogUtil.getInstance().writeLog("START:" + status);
        // Maps each connection result to a dialog request that is shown at once. updateDialog's
        // priority check can still refuse a request, e.g. LOADING while PASSWORD is current.
        switch (status) {
            case NG_WIFI_DIS_CONNECT: {
                // WiFi未接続ダイアログ表示中でない場合、ダイアログを表示
                this.updateDialog(DialogType.WIFI_CONNECT, true);
                break;
            }
            case NG_PASSWORD_ERROR: {
                // パスワードエラーダイアログ表示中でない場合、ダイアログを表示
                this.updateDialog(DialogType.PASSWORD, true);
                break;
            }
            case NG_MOVING: {
                // 車両状態：移動中
                this.updateDialog(DialogType.MOVING, true);
                break;
            }
            case NG_REBOOT: {
                // 車両状態：再起動中
                this.updateDialog(DialogType.REBOOT, true);
                break;
            }
            case NG_UNKNOWN: {
                // その他原因：エラー
                if (dispStatus == ConnectDRControl.ConnectStatus.WIFI_DIS_CONNECT) {
                    this.updateDialog(DialogType.WIFI_CONNECT, true);
                } else {
                    this.updateDialog(DialogType.SOCET_CONNECT, true);
                }
                break;
            }
            case CONTINUE:
                // DISMISS_ALL is requested first so that LOADING is accepted. With PASSWORD (13)
                // current, LOADING (10) alone would be refused. DISMISS_ALL (99) passes and, when
                // active, becomes current, and LOADING then passes too.
                if (this.currentDialogType != DialogType.LOADING) {
                    this.updateDialog(DialogType.DISMISS_ALL, true);
                    this.updateDialog(DialogType.LOADING, true);
                }
                break;
            default: {
                // 上記以外：ダイアログ破棄
                this.updateDialog(DialogType.DISMISS_ALL, false);
                break;
            }
        }
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * サービス処理実行時結果受信
     *
     * @param requestType リクエスト種別
     * @param isSuccessful 結果種別(成功：True /失敗：False)
     * @param reason 成功と判断した理由
     * @param returnData サーバ側から返ってきたデータ
     */
    @Override
    public void onResponse(RequestType requestType, boolean isSuccessful, String reason, Object returnData) {
        // Only the moving and rebooting statuses change the target, and the next timer tick
        // applies it because execute is false. Other statuses and all parameters leave the dialog
        // state unchanged.
        ConnectStatus dispStatus = ConnectDRControl.getConnectStatus();
        switch(dispStatus) {
            case MOVING_MODE: {
                // 車両状態：移動中
                this.updateDialog(DialogType.MOVING, false);
                break;
            }
            case REBOOT_MODE: {
                // 車両状態：再起動中
                this.updateDialog(DialogType.REBOOT, false);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onRecieveEventNotice(Object data) {

    }

    @Override
    public void onRecieveLiveImage(boolean result, String errCode, byte[] jpegData) {

    }

    @Override
    public void onAppSuspend() {
        // Copies the app's cache and files directories to the debug directory, but only in debug
        // mode.
        this.debugFilesOutput();
    }

    protected final void postProc() {
        Globals appGlobal = (Globals) this.getApplication();
        ConnectDRControl conn = ConnectDRControl.getInstance();

        // RESTART and FINISH both return to CONTINUE, and every state ends with a disconnect
        // request.
        if (appGlobal.getStat() == Globals.AppStat.RESTART) {
            appGlobal.setStat(Globals.AppStat.CONTINUE);
            conn.requestDisConnect();
        } else {
            if (appGlobal.getStat() == Globals.AppStat.FINISH) {
                appGlobal.setStat(Globals.AppStat.CONTINUE);
            }

            // ソケットはクローズする
            conn.requestDisConnect();
        }
    }

    /**
     * メニューIDを取得する
     *
     * @return メニューID
     */
    protected abstract int getMenuId();

    /**
     * レイアウトIDを取得する
     *
     * @return レイアウトID
     */
    protected abstract int getLayoutId();

    /**
     * フラグメント生成
     *
     * @return 具象クラスのフラグメント
     */
    protected abstract AbstractFragment createFragment();

    /**
     * 初期処理
     */
    protected abstract void initialize();

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public void setAlertDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    /**
     * パスワード入力ダイアログのフラグメントを作成し表示する<br>
     */
    private void showDialogConfirmPassword() {
        LogUtil.getInstance().writeLog("START:");
        // With connection dialogs disabled, the current dialog is marked as none so later requests
        // pass the priority check.
        if (!this.getEnableWifiConnect()){
            currentDialogType = DialogType.DISMISS_ALL;
            return;
        }
        // アクティビティのスレッドである事を保証するため
        // runOnUiThreadメソッドを呼ぶ（フラグメント内からはgetActivityメソッドが使える）
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may have paused between the post and this run. currentDialogType is
                // then left unchanged, so the next showDialog after resume still differs from the
                // target and tries again.
                if (!isActive) return;

                Dcv000DialogFragment dialog = new Dcv000DialogFragment();
                if (dialog.getTargetFragment() != null && dialog.getDialog() != null) {
                    dialog.onDismiss(dialog.getDialog());
                }
                // Set on the UI thread just before the add, so the timer treats PASSWORD as shown
                // and does not show it again.
                currentDialogType = DialogType.PASSWORD;

                // Dcv000DialogFragmentからの戻りを定義する
                dialog.setTargetFragment(AbstractActivity.this.fragment, Dcv000DialogFragment.REQUEST_CODE);

                // ダイアログ表示
                final FragmentManager fm = getSupportFragmentManager();
                final FragmentTransaction transaction = fm.beginTransaction();

                transaction.add(dialog, null);
                // commitAllowingStateLoss keeps the add from throwing when the state has already
                // been saved.
                transaction.commitAllowingStateLoss();
            }
        });
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * WiFi接続ダイアログのフラグメントを作成し表示する<br>
     */
    private void showDialogConfirmConnectWiFi() {
        LogUtil.getInstance().writeLog("START:");
        if (!this.getEnableWifiConnect()) {
            currentDialogType = DialogType.DISMISS_ALL;
            return;
        }
        // アクティビティのスレッドである事を保証するため
        // runOnUiThreadメソッドを呼ぶ（フラグメント内からはgetActivityメソッドが使える）
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActive) return;

                // The Wi-Fi dialog comes from getInstance; if it still has a target and a live
                // dialog, it is dismissed before being added again.
                Dcv001DialogFragment dialog = Dcv001DialogFragment.getInstance();
                if (dialog.getTargetFragment() != null && dialog.getDialog() != null) {
                    dialog.onDismiss(dialog.getDialog());
                }
                currentDialogType = DialogType.WIFI_CONNECT;

                // Dcv001DialogFragmentからの戻りを定義する
                dialog.setTargetFragment(AbstractActivity.this.fragment, Dcv001DialogFragment.REQUEST_CODE);

                // ダイアログ表示
                final FragmentManager fm = getSupportFragmentManager();
                final FragmentTransaction transaction = fm.beginTransaction();

                transaction.add(dialog, null);
                transaction.commitAllowingStateLoss();
            }
        });
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * Protected so subclasses can replace the socket error dialog.
     */
    protected void showDialogDRConnect() {
        LogUtil.getInstance().writeLog("START:");
        if (!this.getEnableWifiConnect()) {
            currentDialogType = DialogType.DISMISS_ALL;
            return;
        }
        // Both handlers reset currentDialogType before acting, so the reconnect's LOADING request,
        // or whatever dialog comes next, is not blocked by SOCET_CONNECT.
        CallbackHandler reconnectHandler = new CallbackHandler() {
            @Override
            public void onContinue() {
                currentDialogType = DialogType.DISMISS_ALL;
                startConnect(true);
            }
        };
        CallbackHandler cancelHandler = new CallbackHandler() {
            @Override
            public void onContinue() {
                currentDialogType = DialogType.DISMISS_ALL;
                moveFragmentMovingCar();
            }
        };
        // Marked as current before the dialog opens, so the timer does not open it again.
        this.currentDialogType = DialogType.SOCET_CONNECT;
        DRCommunicationErrorHandlerUtils.reconnectDialog(this, reconnectHandler, cancelHandler);
        LogUtil.getInstance().writeLog("END:");
    }

    private void showDialogConfirmDriveConnect() {
        LogUtil.getInstance().writeLog("START:");
        // Same handlers as the socket dialog; no enableWifiConnect check is made here.
        CallbackHandler reconnectHandler = new CallbackHandler() {
            @Override
            public void onContinue() {
                currentDialogType = DialogType.DISMISS_ALL;
                startConnect(true);
            }
        };
        CallbackHandler cancelHandler = new CallbackHandler() {
            @Override
            public void onContinue() {
                currentDialogType = DialogType.DISMISS_ALL;
                moveFragmentMovingCar();
            }
        };
        this.currentDialogType = DialogType.MOVING;
        DRCommunicationErrorHandlerUtils.reconnectDriveDialog(this, reconnectHandler, cancelHandler);
        LogUtil.getInstance().writeLog("END:");
    }

    private void showDialogReBoot() {
        LogUtil.getInstance().writeLog("START:");
        // No callbacks are attached, so REBOOT stays current until a request of value 12 or higher
        // replaces it, DISMISS_ALL included.
        this.currentDialogType = DialogType.REBOOT;
        DRCommunicationErrorHandlerUtils.showReBootDialog(this);
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 読込中ダイアログを表示する
     */
    private final void showLoadingDialog() {
        LogUtil.getInstance().writeLog("START:");
        // LOADING and PROC_WAIT open the same wait dialog with no listeners; only the recorded
        // type differs.
        this.currentDialogType = DialogType.LOADING;
        DRCommunicationErrorHandlerUtils.showWaitDialog(this, null, null);
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * ALERT処理ダイアログを表示する
     */
    private final void showProcAlertDialog(AlertValueInfo value) {
        LogUtil.getInstance().writeLog("START:");
        this.currentDialogType = DialogType.PROC_ALERT;
        // A null cancel handler gives the one-button warning, otherwise a two-button alert is
        // shown. value must not be null, so PROC_ALERT has to be requested through
        // updateAlertDialog.
        if (value.getCancelCallbacks() == null) {
            DRCommunicationErrorHandlerUtils.showDialogWarn(this, value.getTitle(),
                    value.getMessage(), value.getOkCallbacks());
        } else {
            DRCommunicationErrorHandlerUtils.showAlertDialog(this, value.getTitle(),
                    value.getMessage(), value.getOkCallbacks(), value.getCancelCallbacks());
        }


        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 処理中の待ちダイアログを表示する
     */
    protected final void showProcWaitDialog() {
        LogUtil.getInstance().writeLog("START:");
        this.currentDialogType = DialogType.PROC_WAIT;
        DRCommunicationErrorHandlerUtils.showWaitDialog(this, null, null);
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 処理中の待ちキャンセルありダイアログを表示する
     *
     * @param value アラートダイアログ値情報
     */
    protected final void showProcWaitCancelDialog(final AlertValueInfo value) {
        LogUtil.getInstance().writeLog("START:");
        this.currentDialogType = DialogType.PROC_WAIT_CANCEL;
        // Each callback is wrapped in a click listener only when present; a missing callback is
        // passed as null.
        DRCommunicationErrorHandlerUtils.showWaitDialog(this, value.getOkCallbacks() != null
                        ? (new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CallbackHandler handler = value.getOkCallbacks();
                        handler.onContinue();
                    }
                }) : null,
                value.getCancelCallbacks() != null
                        ? (new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CallbackHandler handler = value.getCancelCallbacks();
                        handler.onContinue();

                    }
                }) : null);

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 保存中の待ちダイアログを表示する
     */
    protected final void showProcSaveingDialog() {
        LogUtil.getInstance().writeLog("START:");
        this.currentDialogType = DialogType.PROC_SAVEING;
        DRCommunicationErrorHandlerUtils.showSaveingDialog(this);
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * デフォルトブラウザに関する通知ダイアログのフラグメントを作成し表示する<br>
     */
    public void showDialogNotDefaultBrowser() {
        LogUtil.getInstance().writeLog("START:");

        // アクティビティのスレッドである事を保証するため
        // runOnUiThreadメソッドを呼ぶ（フラグメント内からはgetActivityメソッドが使える）
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActive) return;

                Dcv022DialogFragment dialog = Dcv022DialogFragment.getInstance();
                // Records DISMISS_ALL rather than a type of its own, so this dialog never blocks
                // updateDialog requests.
                currentDialogType = DialogType.DISMISS_ALL;

                // Dcv022DialogFragmentからの戻りを定義する
                dialog.setTargetFragment(AbstractActivity.this.fragment, Dcv022DialogFragment.REQUEST_CODE);

                // ダイアログ表示
                final FragmentManager fm = getSupportFragmentManager();
                final FragmentTransaction transaction = fm.beginTransaction();

                transaction.add(dialog, null);
                transaction.commitAllowingStateLoss();
            }
        });
        LogUtil.getInstance().writeLog("END:");
    }
    /**
     * すべてのダイアログを破棄する
     */
    private final void dismissAllDialog() {
        LogUtil.getInstance().writeLog("START:");
        // ダイアログコントローラを破棄する
        // （オーバーライドしたダイアログクラスを作成した場合は、継承クラス側でリスナの破棄を実装すること）
        DRCommunicationErrorHandlerUtils.dismissAllDialog(this);

        // The Wi-Fi dialog from getInstance is also closed when it still has a target and a live
        // dialog.
        Dcv001DialogFragment dialog = Dcv001DialogFragment.getInstance();
        if (dialog.getTargetFragment() != null && dialog .getDialog() != null) {
            dialog.onDismiss(dialog.getDialog());
        }
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * ダイアログ更新（継承クラスから呼出し用）
     *
     * @param dialogType ダイアログ種別
     * @param execute ダイアログの表示を行う場合はTrue
     * @return ダイアログ種別を更新した場合はTrue
     */
    public boolean updateDialog(final DialogType dialogType, boolean execute) {
        LogUtil.getInstance().writeLog("currentDialogType:" + currentDialogType + " dialogType:" + dialogType);

        boolean doDialog;
        // A request is accepted when its value is at least the current one. With LOADING (10)
        // current, MOVING (12) is accepted; with PASSWORD (13) current, LOADING (10) is refused.
        if (currentDialogType.getValue() <= dialogType.getValue()) {
            doDialog = true;
        } else {
            // When DISMISS_ALL is current, every request passes. When DISMISS_PROC is current, the
            // processing dialogs below 9 also pass, e.g. PROC_ALERT (1).
            if (currentDialogType == DialogType.DISMISS_ALL) {
                doDialog = true;
            } else if (currentDialogType == DialogType.DISMISS_PROC
                       && DialogType.DISMISS_PROC.getValue() > dialogType.getValue()) {
                doDialog = true;
            } else {
                doDialog = false;
            }
        }

        if (doDialog) {
            // Only the target changes; with execute false the screen stays as it is until the next
            // showDialog.
            this.dialogType = dialogType;
            if (execute) {
                this.showDialog();
            }
        }

        // The result tells whether the request was accepted, not whether anything was drawn.
        return doDialog;

    }

    public boolean updateAlertDialog(String title, String message, CallbackHandler okCallbacks, boolean execute) {
        return this.updateAlertDialog(title, message, okCallbacks, null, execute);
    }

    /**
     *　AlertDialog更新
     *
     * @param title タイトル文字列
     * @param message メッセージ文字列
     * @param okCallbacks ＯＫ処理ハンドラー
     * @param cancelCallbacks キャンセル処理ハンドラー
     * @param execute 表示フラグ
     *
     * @return 表示状態
     */
    public boolean updateAlertDialog(String title, String message, CallbackHandler okCallbacks, CallbackHandler cancelCallbacks, boolean execute) {
        // Processing dialogs are cleared first so that PROC_ALERT (1) can pass. With PROC_WAIT (0)
        // current, DISMISS_PROC (9) is accepted and becomes current, and PROC_ALERT is then
        // accepted under the DISMISS_PROC rule. With LOADING (10) current both requests are
        // refused and false is returned, though alertValue is still replaced.
        this.updateDialog(DialogType.DISMISS_PROC, true);
        this.alertValue = new AlertValueInfo(title, message, okCallbacks, cancelCallbacks);
        return this.updateDialog(DialogType.PROC_ALERT, execute);
    }

    /**
     *　処理中の待ちキャンセルありダイアログ更新
     *
     * @param okCallbacks ＯＫハンドラー
     * @param cancelCallbacks キャンセルハンドラー
     * @param execute 表示フラグ
     *
     * @return 表示状態
     */
    public boolean updateProcWaitCancelDialog(CallbackHandler okCallbacks, CallbackHandler cancelCallbacks,
                                              boolean execute) {
        this.updateDialog(DialogType.DISMISS_PROC, true);
        // Same two-step sequence as updateAlertDialog, with no title or message.
        this.alertValue = new AlertValueInfo(null, null, okCallbacks, cancelCallbacks);
        return this.updateDialog(DialogType.PROC_WAIT_CANCEL, execute);
    }

    public void updateDialogConnect(boolean execute) {
        LogUtil.getInstance().writeLog("START:");

        if (!this.getEnableWifiConnect()) {
            return;
        }

        // While a connect request is running, the target becomes LOADING unless LOADING is already
        // current.
        if (ConnectDRControl.getInstance().isConnectRequestTask()) {
            if (this.currentDialogType != DialogType.LOADING) {
                this.updateDialog(DialogType.LOADING, execute);
            }
        } else {
            ConnectStatus dispStatus = ConnectDRControl.getConnectStatus();

            switch (dispStatus) {
                case MAINTENANCE_MODE: {
                    // Maintenance mode dismisses only LOADING and the connection or password
                    // dialogs (values 10 to 13); processing dialogs below 10 stay.
                    if ((currentDialogType.getValue() >= DialogType.LOADING.getValue())
                            && (currentDialogType != DialogType.DISMISS_ALL)) {
                        // サービスの保守時は、ダイアログ破棄
                        // （高優先順位のダイアログ表示中でない場合）
                        this.updateDialog(DialogType.DISMISS_ALL, execute);
                    }
                    break;
                }
                case MOVING_MODE: {
                    // 車両状態：移動中
                    this.updateDialog(DialogType.MOVING, execute);
                    break;
                }
                case REBOOT_MODE: {
                    // 車両状態：再起動中
                    this.updateDialog(DialogType.REBOOT, execute);
                    break;
                }
                case WIFI_DIS_CONNECT: {
                    // WiFi未接続ダイアログ表示中でない場合、ダイアログを表示
                    this.updateDialog(DialogType.WIFI_CONNECT, execute);
                    break;
                }
                default: {
                    // ソケット未接続等の場合
                    if ((this instanceof Dcv017Activity)
                            || (this instanceof Dcv018Activity)) {
                        // ダイアログは表示しない
                    } else if ((this instanceof MainActivity)
                            && (currentDialogType == DialogType.DISMISS_ALL)) {
                        this.updateDialog(DialogType.SOCET_CONNECT, execute);
                    } else if ((this instanceof MainActivity)
                            && (((MainActivity) this).getRetrycount() <= MainActivity.getRetrycountMax())) {
                        // 自動接続のリトライ中はダイアログを表示しない
                    } else {
                        // ダイアログ表示中でない場合、ダイアログを表示
                        this.updateDialog(DialogType.SOCET_CONNECT, execute);
                    }
                    break;
                }
            }

        }

        LogUtil.getInstance().writeLog("END:");
    }
    
    /*========*
     * ダイアログ *
     *========*/
    private void showDialog() {
        LogUtil.getInstance().writeLog("START:");

        // While inactive nothing happens; onResume calls showDialog again.
        if (!this.isActive) return;
        LogUtil.getInstance().writeLog(String.format("currentDialogType:%s dialogType:%s", currentDialogType, dialogType));
        // When the target is already shown, the target is refreshed from the connection state
        // instead. The execute false passed there never calls back into showDialog, so there is no
        // recursion.
        if (this.currentDialogType == this.dialogType) {
            this.updateDialogConnect(false);
            return ;
        }
        // Everything is closed before the new dialog opens, so at most one managed dialog is up at
        // a time.
        this.dismissAllDialog();

        switch (this.dialogType) {
            case MOVING : {
                this.showDialogConfirmDriveConnect();
                break;
            }
            case REBOOT: {
                this.showDialogReBoot();
                break;
            }
            case WIFI_CONNECT: {
                this.showDialogConfirmConnectWiFi();
                break;
            }
            case PASSWORD: {
                this.showDialogConfirmPassword();
                break;
            }
            case SOCET_CONNECT: {
                this.showDialogDRConnect();
                break;
            }
            case LOADING: {
                //ローディング
                this.showLoadingDialog();
                break;
            }
            case PROC_ALERT: {
                //アラートダイアログ
                this.showProcAlertDialog(this.alertValue);
                break;
            }
            case PROC_WAIT: {
                //待ちダイアログ
                this.showProcWaitDialog();
                break;
            }
            case PROC_WAIT_CANCEL: {
                //待ちダイアログ
                this.showProcWaitCancelDialog(this.alertValue);
                break;
            }
            case PROC_SAVEING: {
                //保存中
                this.showProcSaveingDialog();
                break;
            }
            case DISMISS_PROC: {
                //ダイアログ処理破棄
                this.dismissAllDialog();
                this.currentDialogType = DialogType.DISMISS_PROC;
                break;
            }
            default: {
                //ダイアログ破棄
                this.dismissAllDialog();
                this.currentDialogType = DialogType.DISMISS_ALL;
                break;
            }
        }

        LogUtil.getInstance().writeLog("END:");
    }
    
    private void startDialogTimerTask() {
        if (!this.isActive) return;

        // Removing the pending task first keeps a single timer chain even if onResume runs twice.
        this.dialogHandler.removeCallbacks(this.onDialogTimerTask);
        this.dialogHandler.post(this.onDialogTimerTask);
    }

    private void stopDialogTimerTask() {
        this.dialogHandler.removeCallbacks(this.onDialogTimerTask);
    }

    /**
     * デバッグ用のファイルロード処理
     * </p>
     * debug用<br>
     */
    protected void debugFilesLoad() {
        // Does nothing unless the debug property is true.
        if (!SettingProperties.getInstance().getBoolean("application.mode.debug")) {
            return;
        }

        Globals appGlobal = ((Globals) this.getApplication());

        String dirPath = appGlobal.getExternalStorageDirectory();
        // The source directory is <external>/<debugdir>/input.
        String loadDirPath = dirPath
                + File.separatorChar
                + SettingProperties.getInstance().getString("save.external.storage.debugdir")
                + File.separatorChar
                + "input";
        File dir = new File(loadDirPath);
        File[] files = dir.listFiles();

        // listFiles gives null when the directory is missing or unreadable; nothing is copied
        // then.
        if (files == null) {
            return;
        }

        for (File file : files) {
            String fileName = file.getName().toLowerCase(Locale.US);
            // Only names that match the drive report prefix and suffix, compared in lower case,
            // are copied into the app files directory, and copy failures are ignored.
            if (!fileName.startsWith(DrivingReportUtils.PTN_DR_FILE_NAME_START_WITH)
                    || !fileName.endsWith(DrivingReportUtils.PTN_DR_FILE_NAME_SUFFIX)) {
                continue;
            }

            try {
                CardFileIoUtils.copy(file, new File(this.getAppFilesDirPath(), file.getName()));
            } catch (IOException ex) {
                //ログ出力なし
            }
        }
    }

    /**
     * デバッグ用のファイル保存処理
     * </p>
     * debug用<br>
     */
    protected void debugFilesOutput() {
        if (!SettingProperties.getInstance().getBoolean("application.mode.debug")) {
            return;
        }

        Globals appGlobal = ((Globals) this.getApplication());

        String dirPath = appGlobal.getExternalStorageDirectory();
        // Entries of the cache directory go to <external>/<debugdir>/output/cache, then entries of
        // the files directory go to output/files. Each failed copy is logged and the remaining
        // entries are still copied.
        String cacheDirPath = dirPath
                + File.separatorChar
                + SettingProperties.getInstance().getString("save.external.storage.debugdir")
                + File.separatorChar
                + "output"
                + File.separatorChar
                + "cache";
        File cacheDir = new File(cacheDirPath);

        File appRootDir = new File(this.getAppRootPath());
        for (String name : appRootDir.list()) {
            try {
                CardFileIoUtils.copy(new File(appRootDir, name), new File(cacheDir, name));
            } catch (IOException ex) {
                LogUtil.getInstance().writeLog(ex);
            }
        }

        dirPath = appGlobal.getExternalStorageDirectory();
        cacheDirPath = dirPath
                + File.separatorChar
                + SettingProperties.getInstance().getString("save.external.storage.debugdir")
                + File.separatorChar
                + "output"
                + File.separatorChar
                + "files";
        cacheDir = new File(cacheDirPath);

        File appFilesDir = new File(this.getAppFilesDirPath());
        for (String name : appFilesDir.list()) {
            try {
                CardFileIoUtils.copy(new File(appFilesDir, name), new File(cacheDir, name));
            } catch (IOException ex) {
                LogUtil.getInstance().writeLog(ex);
            }
        }
    }

    /**
     * Hooks that subclasses may override; the defaults do nothing.
     */
    protected void startKeepAlive() {
    }

    protected void stopKeepAlive() {
    }
    protected final void setCallBackKeepAlive() {
    }

    /**
     * Called by onOptionsItemSelected for every item; empty by default.
     */
    protected void onOptionsItemSelectedEx(MenuItem item){};
}
