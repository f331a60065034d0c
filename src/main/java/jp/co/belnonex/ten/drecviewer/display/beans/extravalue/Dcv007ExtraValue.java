package jp.co.belnonex.ten.drecviewer.display.beans.extravalue;

import java.util.List;

import jp.co.belnonex.ten.drecviewer.common.beans.IExtraValue;
import jp.co.belnonex.ten.drecviewer.display.utils.GroupDatUtils;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter;

/**
 * Dcv007画面の間で共有のデータ
 * 
 *
 */
public final class Dcv007ExtraValue implements IExtraValue {
	
	/** EXTRA_VALUE_NAME 設定について */
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv007Fragment";

 
	/**
	 * null until setType is called. Readers must handle that.
	 */
	private Dcv008ClildExpandableListAdapter.SettingType type = null;

	private List<GroupDatUtils.GroupDat> groupDat = null;

	/** パスワード **/
	private String password = null;
	

	
	/**
	 * @return the type
	 */
	public Dcv008ClildExpandableListAdapter.SettingType getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType( Dcv008ClildExpandableListAdapter.SettingType type) {
		this.type = type;
	}
	
	/**
	 * @return the groupDat
	 */
	public List<GroupDatUtils.GroupDat> getGroupDat() {
		// Returns the stored list itself, not a copy.
		return groupDat;
	}

	/**
	 * @param groupDat the groupDat to set
	 */
	public void setGroupDat(List<GroupDatUtils.GroupDat> groupDat) {
		this.groupDat = groupDat;
	}

	/**
	 * パスワード取得処理
	 * @return password パスワード
	 */
	public String getPassWord() {
		// null until setPassWord is called. Nothing here checks whether it is empty.
		return this.password;
	}
	
    /**
     * パスワード設定処理
     * @param a_SetPswd パスワード
     */
    public void setPassWord( String a_SetPswd ) {
        this.password = a_SetPswd;
    }

	@Override
	public String getName() {
		// The key this value is stored under.
		return EXTRA_VALUE_NAME;
	}

	
}
