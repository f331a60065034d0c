/*
 * Hosts the Dcv000Fragment screen and puts the whole app into playback-report mode each time it
 * comes to the front. createFragment, getLayoutId and getMenuId supply the fragment, layout and
 * menu to AbstractActivity. initialize keeps a typed reference to the fragment so that menu taps
 * and touches can be forwarded to it.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import android.view.MenuItem;
import android.view.MotionEvent;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv000Fragment;

public final class Dcv000Activity extends AbstractActivity
{
    private Dcv000Fragment fragmentDcv000 = null;

    @Override
    protected void onResume() {
        Globals globals = (Globals)getApplication();
        // Set before super.onResume(), so the mode is already in place while the base class runs
        // its resume logic.
        globals.setMode(Globals.AppMode.PLAYBACK_REPORT_MODE);
        super.onResume();
        super.initBackProcess();
    }

    @Override
    protected void initialize() {
        fragmentDcv000 = (Dcv000Fragment)getFragment();
    }

    @Override
    protected AbstractFragment createFragment() {
        return new Dcv000Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dcv000;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv_default;
    }

    @Override
    protected void onOptionsItemSelectedEx(MenuItem item) {

        // The switch has no cases, so every menu item, whatever its id, is handed to the
        // fragment's pushMenuInfo.
        switch (item.getItemId()){
        default:
            fragmentDcv000.pushMenuInfo();
            break;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch anywhere hides the transfer label first, and then the event is dispatched as
        // usual with super's result returned.
        fragmentDcv000.hideTransferLabel();

        return super.dispatchTouchEvent(event);
    }
}
