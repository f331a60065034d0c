/*
 * Runs the top screen that prepares the app and connects to the recorder. On the first initialize
 * it clears the app root directory and the movie-info table and resets the app mode. On resume it
 * requires permissions, loads or creates the stored settings, and routes by app state. That
 * routing can finish the app, relaunch it as a task base, run a delayed restart, open the license
 * or how-to screen, or start connecting. Connection responses are retried on NG_UNKNOWN using the
 * shared retrycount. On success the list screen opens, or for product class 2 with family notice
 * enabled, the setting file is fetched first. onResponse and getSettingFile then choose between
 * the list screen and Dcv017.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.common.wifi.beans.SettingFileInfo;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv012ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.fragments.MainFragment;
import jp.co.belnonex.ten.drecviewer.display.utils.Const;
import jp.co.belnonex.ten.drecviewer.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;
import jp.co.belnonex.ten.drecviewer.display.utils.SetinfDatUtils;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueFileInfo;
import jp.co.belnonex.ten.driversupport.API.returndata.SETTING_FILE_DATA;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;

/**
 * トップ画面<br>
 *
 */
public final class MainActivity extends AbstractActivity {

    /** リトライ最大回数 */
    private static final int RETRYCOUNT_MAX = 19;

    /** 初期化時待ち時間 */
    private static final int WAIT_INITIALIZE_TIMER = 13500;

    /** 初期化済みフラグ */
    private boolean initialized = false;

    /** アプリ設定DAO */
    private AppSettingDao dao = null;

    /** リトライ回数 */
    private int retrycount = 0;

    @Override
    protected void initialize() {

        // Keeps the cleanup and setup below to a single run per activity instance.
        if (!initialized) {
            // フォントを設定する
            DisplayUtils.setDefaultFont(this);
            // デバッグファイル出力
            debugFilesOutput();

            // アプリルート配下を削除
            File rootdir = new File(getAppRootPath());
            // listFiles returns null when the path is not a readable directory, which skips the
            // cleanup. Only one level is cleared: each child directory's entries go before the
            // directory itself, because File.delete removes only empty directories.
            File[] files = rootdir.listFiles();
            if (files != null) {
                for (File f : files) {
                    // ディレクトリだったら、中を空にする
                    if (f.isDirectory()) {
                        File[] fs = f.listFiles();
                        for (File fss : fs) {
                            fss.delete();
                        }
                    }
                    // ファイルもしくはディレクトリ削除
                    f.delete();
                }
            }

            // 動画情報テーブルを削除
            new MovieInfoDao(MainActivity.this).delete(null, null);
            // デバッグファイル読み込み
            debugFilesLoad();

            // Starts from mode NONE; later connection responses set the mode used for routing.
            Globals global = (Globals) getApplication();
            global.setMode(Globals.AppMode.NONE);

            // onResume and onResponseConnect dereference dao, so it has to be set before they run;
            // onDestroy sets it back to null.
            dao = new AppSettingDao(this);
            initialized = true;
        }
    }

    @Override
    protected AbstractFragment createFragment() {
        return MainFragment.getInstance();
    }

    public int getRetrycount() {
        return retrycount;
    }

    @Override
    protected void onResume() {
        //接続を一旦不許可にする
        setEnableWifiConnect(false);

        // Connecting is disabled before the base resume runs. It is re-enabled only on the paths
        // below that actually start or resume connecting.
        super.onResume();

        // 位置情報の権限確認
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P &&
                !verifyPermissions(this,Manifest.permission.ACCESS_FINE_LOCATION)){
            // Android 10 and later also need fine location. A missing permission ends this resume
            // with connecting still disabled, and a later resume checks again.
            return;
        }

        // ストレージ書き込みの権限確認
        if (!verifyPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return;
        }

        Resources resources = super.getResources();
        Globals global = (Globals) getApplication();

        AppSettingEntity entity = dao.select();
        // On first run a settings row is built from resource defaults and inserted. The timezone
        // and DST are applied to DateTimeBuilder only when a stored row exists.
        if (entity == null) {
            entity = new AppSettingEntity();
            entity.setPassword(resources.getString(R.string.default_password));
            entity.setSpeedUnit(resources.getInteger(R.integer.default_speed_unit));
            // The default request-list time is stored as a resource string and parsed as a long.
            entity.setRequestListDatetime(Long.parseLong(resources.getString(R.string.default_req_list_datetime)));
            entity.setTimezone(resources.getString(R.string.default_timezone));
            entity.setUseDST(false);
            entity.setUndispHowTo(false);
            entity.setUndispLicense(true);
            entity.setFamilyNotice(false);
            entity.setFamilyNoticeSmsTelNo("");
            entity.setFamilyNoticeMessage(resources.getString(R.string.dcv016_default_message));
            dao.insert(entity);
        } else {
            // TimeZone.getTimeZone falls back to GMT for an unrecognized ID.
            TimeZone timeZone = TimeZone.getTimeZone(entity.getTimezone());
            DateTimeBuilder.getInstance().setTimeZone(timeZone);
            DateTimeBuilder.getInstance().setDst(entity.getUseDST());
        }

        boolean undispHowTo = entity.getUndispHowTo();
        boolean undispLicense = entity.getUndispLicense();
        global.setPassword(entity.getPassword());

        // アプリ状態取得
        if (global.getStat() == Globals.AppStat.FINISH) {
            // 完了
            finishApp();
        } else {
            // 完了していない場合
            if (!isTaskBaseActivity()) {
                // Main画面がタスクのベースでない場合

                // アプリ終了
                finishApp();
                // タスクに登録して、タスクから起動し直す
                String className = this.getClass().getName();
                // The app is first closed with finishApp, then launched again from a launcher
                // intent for this class. NEW_TASK together with MULTIPLE_TASK creates a fresh
                // task, so this screen becomes its base.
                String packageName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(packageName, className);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
                
            } else if (global.getStat() == Globals.AppStat.RESTART) {
                // 再起動中
                DRCommunicationErrorHandlerUtils.showRestartDialog(this);

                // Restart path. The restart dialog is shown and the recorder is disconnected at
                // once. After WAIT_INITIALIZE_TIMER (13500 ms), a handler on this thread's looper
                // dismisses the dialogs, re-enables connecting and updates the connect dialog.
                Handler initializeHandler = new Handler(Looper.myLooper());
                initializeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DRCommunicationErrorHandlerUtils.dismissAllDialog(MainActivity.this);
                        setEnableWifiConnect(true);
                        updateDialogConnect(true);
                    }
                }, WAIT_INITIALIZE_TIMER);

                // DR切断
                ConnectDRControl.getInstance().requestDisConnect();

            } else if (!undispLicense) {
                // ライセンス画面を表示していない
                moveActivity(Dcv013Activity.class, null, getFragment().getFragmentId());
                // Returning here skips initBackProcess, since the license screen takes over.
                return;
            } else {
 
                // 説明画面の結果取得
                Dcv012ExtraValue result = getFragment().getResultData("EXTRA_VALUE_Dcv012Fragment", Dcv012ExtraValue.class);
               
                // A result from the how-to screen is consumed once (removeResultData), and its
                // checkbox is both saved and used. Without one, the stored flag decides. For
                // example, on first run the stored flag is false, so Dcv012 opens. When it comes
                // back with the box checked, true is saved and connecting starts.
                Boolean isChecked = false;
                getFragment().removeResultData();
                if (result != null) {
                    isChecked = result.isChecked();
                    // チェック状態を反映
                    dao.updateDispHowTo(isChecked);
                } else {
                    // チェック状態を設定
                    isChecked = undispHowTo;
                }

                // 説明画面表示チェック確認
                if(!isChecked) {
                    // 説明画面を実行していない
                    moveActivity(Dcv012Activity.class, null, getFragment().getFragmentId());
                    return;
                }else {
                    //接続許可モードにする
                    setEnableWifiConnect(true);
                    startConnect(true);
                }
            }
        }
        // 戻るボタン処理の初期化
        super.initBackProcess();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop keep-alive, disconnect the recorder, drop the DAO, then write the
        // debug files.
        super.onDestroy();
        // キープアライブ停止
        super.stopKeepAlive();
        // DR切断
        ConnectDRControl.getInstance().requestDisConnect();
        dao = null;
        // ログ退避
        debugFilesOutput();
    }
    
    @Override
    public final void startKeepAlive() {
        // Marked final so subclasses cannot override it; it only calls the base implementation.
        super.startKeepAlive();
    }


    @Override
    public void onResponseConnect(ConnectDRControl.ReturnConnectStatus rtn, ConnectDRControl.ConnectStatus state) {

        LogUtil.getInstance().writeLog("START:");

        //非アクティブ時は処理しない
        if(!isActive){
            return;
        }

        boolean isRetry = false;
        switch (rtn) {

        // While retrycount is below RETRYCOUNT_MAX (19), each NG_UNKNOWN response reconnects and
        // increments the count; from 0 that allows 19 retries. At 19 the count only increments,
        // here to 20, and the error reaches the base handling. Wi-Fi disconnection neither retries
        // nor counts.
        case NG_UNKNOWN:
            if (state != ConnectDRControl.ConnectStatus.WIFI_DIS_CONNECT) {
                
                if (retrycount < RETRYCOUNT_MAX) {
                    // リトライ
                    isRetry = true;
                } else {
                    // リトライカウンタカウントアップ
                    retrycount++;
                }
            }
            break;

        default:
            // リトライカウンタクリア
            retrycount = 0;
            // Any result other than NG_UNKNOWN resets the count; in USUALLY_MODE all dialogs are
            // dismissed as well.
            if (state == ConnectDRControl.ConnectStatus.USUALLY_MODE){
                updateDialog(DialogType.DISMISS_ALL, true);
            }
            break;
        }

        // リトライ
        if (isRetry) {
            retrycount++;
            startConnect(true);
        } else {
            // The base handler sees every non-retried response; navigation below happens only on
            // OK.
            super.onResponseConnect(rtn, state);

            // レスポンス結果
            if (rtn == ConnectDRControl.ReturnConnectStatus.OK) {
                Globals global = (Globals) getApplication();
                
                // Already in playback-report mode: only the list screen opens, with no mode change
                // and no new connect request.
                if(global.getMode() == Globals.AppMode.PLAYBACK_REPORT_MODE) {
                    moveActivity(Dcv000Activity.class);
                }else {
                    // 製品種別による分岐
                    switch(DenbunData.productClass) {
                        case 2:
                            // Product class 2 goes through the setting file only when family
                            // notice is enabled in the stored settings.
                            AppSettingEntity appSettingEntity = dao.select();
                            
                            // ファミリー通知設定
                            if (appSettingEntity.getFamilyNotice()) {
                                requestSettingFile();
                            } else {
                                global.setMode(Globals.AppMode.PLAYBACK_REPORT_MODE);
                                moveActivity(Dcv000Activity.class);
                                // The list screen opens first, then a connect request is made with
                                // false, the same as in the default case below.
                                startConnect(false);
                            }
                            break;
                        default:
                            // 録画映像一覧表示へ
                            global.setMode(Globals.AppMode.PLAYBACK_REPORT_MODE);
                            moveActivity(Dcv000Activity.class);
                            // Already in maintenance mode (always so in debug mode), a request
                            // would answer OK at once into this method and open the list twice.
                            if (state != ConnectDRControl.ConnectStatus.MAINTENANCE_MODE) {
                                startConnect(false);
                            }
                            break;
                    }
                }
            }
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 設定情報の取得依頼
     */
    public void requestSettingFile() {

        // Shows a progress dialog for the whole request. An immediate non-OK status raises an
        // alert offering retry (which re-runs this method) or finishing the app. An accepted
        // request answers later through onResponse.
        updateDialog(DialogType.PROC_WAIT, true);

        DRCommunicationErrorHandlerUtils.CallbackHandler retryHandle = new DRCommunicationErrorHandlerUtils.CallbackHandler() {
            @Override
            public void onContinue() {
                updateDialog(DialogType.DISMISS_PROC, true);
                requestSettingFile();
            }
        };

        DRCommunicationErrorHandlerUtils.CallbackHandler finishHandle = new DRCommunicationErrorHandlerUtils.CallbackHandler() {
            @Override
            public void onContinue() {
                updateDialog(DialogType.DISMISS_PROC, true);
                finishApp();
            }
        };

        ConnectDRControl dr = ConnectDRControl.getInstance();

        File rootPath = new File(getAppRootPath());
        if (dr.requestGetSettingInfo(FileUtil.FileType.SET_INF, rootPath) != ConnectDRControl.ReturnStatus.OK) {

            updateAlertDialog(null, getString(R.string.main_msg_fail_read_setting_info),
                    retryHandle, finishHandle, true);
        }
    }

    @Override
    public void onResponse(ConnectDRControl.RequestType request, boolean isSuccess, String msg, Object result) {

        LogUtil.getInstance().writeLog("START:");

        if (!isActive) {
            return;
        }

        // Only GET_SETTING_INFO responses are handled; other request types are ignored here.
        if (request == ConnectDRControl.RequestType.GET_SETTING_INFO) {
            if(isSuccess) {
                SETTING_FILE_DATA resultData = (SETTING_FILE_DATA) result;
                SettingFileInfo settingFileInfo = new SettingFileInfo();
                // Wraps the downloaded file path, with a receive result of 0, in the form
                // SetinfDatUtils.load reads.
                settingFileInfo.setRecieveResult(0);
                settingFileInfo.setSaveFileFullPath(resultData.strFilePath);
                getSettingFile(settingFileInfo);
            }else {
                LogUtil.getInstance().writeLog("result NG");

                // Same retry and finish choices as in requestSettingFile, but this alert carries
                // the connect-error title.
                DRCommunicationErrorHandlerUtils.CallbackHandler retryHandle = new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                    @Override
                    public void onContinue() {
                        updateDialog(DialogType.DISMISS_PROC, true);
                        requestSettingFile();
                    }
                };

                DRCommunicationErrorHandlerUtils.CallbackHandler finishHandle = new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                    @Override
                    public void onContinue() {
                        updateDialog(DialogType.DISMISS_PROC, true);
                        finishApp();
                    }
                };

                updateAlertDialog(getString(R.string.str_ng_title_connect_error),
                        getString(R.string.main_msg_fail_read_setting_info), retryHandle,
                        finishHandle, true);
            }
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 設定情報取得
     * @param settingFileInfo 設定ファイル情報
     */
    private void getSettingFile(SettingFileInfo settingFileInfo) {

        LogUtil.getInstance().writeLog("START:");

        Globals global = (Globals) getApplication();

        // setinf.datの読み込み実施
        SetinfDatUtils.SetinfDat loadResultData = null;
        // A null load result means the file could not be read; the user can only finish the app.
        loadResultData = SetinfDatUtils.load(settingFileInfo);
        if (loadResultData != null) {
            try {
                SettingValueFileInfo fileInfo = loadResultData.createSettingValueFileInfo();
                // The file-info bytes must match one of the two known types. ALLINONE opens the
                // list screen and starts connecting; the other type opens Dcv017.
                if (isCheckFileInfo(fileInfo)) {
                    byte[] allInOneType = Const.TARGET_FILE_INFO_ALLINONE.getByteParam(2);
                    if (Arrays.equals(fileInfo.getFileInfo(), allInOneType)) {
                        // 録画映像一覧表示へ
                        global.setMode(Globals.AppMode.PLAYBACK_REPORT_MODE);
                        moveActivity(Dcv000Activity.class);
                        startConnect(false);
                    } else {
                        // Dcv017画面へ
                        moveActivity(Dcv017Activity.class);
                    }
                } else {
                    // An unknown type ends the progress dialog, and the alert offers only
                    // finishing the app.
                    updateDialog(DialogType.DISMISS_PROC, true);

                    DRCommunicationErrorHandlerUtils.CallbackHandler finishHandle = new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                        @Override
                        public void onContinue() {
                            finishApp();
                        }
                    };

                    updateAlertDialog(null, getString(R.string.dcv008_msg_fail_read_setting_info), finishHandle, true);
                }
            } catch (Exception e) {
                // Any exception while reading values is logged and the progress dialog closed,
                // with no navigation afterwards.
                Log.w(this.getClass().getSimpleName(), e.getMessage());
                updateDialog(DialogType.DISMISS_PROC, true);
            }

        } else {
            updateDialog(DialogType.DISMISS_PROC, true);

            DRCommunicationErrorHandlerUtils.CallbackHandler finishHandle = new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                @Override
                public void onContinue() {
                    updateDialog(DialogType.DISMISS_PROC, true);
                    finishApp();
                }
            };

            updateAlertDialog(null, getString(R.string.main_msg_fail_read_setting_info), finishHandle, true);
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * ファイル情報比較
     * @param fileInfo 対象ファイル情報
     * @return ALLINONE or SEPARATE
     */
    private boolean isCheckFileInfo(SettingValueFileInfo fileInfo) {
        // Both byte arrays come from the same getByteParam(2) call used in getSettingFile, and
        // Arrays.equals compares their contents.
        byte[] allInOneType = Const.TARGET_FILE_INFO_ALLINONE.getByteParam(2);
        byte[] separateType = Const.TARGET_FILE_INFO_SEPARATE.getByteParam(2);
        return Arrays.equals(fileInfo.getFileInfo(), allInOneType) ||Arrays.equals(fileInfo.getFileInfo(), separateType);
    }

    /**
     * finish処理
     */
    private void finishApp() {

        // finishAffinity closes this activity and those below it in the task. Resetting the stat
        // to CONTINUE keeps the next resume from treating the app as finished.
        Globals global = (Globals) getApplication();

        // タスク内のアクティビティを終了
        ActivityCompat.finishAffinity(this);
        global.setMode(Globals.AppMode.NONE);
        global.setStat(Globals.AppStat.CONTINUE);
    }

    /**
     * ベースアクティビティの判定
     * @return ベースアクティビティであればtrue<br>
     */
    private boolean isTaskBaseActivity() {

        // Takes the most recent running task and compares only the package of its base activity
        // with this app's package, not the class.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = list.get(0);
        ComponentName baseActivity = taskInfo.baseActivity;

        return getPackageName().equals(baseActivity.getPackageName());
    }

    /**
     * リトライ最大回数getter
     * @return リトライ最大回数
     */
    public static final int getRetrycountMax() {
        // Exposes the 19-retry limit used by onResponseConnect.
        return MainActivity.RETRYCOUNT_MAX;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv_none;
    }
}
