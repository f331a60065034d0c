/*
 * Holds four volume levels (action, operation, error and guideance), each starting at HIGH, as one
 * value of the adapter's ISettingValue type; the getters and setters read and replace single
 * fields with no checks, so a null passed to a setter is stored as is.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom.beans;

import jp.co.belnonex.ten.drecviewer.display.utils.Const;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter;

public final class SettingValueBuzzVol implements Dcv008ClildExpandableListAdapter.ISettingValue {
	private Const.VolumeLevel action = Const.VolumeLevel.HIGH;
	private Const.VolumeLevel operation = Const.VolumeLevel.HIGH;
	private Const.VolumeLevel error = Const.VolumeLevel.HIGH;
	private Const.VolumeLevel guideance = Const.VolumeLevel.HIGH;

	public Const.VolumeLevel getAction() {
		return action;
	}

	public void setAction(Const.VolumeLevel action) {
		this.action = action;
	}

	public Const.VolumeLevel getOperation() {
		return operation;
	}

	public void setOperation(Const.VolumeLevel operation) {
		this.operation = operation;
	}

	public Const.VolumeLevel getError() {
		return error;
	}

	public void setError(Const.VolumeLevel error) {
		this.error = error;
	}

	public Const.VolumeLevel getGuideance() {
		return guideance;
	}

	/**
	 * Writes the same field that getGuideance reads.
	 */
	public void setGuidance(Const.VolumeLevel guideance) {
		this.guideance = guideance;
	}
}
