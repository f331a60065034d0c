/*
 * Wraps one runtime permission and one request code: tryExecute checks the current status and
 * either runs onAllowed at once or asks the user, optionally after a rationale dialog. The answer
 * arrives asynchronously in the activity's onRequestPermissionsResult, which must forward to this
 * helper's method of the same name so it can call onAllowed or onDenied. Subclasses supply those
 * two hooks, and getSelfPermissionStatus can also be used on its own to sort a permission into the
 * three PermissionStatus values.
 */
package jp.co.belnonex.ten.drecviewer.common.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 権限付与ヘルパーです。
 */
public abstract class PermissionHelper {

    /**
     * Fixed per instance; REQUEST_CODE must differ from other permission requests of the same
     * activity so onRequestPermissionsResult routes answers to the right helper.
     */
    private final String PERMISSION;
    private final int REQUEST_CODE;

    /**
     * コンストラクタ
     *
     * @param permission 対象の権限名
     * @param reqCode    requestPermissions() 時のリクエストコード
     */
    public PermissionHelper(String permission, int reqCode) {
        PERMISSION = permission;
        REQUEST_CODE = reqCode;
    }

    /**
     * メイン処理を実行します。
     * 権限がない場合、権限要求となり、Activity#onRequestPermissionsResultのコールバックを受け取り、
     * 結果に応じてoverrideされたonAllowed()又はonDenied()を実行します。
     *
     * @param activity Activity
     */
    public void tryExecute(Activity activity) {
        // With no rationale, a previously denied permission is requested again at once without
        // explanation.
        tryExecute(activity, null, null);
    }

    /**
     * メイン処理を実行します。
     * 権限がない場合、権限要求となり、Activity#onRequestPermissionsResultのコールバックを受け取り、
     * 結果に応じてoverrideされたonAllowed()又はonDenied()を実行します。
     * メッセージとOKボタンテキストを指定して、OKボタン押下時に権限要求を行います。
     *
     * @param activity          Activity
     * @param rationaleMessage  他の理由説明メッセージ (nullの場合、直ちに権限要求)
     * @param okButtonText      他の理由説明ダイアログOKボタンテキスト (nullの場合、"OK")
     */
    public void tryExecute(final Activity activity, String rationaleMessage, String okButtonText) {
        // 権限状態を確認
        PermissionStatus permissionStatus = getSelfPermissionStatus(activity, PERMISSION);
        // Example: a granted permission runs onAllowed synchronously inside this call; any other
        // status ends in a system request whose answer arrives later.
        switch (permissionStatus) {
            case GRANTED:
                onAllowed();
                break;
            case DENIED:
                // （許可ダイアログの「今後表示しない」にチェックしていないため）過去に拒否された場合のみに呼ばれる
                if (rationaleMessage != null) {
                    // メッセージを指定された場合、説明ダイアログを表示
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(rationaleMessage);
                    // A null okButtonText falls back to the literal label OK.
                    builder.setPositiveButton(
                            okButtonText != null ? okButtonText : "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The request happens only on this button; dismissing the
                                    // dialog another way, such as with back, calls neither
                                    // onAllowed nor onDenied.
                                    requestPermission(activity);
                                }
                            });
                    builder.show();
                } else {
                    // メッセージの指定がなければ、直ちに権限要求
                    requestPermission(activity);
                }
                break;
            // When the user has chosen never ask again, the system shows no prompt and reports a
            // denial right away, so this path ends in onDenied.
            default:
                // 過去に一度も拒否された事がないか、拒否したが「今後表示しない」にチェックを入れてしまっている場合
                requestPermission(activity);
                break;
        }
    }

    /**
     * 権限要求を実施
     *
     * @param activity Activity
     */
    private void requestPermission(Activity activity) {
        // One permission per request, so the result arrays hold at most one entry.
        ActivityCompat.requestPermissions(
                activity,
                new String[]{PERMISSION},
                REQUEST_CODE
        );
    }

    /**
     * AcitivityのonRequestPermissionsResultメソッドから必ずこのメソッドをコールする
     *
     * @param requestCode 権限リクエストコード
     * @param permissions 権限名
     * @param grantResults 権限結果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers with another request code are ignored, which lets one activity forward every
        // result to several helpers. Empty arrays, as when the request is interrupted, count as
        // denial.
        if (requestCode == REQUEST_CODE) {
            // 結果は１つのみ
            if (permissions.length > 0 && permissions[0].equals(PERMISSION) &&
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 権限OK
                onAllowed();
            } else {
                // 権限NG
                onDenied();
            }
        }
    }

    /**
     * 実行時の権限状態を返します。
     *
     * @param activity   対象のアクティビティ
     * @param permission 権限定義名
     * @return 権限の状態
     */
    public static PermissionStatus getSelfPermissionStatus(Activity activity, String permission) {
        // shouldShowRequestPermissionRationale is true only after an earlier denial without never
        // ask again; it is false both before the first request and after never ask again, so those
        // two cases share DENIED_AND_NEVERASK.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // 過去に一度権限を許可されなかったものの、「今後~」にチェックをしなかった場合
                return PermissionStatus.DENIED;
            } else {
                // 過去に一度も拒否されていないか、「今後~」にチェックをして拒否をしてしまった場合
                return PermissionStatus.DENIED_AND_NEVERASK;
            }
        }
        return PermissionStatus.GRANTED;
    }

    /**
     * 権限が許可されている場合にオーバーライドされてコールされます。
     */
    protected abstract void onAllowed();

    /**
     * 権限が許可されていない場合にオーバーライドされてコールされます。
     */
    protected abstract void onDenied();


    /**
     * 権限の状態を表す列挙子。
     */
    public static enum PermissionStatus {
        GRANTED,        // 許可済み
        DENIED,         // 未許可 且つ、「今後~」にチェックをしていない場合
        DENIED_AND_NEVERASK, // 未許可 且つ、「今後~」にチェックをして拒否をした場合
    }
}
