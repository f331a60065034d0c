package jp.co.belnonex.ten.drecviewer.common.wifi.beans;

import android.util.Log;

import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const;

/**
 * Cloneable is declared on Event, not on AR, so only Event copies can be made with clone().
 */
public final class Event extends AR implements Cloneable{

	private byte pictureID = 0;

	private byte protect = 0;

	private Const.ProtectTriggerTypes protectTriggerType = Const.ProtectTriggerTypes.NONE;

	/**
	 * @return the pictureID
	 */
	public byte getPictureID() {
		return pictureID;
	}

	/**
	 * @param pictureID the pictureID to set
	 */
	public void setPictureID(byte pictureID) {
		this.pictureID = pictureID;
	}

	/**
	 * @return the protect
	 */
	public byte getProtect() {
		return protect;
	}

	/**
	 * @param protect the protect to set
	 */
	public void setProtect(byte protect) {
		this.protect = protect;
	}
	/**
	 * イベント情報のプロテクトトリガーを取得する。
	 * @return protectTriggerType イベント情報のプロテクトトリガー
	 */
	public Const.ProtectTriggerTypes getProtectTriggerType() {
		return protectTriggerType;
	}
	/**
	 * イベント情報のプロテクトトリガーを設定する。
	 * @param protectTriggerType イベント情報のプロテクトトリガー
	 */
	public void setProtectTriggerType(Const.ProtectTriggerTypes protectTriggerType) {
		this.protectTriggerType = protectTriggerType;
	}
	/**
	 * {@inheritDoc}
	 */
	public Event clone() {
		Event c = null;
		try {
			// A shallow copy is enough here. Every field is a primitive, an enum or a String, none
			// of which can be changed through the copy.
			c = (Event)super.clone();
		} catch (CloneNotSupportedException e) {
			Log.w(getClass().getSimpleName(), e);
		}
		// Null only if clone throws. Object.clone does not throw on a class that implements
		// Cloneable.
		return c;
	}
}
