/*
 * Carries a byte array setting that starts as two zero bytes; the getter and setter share the
 * array itself, not a copy.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom.beans;

import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter;

public final class SettingValueFileInfo implements Dcv008ClildExpandableListAdapter.ISettingValue {
	private byte[] fileInfo = new byte[2];

	public byte[] getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(byte[] fileInfo) {
		this.fileInfo = fileInfo;
	}
}
