/*
 * Holds one video quality setting as an ISettingValue, starting at QualityLevel.HIGH; setQuality
 * replaces it with whatever value is given, including null.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom.beans;

import jp.co.belnonex.ten.drecviewer.display.utils.Const;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter;

public final class SettingValueVideoQty implements Dcv008ClildExpandableListAdapter.ISettingValue {
	private Const.QualityLevel quality = Const.QualityLevel.HIGH;

	public Const.QualityLevel getQuality() {
		return quality;
	}

	public void setQuality(Const.QualityLevel quality) {
		this.quality = quality;
	}
}
