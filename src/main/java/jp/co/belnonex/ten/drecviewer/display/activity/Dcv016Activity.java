/*
 * Hosts Dcv016Fragment and decides whether its family-notice option is enabled by checking, in
 * turn, the account permission and the availability of Google Play services. Two flags carry this
 * check across onResume, the permission result and the services dialog result. isCheckPermission
 * stays true until the permission check passes or a permission result arrives.
 * isCheckGooglePlayService tells the next onResume whether to run the services check. It is
 * cleared whenever a check runs or a result arrives, and is set back to true by a cancelled error
 * dialog or by a resume that skipped the check. A completed check ends in enableFamilyNotice, or
 * in disableFamilyNotice with a toast.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.display.GmailActivity;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv016Fragment;

public class Dcv016Activity extends GmailActivity
{

	// 遷移先がOSパーミッションDialog or Google Play service ダイアログ表示の場合
	private boolean isCheckPermission = true;
	private boolean isCheckGooglePlayService = true;

	@Override
	protected void onResume() {
		super.onResume();
		super.initBackProcess();
		if(this.isCheckPermission){
			// When verifyGetAccountPermissions returns false, isCheckPermission stays true, so the
			// next resume checks again unless onRequestPermissionsResult has cleared the flag by
			// then.
			if(verifyGetAccountPermissions(this)){
				this.isCheckPermission = false;
				verifyGooglePlayService();
			}
		}else{
			// Alternates across resumes. For example, after a permission denial the flag is false,
			// so the next resume only sets it to true, and the resume after that runs
			// verifyGooglePlayService again.
			if (this.isCheckGooglePlayService) {
				verifyGooglePlayService();
			}
			else{
				 this.isCheckGooglePlayService = true;
			}
		}
	}

	/**
	 * Reads the live permission state rather than grantResults. It returns true for an empty array
	 * and false at the first permission that is not granted.
	 */
	private boolean isGrantedPermissions(String[] permissions){
		for (String permission : permissions) {
			if (PermissionChecker.checkSelfPermission(this, permission)
					!= PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
		// アカウント取得パーミッションの要求結果
		if (requestCode == REQUEST_PERMISSION_GET_ACCOUNTS) {
			// Cleared on every outcome, so onResume stops re-running the permission check and
			// moves to the services branch.
			isCheckPermission = false;

			if (isGrantedPermissions(permissions)) {
				verifyGooglePlayService();
			}else{
				// With the flag false, the next onResume skips the services check once and only
				// resets the flag.
				this.isCheckGooglePlayService = false;
				disableFamilyNotice();
				Toast.makeText(this,
						R.string.dcv016_get_account_permission_denied,
        						Toast.LENGTH_LONG).show();
			}

		} else {
			super.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
		}
	}

	private void verifyGooglePlayService(){

		int connectionStatusCode = super.getGooglePlayServicesAvailableCode();

		// Cleared before the check runs, so the following onResume takes the reset branch instead
		// of checking again.
		this.isCheckGooglePlayService = false;
		if(super.isGooglePlayServicesAvailable(connectionStatusCode)){
			// Services are available, so the result now depends only on whether the account
			// permission is held.
			if (!verifyGetAccountPermissions(this)) {
				disableFamilyNotice();
				Toast.makeText(this,
						R.string.dcv016_get_account_permission_denied,
    						Toast.LENGTH_LONG).show();
			}else{
				enableFamilyNotice();
			}
		}else{

			// When services are unavailable, the outcome is decided later, either by the cancel
			// listener below or by onActivityResult with REQUEST_GOOGLE_PLAY_SERVICES.
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode,

					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Setting the flag true makes the next onResume run the services check
							// again after the user dismisses the dialog.
							Dcv016Activity.this.isCheckGooglePlayService = true;
							disableFamilyNotice();
							Toast.makeText(Dcv016Activity.this,
									R.string.dcv016_google_play_service_unavailable,
									Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Google Play services ダイアログからの戻り
		if (requestCode == REQUEST_GOOGLE_PLAY_SERVICES) {
			this.isCheckGooglePlayService = false;
			if (checkGooglePlayServices()) {
				if (!verifyGetAccountPermissions(this)) {
					disableFamilyNotice();
					Toast.makeText(this,
							R.string.dcv016_get_account_permission_denied,
    							Toast.LENGTH_LONG).show();
				}else{
					enableFamilyNotice();
				}
			}else{
				disableFamilyNotice();
				Toast.makeText(this,
						R.string.dcv016_google_play_service_unavailable,
    						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Both helpers cast getFragment() to Dcv016Fragment, so they depend on createFragment
	 * returning that type.
	 */
	private void enableFamilyNotice(){
		 ((Dcv016Fragment) getFragment()).setEnableFamilyNotice(true);
	}

	private void disableFamilyNotice(){
		 ((Dcv016Fragment) getFragment()).setEnableFamilyNotice(false);
	}

    @Override
    protected void initialize() {
    }

    @Override
    protected AbstractFragment createFragment() {return new Dcv016Fragment();}

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dcv016;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv_none;
    }

    @Override
    protected void onOptionsItemSelectedEx(MenuItem item) {

        // The switch has no cases. finish runs for every item, so the back arrow always closes the
        // screen.
        switch (item.getItemId()){
            default:
                break;
        }
        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getActionBar().setIcon(R.drawable.ic_navigate_before_white_24dp);
        getActionBar().setHomeButtonEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }
}
