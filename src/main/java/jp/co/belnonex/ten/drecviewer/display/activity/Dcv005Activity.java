/*
 * Hosts the Dcv005Fragment screen with a back-arrow action bar and a save/share menu. Home closes
 * the screen. Save and share open the fragment's share-options dialog in SAVE or SHARE mode, and
 * any other item goes to pushMenuInfo. The fragment is fetched from getFragment on each tap rather
 * than cached.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import android.view.Menu;
import android.view.MenuItem;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv005Fragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv009DialogFragment;

public final class Dcv005Activity extends AbstractActivity
{

    @Override
    protected void onResume() {
        super.onResume();
        super.initBackProcess();
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected AbstractFragment createFragment() {
        return new Dcv005Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dcv005;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv005;
    }

    @Override
    protected void onOptionsItemSelectedEx(MenuItem item) {

        // Save and share reach the same dialog method and differ only in the
        // Dcv009DialogFragment.Mode passed.
        switch (item.getItemId()){
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_save:
            ((Dcv005Fragment)getFragment()).openDialogShareOptions(Dcv009DialogFragment.Mode.SAVE);
            break;
        case R.id.menu_share:
            ((Dcv005Fragment)getFragment()).openDialogShareOptions(Dcv009DialogFragment.Mode.SHARE);
            break;
            default:
            ((Dcv005Fragment)getFragment()).pushMenuInfo();
            break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Swaps the action bar icon for a back arrow and enables the home button, so a tap on it
        // arrives with the android.R.id.home id handled above.
        getActionBar().setIcon(R.drawable.ic_navigate_before_white_24dp);
        getActionBar().setHomeButtonEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

}
