/*
 * Base activity holding the steps for sending mail through the Gmail API: checking the
 * GET_ACCOUNTS permission and Google Play services, letting the user pick an account, authorizing
 * it with OAuth2Task, and sending with SendGMailTask. One GoogleAccountCredential, limited to the
 * Gmail send scope, is created lazily and shared by the chooser, the authorization task and the
 * send task. Permission, Play services and chooser requests finish asynchronously and come back to
 * the activity's result callbacks under the request codes declared at the end of the class. The
 * chosen account name is stored and read through AppSettingDao so it can be reused later.
 */
package jp.co.belnonex.ten.drecviewer.common.display;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import jp.co.belnonex.ten.drecviewer.display.service.asynctask.IOAuthAuthorizationListener;
import jp.co.belnonex.ten.drecviewer.display.service.asynctask.ISendMailListener;
import jp.co.belnonex.ten.drecviewer.display.service.asynctask.OAuth2Task;
import jp.co.belnonex.ten.drecviewer.display.service.asynctask.SendGMailTask;

public abstract class GmailActivity extends AbstractActivity {
    /**
     * Created on first use by getGmailSendCredential; the account that getGmailService sets on it
     * stays selected for every later caller.
     */
    private GoogleAccountCredential credential = null;


    /**
     * Only delegates; Android calls this two-argument overload only for activities whose
     * persistableMode keeps state across reboots, so normal creation goes through
     * onCreate(Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }


    /**
     * Google LLCのAccount取得の権限がある事を確認する
     */
    protected final boolean checkGetAccountPermissions(Activity activity) {
        // Below API 21 no check is made and the permission is reported as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        int accounts = ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS);
        return accounts == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Google LLCのAccount取得の権限がある事を確認し、ない場合は権限を要求する
     */
    protected final boolean verifyGetAccountPermissions(Activity activity) {
        if (checkGetAccountPermissions(activity)) {
            return true;
        }

        // The request is asynchronous: false tells the caller to wait for
        // onRequestPermissionsResult with REQUEST_PERMISSION_GET_ACCOUNTS before continuing.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_PERMISSION_GET_ACCOUNTS);
        return false;
    }


    /**
     * Google API Service is available
     */
    protected final boolean checkGooglePlayServices() {
        // Example: a code of SUCCESS gives true; any other code gives false, and that same code
        // can be passed to showGooglePlayServicesAvailabilityErrorDialog.
        int code = getGooglePlayServicesAvailableCode();
        return isGooglePlayServicesAvailable(code);
    }


    /**
     * Google API Service is available
     */
    protected final int getGooglePlayServicesAvailableCode() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        return apiAvailability.isGooglePlayServicesAvailable(this);
    }


    /**
     * Google API Service is available
     */
    protected final boolean isGooglePlayServicesAvailable(int code) {
        // Returns true only when the services are available. Every other code goes to the error
        // dialog below.
        return code == ConnectionResult.SUCCESS;
    }


    /**
     * Google API Serviceエラー表示
     *
     * @param code           エラーコード
     * @param cancelListener キャンセル時のリスナー
     */
    protected final void showGooglePlayServicesAvailabilityErrorDialog(int code, DialogInterface.OnCancelListener cancelListener) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // getErrorDialog returns null for codes that have no user resolution; those go straight
        // to cancelListener, as if the dialog had been cancelled.
        Dialog dialog = apiAvailability.getErrorDialog(this,
                code,
                REQUEST_GOOGLE_PLAY_SERVICES,
                cancelListener);
        if (dialog == null) {
            cancelListener.onCancel(null);
            return;
        }
        // If the user acts on the dialog, the outcome arrives in onActivityResult under
        // REQUEST_GOOGLE_PLAY_SERVICES.
        dialog.show();
    }


    /**
     * 認証された資格情報を取得する
     *
     * @return 認証された資格情報
     */
    protected final GoogleAccountCredential getGmailSendCredential() {
        // Lazy creation keeps a single credential per activity instance, so the account selected
        // on it is shared across chooser, authorization and sending.
        if (credential == null) {

            List<String> scopes = Collections.singletonList(GmailScopes.GMAIL_SEND);

            // Initialize credentials and service object.
            credential = GoogleAccountCredential
                    .usingOAuth2(getApplicationContext(), scopes);
        }
        return credential;
    }


    /**
     * AccountChooserを表示する
     */
    public final void showAccountChooser() {
        // The picked account returns in onActivityResult under REQUEST_ACCOUNT_CHOOSER.
        Intent chooseAccountIntent = getGmailSendCredential().newChooseAccountIntent();
        startActivityForResult(chooseAccountIntent, REQUEST_ACCOUNT_CHOOSER);
    }


    /**
     * OAuth2認証タスクを実行する
     *
     * @param accountName 選択されたaccount名
     * @param listener    認証された資格情報を取得した後のコールバック
     */
    public final void doOAuth2(String accountName, final IOAuthAuthorizationListener listener) {
        // Only onCancelled does anything: a cancelled task is reported to the listener as an
        // authorization error carrying an IOException, so callers handle cancellation and failure
        // in one place.
        OAuth2Task oauth2Task = new OAuth2Task(accountName, getGmailSendCredential(), listener, new IAsyncTaskCallback<Void, Void, Void>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Void... values) {
            }

            @Override
            public void onPostExecute(Void result) {
            }

            @Override
            public void onCancelled() {
                listener.OnAuthorizeError(new IOException("onCanceled."));
            }
        });
        oauth2Task.execute();
    }


    /**
     * Gmail API client service.
     */
    private Gmail getGmailService(String accountName) {
        GoogleAccountCredential credential = getGmailSendCredential();
        // This mutates the shared credential, so the account chosen here also applies to any later
        // authorization or send on this activity.
        credential.setSelectedAccountName(accountName);

        // Builds a new client on each call, with its own HTTP transport, and names the application
        // after the app_name string resource.
        Gmail.Builder builder = new Gmail.Builder(new NetHttpTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName(getString(R.string.app_name));
        // The Gmail API's address from setting.properties where one is given, else the client's default.
        String rootUrl = SettingProperties.getInstance().getString("gmail_root_url");
        return (rootUrl != null ? builder.setRootUrl(rootUrl) : builder).build();
    }


    /**
     * メールを送信する
     *
     * @param accountName OAuth2の認証済みAccount
     * @param to          To
     * @param subject     Subject
     * @param body        Body
     * @param listener    送信結果のコールバック
     */
    public final void doSendGMail(String accountName, String to, String subject, String body, ISendMailListener listener) {
        // Arguments are evaluated left to right, so getGmailService has already set accountName on
        // the shared credential by the time that credential is passed to the task.
        SendGMailTask sendTask = new SendGMailTask(getGmailService(accountName),
                getGmailSendCredential(),
                to,
                subject,
                body,
                listener,
                new IAsyncTaskCallback<Void, Void, Void>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onProgressUpdate(Void... values) {
                    }

                    @Override
                    public void onPostExecute(Void result) {
                    }

                    @Override
                    public void onCancelled() {
                    }
                }
        );
        // With every callback hook empty, nothing here reacts to the task; its outcome is visible
        // only through what SendGMailTask reports to listener.
        sendTask.execute();
    }


    /**
     * 選択されたAccount名を登録する
     *
     * @param googleAccountCredentialName Google LLCが提供しているOAuth2機能の認証Key
     */
    public void saveGoogleAccountCredentialName(String googleAccountCredentialName) {
        // Each call builds its own AppSettingDao bound to this activity.
        AppSettingDao dao = new AppSettingDao(this);
        dao.updateGoogleAccountCredentialName(googleAccountCredentialName);
    }


    /**
     * 保存されたAccount名を取得する
     *
     * @return Google LLCが提供しているOAuth2機能の認証Key
     */
    public String getGoogleAccountCredentialName() {
        AppSettingDao dao = new AppSettingDao(this);
        AppSettingEntity entity = dao.select();

        // With no settings row an empty string is returned.
        return (entity != null) ?
                entity.getGoogleAccountCredentialName() :
                "";
    }


    /**
     * Request codes that tell apart permission, Play services, chooser and authorization results
     * in the activity's callbacks; they must stay distinct from each other and from any other
     * codes this activity uses.
     */
    public static final int REQUEST_PERMISSION_GET_ACCOUNTS = 61001;
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 61002;
    public static final int REQUEST_ACCOUNT_CHOOSER = 61003;
    public static final int REQUEST_AUTHORIZATION = 61004;


}
