/*
 * Hosts one of two fragment variants for the same layout, chosen from the product class in
 * DenbunData when the fragment is created. It uses the empty dcv_none menu and runs
 * initBackProcess after each resume.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv011Fragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv011FragmentRtsp;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;

public class Dcv011Activity extends AbstractActivity{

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
        // A product class of exactly 2 gets Dcv011Fragment. Any other value, such as 0 or 3, gets
        // the RTSP variant Dcv011FragmentRtsp.
        if(DenbunData.productClass == 2){
            return new Dcv011Fragment();
        }else {
            return new Dcv011FragmentRtsp();
        }
    }

    @Override
	protected void showDialogDRConnect() {
		super.showDialogDRConnect();
	}

	@Override
    protected int getLayoutId() {
        return R.layout.activity_dcv011;
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv_none;
    }

}
