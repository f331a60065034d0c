/*
 * Groups notification settings into one ISettingValue: four NotificationLevel values starting at
 * STANDARD, a NoEntryNotifiLevel starting at ON, and two int values starting at 50. Each setter
 * replaces one field without range or null checks, so callers must pass values the consumer of
 * this object accepts.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom.beans;

import jp.co.belnonex.ten.drecviewer.display.utils.Const;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter;

public final class SettingValueNotification implements Dcv008ClildExpandableListAdapter.ISettingValue {
	private Const.NotificationLevel wobble = Const.NotificationLevel.STANDARD;
	private Const.NotificationLevel protrude = Const.NotificationLevel.STANDARD;
	private Const.NotificationLevel distance = Const.NotificationLevel.STANDARD;
	private Const.NotificationLevel departure = Const.NotificationLevel.STANDARD;
	private Const.NoEntryNotifiLevel noEntry = Const.NoEntryNotifiLevel.ON;
	/**
	 * Plain int with no bounds; a fresh instance reports 50 from getFSpeed until setFSpeed is
	 * called.
	 */
	private int f_speed = 50;
	/**
	 * Read by getSSpeed and written by setSSpeed; it starts at 50 like f_speed, and the two are
	 * stored independently.
	 */
	private int s_speed = 50;

	public Const.NotificationLevel getWobble() {
		return wobble;
	}

	public void setWobble(Const.NotificationLevel wobble) {
		this.wobble = wobble;
	}

	public Const.NotificationLevel getProtrude() {
		return protrude;
	}

	public void setProtrude(Const.NotificationLevel protrude) {
		this.protrude = protrude;
	}

	public Const.NotificationLevel getDistance() {
		return distance;
	}

	public void setDistance(Const.NotificationLevel distance) {
		this.distance = distance;
	}

	public Const.NotificationLevel getDeparture() {
		return departure;
	}

	public void setDeparture(Const.NotificationLevel departure) {
		this.departure = departure;
	}

	public Const.NoEntryNotifiLevel getNoEntry() {
		return noEntry;
	}

	public void setNoEntry(Const.NoEntryNotifiLevel noEntry) {
		this.noEntry = noEntry;
	}

	public int getFSpeed() {
		return f_speed;
	}

	public void setFSpeed(int f_speed) {
		this.f_speed = f_speed;
	}

	public int getSSpeed() {
		return s_speed;
	}

	public void setSSpeed(int s_speed) {
		this.s_speed = s_speed;
	}
}
