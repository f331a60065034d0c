/*
 * Drives the family-notice screen: it obtains the accounts permission, checks Google Play Services
 * and runs Gmail OAuth2 authorization, then sends the notice mail when the recorder reports the
 * matching event. The path runs from onResume through verifyGooglePlayService to doOAuth2.
 * Authorization results come back through OnAuthorized, OnAuthorizeError or
 * OnRequireRequestAuthorization, and any launched authorization screen returns through
 * onActivityResult to doOAuth2 again. Two flags carry state between these steps, because every
 * permission prompt, dialog or launched screen fires onResume again. Every outcome is reported to
 * the hosted Dcv018Fragment. A disconnection, or a Wi-Fi or socket connect dialog, resets the app
 * mode and closes the screen.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.core.content.PermissionChecker;

import java.io.IOException;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.display.GmailActivity;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv018Fragment;
import jp.co.belnonex.ten.drecviewer.display.service.asynctask.IOAuthAuthorizationListener;
import jp.co.belnonex.ten.drecviewer.display.service.asynctask.ISendMailListener;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_NOTICE_DATA;

public class Dcv018Activity extends GmailActivity implements IOAuthAuthorizationListener {

    /**
     * Stays true until the permission step has been handled once. It is cleared when onResume
     * finds the permission already held, when the permission result arrives, or when authorization
     * is denied. After that, onResume only re-checks whether the permission is still granted
     * instead of running the first-time check.
     */
    private boolean isCheckPermission = true;
    /**
     * Cleared whenever a Play Services check or its result handling begins. The onResume that
     * follows a returning dialog or screen then skips a second check and only re-arms the flag.
     * The cancel listener sets it back to true, so the next resume checks again.
     */
    private boolean isCheckGooglePlayService = true;
    private Dcv018Fragment fragmentDcv018 = null;

    @Override
    protected void initialize() {
        // The cast holds because createFragment always builds a Dcv018Fragment.
        fragmentDcv018 = (Dcv018Fragment) getFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 戻るボタン処理の初期化
        super.initBackProcess();
        if(isCheckPermission) {
            // ACCOUNT権限チェック
            if(verifyGetAccountPermissions(this)) {
                isCheckPermission = false;
                verifyGooglePlayService();
            }
        }else{
            // ACCOUNT権限が無効な場合
            if(!checkGetAccountPermissions(this)) {
                // ファミリ通知不可通知
                fragmentDcv018.onCannotSentFamilyNotice(getString(R.string.dcv016_get_account_permission_denied), true);
            }else{
                // ACCOUNT権限が有効になった場合
                // Google Play Service 有効/無効チェック
                if(isCheckGooglePlayService) {
                    // Reached when the permission is still held and no check is in flight, so the
                    // Play Services check is restarted.
                    verifyGooglePlayService();
                }else{
                    // A check was started just before this resume, so none is started now; the
                    // flag is re-armed for the next resume.
                    isCheckGooglePlayService = true;
                }
            }
        }
    }

    @Override
    protected AbstractFragment createFragment() {
        return new Dcv018Fragment();
    }

    @Override
    protected void onOptionsItemSelectedEx(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
        }
    }

    /**
     * 戻るキーの動作を無効化
     * @param event
     * @return true
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Back key-down is consumed, so Back cannot leave this screen; every other key
        // event goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //disable the action
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onRecieveEventNotice(Object returnData) {
        EVENT_NOTICE_DATA eventData = (EVENT_NOTICE_DATA)returnData;
        // Only a notice whose bType1 is 0x0010 and whose bType2 is 0x0001 starts sending; other
        // notices are ignored.
        if(eventData.bType1 == 0x0010 && eventData.bType2 == 0x0001) {
            // ファミリー通知を送信開始
            sendFamilyNotice();
        }
    }

    /**
     * ファミリー通知を送る
     */
    public void sendFamilyNotice() {
        LogUtil.getInstance().writeLog("START:");
        AppSettingDao appSettingDao = new AppSettingDao(this);
        AppSettingEntity appSettingEntity = appSettingDao.select();
        // Without a stored settings row nothing is sent.
        if(appSettingEntity == null) {
            return;
        }

        boolean isFamilyNotice = appSettingEntity.getFamilyNotice();
        String familyNoticeSmsTelNo = appSettingEntity.getFamilyNoticeSmsTelNo();
        // Sending needs three things: family notice enabled, a non-empty destination, and the
        // fragment not locked against sending.
        if(isFamilyNotice && !familyNoticeSmsTelNo.isEmpty() && !fragmentDcv018.getIsLockSentFamilyNotice()) {
            // ファミリ通知の設定が「有効」で、通知先が設定されている場合

            // アプリ設定から、通知の本文を読み込む
            String message = appSettingEntity.getFamilyNoticeMessage();
            // The stored SMS number field is used as the mail recipient. Only completion counts as
            // success. An authorization request at this point is not launched; it is reported to
            // the fragment as a failure, like an error.
            doSendGMail(getGoogleAccountCredentialName(), familyNoticeSmsTelNo, getString(R.string.dcv016_mail_subject), message, new ISendMailListener() {
                @Override
                public void OnSendMailCompleted() {
                    fragmentDcv018.onSentFamilyNotice(true);
                }
                @Override
                public void OnRequireRequestAuthorization(Intent intent) {
                    fragmentDcv018.onSentFamilyNotice(false);
                }
                @Override
                public void OnSendMailError(Exception e) {
                    fragmentDcv018.onSentFamilyNotice(false);
                }
            });
        }
    }

    @Override
    public void onResponseConnect(ConnectDRControl.ReturnConnectStatus rtn, ConnectDRControl.ConnectStatus state) {
        // 切断時
        if(state == ConnectDRControl.ConnectStatus.DR_DIS_CONNECT || state == ConnectDRControl.ConnectStatus.WIFI_DIS_CONNECT){
            // On recorder or Wi-Fi disconnection the mode becomes NONE and the screen closes
            // without the base handling; other states are delegated.
            Globals global = (Globals) getApplication();
            global.setMode(Globals.AppMode.NONE);
            finish();
        } else {
            super.onResponseConnect(rtn, state);
        }
    }
    
    @Override
    public boolean updateDialog(AbstractActivity.DialogType dialogType, boolean isOnUiThread) {
        // Wi-Fi and socket connect dialogs close this screen and return false; every other dialog
        // type is delegated.
        switch (dialogType) {
        case WIFI_CONNECT:
        case SOCET_CONNECT:
            Globals global = (Globals) getApplication();
            global.setMode(Globals.AppMode.NONE);
            finish();
            break;
            
        default:
             return super.updateDialog(dialogType, isOnUiThread);
        }
        return false;
    }
    
    /**
     * Returns true only if every listed permission is currently granted; an empty array yields
     * true.
     */
    private boolean isGrantedPermissions(String[] permissions) {
        for(String p : permissions) {
            if(PermissionChecker.checkSelfPermission(this, p) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * パーミッション取得結果
     * @param requestCode リクエストコード
     * @param permissions パーミッション配列
     * @param grantResults 許可結果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_GET_ACCOUNTS:
                // Cleared first so the onResume that follows the prompt checks the grant state
                // instead of repeating the first-time request.
                isCheckPermission = false;
                // Checks the live grant state of the permissions rather than reading grantResults.
                if(isGrantedPermissions(permissions)) {
                    verifyGooglePlayService();
                }else{// 権限を許可しなかった場合（Never ask againも含む）
                    // ファミリ通知不可通知
                    fragmentDcv018.onCannotSentFamilyNotice(getString(R.string.dcv016_get_account_permission_denied), true);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void verifyGooglePlayService() {
        // Google Play Service 有効/無効チェック
        int playServiceStatus = getGooglePlayServicesAvailableCode();
        // Cleared before either branch, so the resume caused by the resolution dialog or the
        // authorization screen does not start a second check.
        isCheckGooglePlayService = false;
        if(isGooglePlayServicesAvailable(playServiceStatus)) {
            // Google Play利用可能な場合
            doOAuth2(getGoogleAccountCredentialName(), this);
        }else{
            // Cancelling the error dialog re-arms the check for the next resume and reports that
            // Play Services is unavailable.
            showGooglePlayServicesAvailabilityErrorDialog(playServiceStatus, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCheckGooglePlayService = true;
                    // ファミリ通知不可通知
                    fragmentDcv018.onCannotSentFamilyNotice(getString(R.string.dcv016_google_play_service_unavailable), true);
                }
            });
        }
    }

    /**
     * 他画面からの結果受信
     * Google Play Service 有効化・Gmail 認可の結果を処理する
     * @param requestCode リクエストコード
     * @param resultCode 結果コード
     * @param data intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                isCheckGooglePlayService = false;
                if(checkGooglePlayServices()) {
                    // 3秒Wait
                    try {
                        // Blocks the calling thread for 3000 ms before authorization starts; an
                        // interrupt only ends the wait early.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                    }

                    doOAuth2(getGoogleAccountCredentialName(), this);
                }else{
                    // ファミリ通知不可通知
                    fragmentDcv018.onCannotSentFamilyNotice(getString(R.string.dcv016_google_play_service_unavailable), true);
                }
                break;
            case REQUEST_AUTHORIZATION:
                isCheckGooglePlayService = false;
                // RESULT_OK repeats doOAuth2, which can now complete. Any other result ends the
                // flow with the denial message and stops permission re-checks.
                if(resultCode == RESULT_OK) {
                    doOAuth2(getGoogleAccountCredentialName(), this);
                }else{
                    isCheckPermission = false;
                    // ファミリ通知不可通知
                    fragmentDcv018.onCannotSentFamilyNotice(getString(R.string.dcv016_oauth2_denied), true);
                }
                break;
        }
    }

    /**
     * 認証完了通知
     * @param accessToken
     */
    @Override
    public void OnAuthorized(String accessToken) {
        // The access token is not kept here; the fragment is only told that sending is possible.
        fragmentDcv018.onCanSentFamilyNotice();
    }

    /**
     * 認証エラー通知
     * @param e 例外
     */
    @Override
    public void OnAuthorizeError(Exception e) {
        // ファミリ通知不可通知
        fragmentDcv018.onCannotSentFamilyNotice(getString(R.string.dcv016_oauth2_failed), !(e instanceof IOException));
    }

    /**
     * 認可リクエスト要求通知
     * @param intent 認可要求Intent
     */
    @Override
    public void OnRequireRequestAuthorization(Intent intent) {
        // The result of this screen comes back to onActivityResult under REQUEST_AUTHORIZATION.
        startActivityForResult(intent, REQUEST_AUTHORIZATION);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dcv018;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv_none;
    }
}
