/*
 * Full-screen variant of the Dcv005 screen, hosting Dcv005FragmentFull with the empty dcv_none
 * menu.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv005FragmentFull;

public class Dcv005ActivityFull extends AbstractActivity
{

	@Override
	protected void onResume() {
		// Wi-Fi connect is disabled and initBackProcess runs before super.onResume(), the reverse
		// of the order Dcv005Activity uses.
		setEnableWifiConnect(false);
		super.initBackProcess();
		super.onResume();
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected AbstractFragment createFragment() {
		return new Dcv005FragmentFull();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_dcv005_full;
	}

	@Override
	protected int getMenuId() {
		return R.menu.dcv_none;
	}

}
