/*
 * Holds four short sensor settings (master, horizontalAxis, direction, guideance) as one
 * ISettingValue, each starting at zero, which is what a fresh instance reports before any setter
 * runs.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom.beans;

import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter;

public final class SettingValueSensor implements Dcv008ClildExpandableListAdapter.ISettingValue {
	/**
	 * Each field accepts any short through its setter with no range check, so validation, if any,
	 * happens in callers.
	 */
	private short master = 0x00;
	private short horizontalAxis = 0x00;
	private short direction = 0x00;
	private short guideance = 0x00;

	public short getMaster() {
		return master;
	}

	public void setMaster(short master) {
		this.master = master;
	}

	public short getHorizontalAxis() {
		return horizontalAxis;
	}

	public void setHorizontalAxis(short horizontalAxis) {
		this.horizontalAxis = horizontalAxis;
	}

	public short getDirection() {
		return direction;
	}

	public void setDirection(short direction) {
		this.direction = direction;
	}

	public short getGuideance() {
		return guideance;
	}

	public void setGuideance(short guideance) {
		this.guideance = guideance;
	}
}
