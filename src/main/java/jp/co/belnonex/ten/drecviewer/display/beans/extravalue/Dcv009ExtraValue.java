package jp.co.belnonex.ten.drecviewer.display.beans.extravalue;

import jp.co.belnonex.ten.drecviewer.common.beans.IExtraValue;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv009DialogFragment;

/**
 * Dcv009画面の間で共有のデータ
 * 
 * 
 *
 */
public final class Dcv009ExtraValue implements IExtraValue {
	
	/** EXTRA_VALUE_NAME 設定について */
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv009Fragment";

	/**
	 * null until set, like contents below.
	 */
	private Dcv009DialogFragment.Mode mode = null;
	private Dcv009DialogFragment.ContentType contents = null;
	/**
	 * The four flags are separate switches and all start false.
	 */
	private boolean time = false;
	private boolean speed = false;
	private boolean accel = false;
	private boolean gps = false;

	
	
	/**
	 * @return the mode
	 */
	public Dcv009DialogFragment.Mode getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(Dcv009DialogFragment.Mode mode) {
		this.mode = mode;
	}
	
	/**
	 * @return the contents
	 */
	public Dcv009DialogFragment.ContentType getContents() {
		return contents;
	}

	/**
	 * @param contents the contents to set
	 */
	public void setContents(Dcv009DialogFragment.ContentType contents) {
		this.contents = contents;
	}
	
	/**
	 * @return the time
	 */
	public boolean isTime() {
		return time;
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(boolean time) {
		this.time = time;
	}

	/**
	 * @return the speed
	 */
	public boolean isSpeed() {
		return speed;
	}

	/**
	 * @param speed the speed to set
	 */
	public void setSpeed(boolean speed) {
		this.speed = speed;
	}
	
	/**
	 * @return the accel
	 */
	public boolean isAccel() {
		return accel;
	}

	/**
	 * @param accel the accel to set
	 */
	public void setAccel(boolean accel) {
		this.accel = accel;
	}
	
	/**
	 * @return the gps
	 */
	public boolean isGps() {
		return gps;
	}

	/**
	 * @param gps the gps to set
	 */
	public void setGps(boolean gps) {
		this.gps = gps;
	}

	@Override
	public String getName() {
		// The key this value is stored under. It must not clash with the other ExtraValue keys.
		return EXTRA_VALUE_NAME;
	}

	
}
