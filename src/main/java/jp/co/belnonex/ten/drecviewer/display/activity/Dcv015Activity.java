/*
 * Hosts Dcv015Fragment with a back-arrow action bar and the dcv015 menu. Save opens the fragment's
 * share-options dialog and share runs its share action directly. Any other item, including the
 * home arrow, closes the screen. Wi-Fi connect is switched off on resume except while the
 * connection reports maintenance mode.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import android.view.Menu;
import android.view.MenuItem;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv015Fragment;

public final class Dcv015Activity extends AbstractActivity {

    private Dcv015Fragment fragmentDcv015 = null;

    @Override
    protected void onResume() {
        // In MAINTENANCE_MODE setEnableWifiConnect is not called, so the flag keeps whatever value
        // it already had.
        if(ConnectDRControl.getConnectStatus() != ConnectDRControl.ConnectStatus.MAINTENANCE_MODE){
            setEnableWifiConnect(false);
        }
        super.initBackProcess();
        super.onResume();
    }

    @Override
    protected void initialize() {
        this.fragmentDcv015 = (Dcv015Fragment) getFragment();
    }

    @Override
    protected AbstractFragment createFragment() {
        return new Dcv015Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dcv015;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv015;
    }

    @Override
    protected void onOptionsItemSelectedEx(MenuItem item) {

        // Save and share call two different fragment methods: the first shows a dialog, the second
        // acts at once.
        switch (item.getItemId()) {
            case R.id.menu_save:
                ((Dcv015Fragment) getFragment()).openDialogShereOptions();
                break;

            case R.id.menu_share:
                ((Dcv015Fragment) getFragment()).shereOptions();
                break;

            // Any id other than save or share, such as android.R.id.home from the back arrow,
            // finishes the activity.
            default:
                finish();
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Turns the home button into a back arrow whose tap reaches the default branch above and
        // closes the screen.
        getActionBar().setIcon(R.drawable.ic_navigate_before_white_24dp);
        getActionBar().setHomeButtonEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

}
