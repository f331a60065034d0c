/*
 * Holds parking-recording settings as one ISettingValue: a ParkRecordingMode starting at ON and a
 * short level starting at zero.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom.beans;

import jp.co.belnonex.ten.drecviewer.display.utils.Const;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter;

public final class SettingValueParkObs implements Dcv008ClildExpandableListAdapter.ISettingValue {
	private Const.ParkRecordingMode parkRec = Const.ParkRecordingMode.ON;
	private short parkGDetectLevel = 0x00;

	/**
	 * Returns the stored ParkRecordingMode enum, which setParkRec replaces.
	 */
	public Const.ParkRecordingMode isParkRec() {
		return parkRec;
	}

	public void setParkRec(Const.ParkRecordingMode parkRec) {
		this.parkRec = parkRec;
	}

	public short getParkGDetectLevel() {
		return parkGDetectLevel;
	}

	/**
	 * Any short is accepted; there is no range check.
	 */
	public void setParkGDetectLevel(short parkGDetectLevel) {
		this.parkGDetectLevel = parkGDetectLevel;
	}
}
