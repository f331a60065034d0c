/*
 * Hosts Dcv007Fragment under a back-arrow action bar with the empty dcv_none menu. Any menu
 * selection, including the home arrow, closes the screen.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import android.view.Menu;
import android.view.MenuItem;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv007Fragment;

public class Dcv007Activity extends AbstractActivity{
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
        return new Dcv007Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dcv007;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv_none;
    }

    @Override
    protected void onOptionsItemSelectedEx(MenuItem item) {
        // The switch has no cases, so the id is ignored.
        switch (item.getItemId()){
            default:
                break;
        }
        // finish runs for every item, so the back arrow set up in onCreateOptionsMenu always
        // closes the screen.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getActionBar().setIcon(R.drawable.ic_navigate_before_white_24dp);
        getActionBar().setHomeButtonEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }
}
