/*
 * Holds a byte array setting as one ISettingValue; unlike SettingValueFileInfo it starts as null,
 * so getWhiteLine returns null until setWhiteLine is called.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom.beans;

import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter;

public final class SettingValueWhiteLine implements Dcv008ClildExpandableListAdapter.ISettingValue {
	private byte[] whiteLine;

	public SettingValueWhiteLine() {
		whiteLine = null;
	}

	public byte[] getWhiteLine() {
		return whiteLine;
	}

	public void setWhiteLine(byte[] whiteLine) {
		this.whiteLine = whiteLine;
	}
}
