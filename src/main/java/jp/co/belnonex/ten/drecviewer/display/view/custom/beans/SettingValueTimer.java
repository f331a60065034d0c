/*
 * Holds a single short power-off setting as one ISettingValue; it starts at zero and the setter
 * stores any short unchecked.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom.beans;

import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter;

public final class SettingValueTimer implements Dcv008ClildExpandableListAdapter.ISettingValue {
	private short powerOff = 0x00;

	public short getPowerOff() {
		return powerOff;
	}

	public void setPowerOff(short powerOff) {
		this.powerOff = powerOff;
	}
}
