/*
 * Hosts Dcv012Fragment with the empty dcv_none menu. On resume it disables Wi-Fi connect before
 * the base resume runs, then registers the keep-alive callback instead of calling initBackProcess.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv012Fragment;

public class Dcv012Activity extends AbstractActivity{


    @Override
    protected void onResume() {
        setEnableWifiConnect(false);
        super.onResume();
        // Called after super.onResume(), so the keep-alive callback is set once the base class has
        // resumed.
        super.setCallBackKeepAlive();
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected AbstractFragment createFragment() {
        return  new Dcv012Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dcv012;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv_none;
    }
}
