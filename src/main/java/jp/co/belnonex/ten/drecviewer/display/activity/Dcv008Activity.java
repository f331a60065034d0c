/*
 * Hosts Dcv008Fragment with a back-arrow action bar and the dcv008 menu. Home closes the screen.
 * The done item hands control to the fragment's onClickMenuDone, which decides what follows.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import android.view.Menu;
import android.view.MenuItem;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv008Fragment;

public class Dcv008Activity extends AbstractActivity{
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
        return new Dcv008Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dcv008;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv008;
    }

    @Override
    protected void onOptionsItemSelectedEx(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            // Only menu_done reaches the fragment. Any other id falls to default and is ignored,
            // and the screen stays open.
            case R.id.menu_done:
                ((Dcv008Fragment)getFragment()).onClickMenuDone();
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The back-arrow icon and enabled home button make a tap arrive as android.R.id.home,
        // which finishes the activity above.
        getActionBar().setIcon(R.drawable.ic_navigate_before_white_24dp);
        getActionBar().setHomeButtonEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }
}
