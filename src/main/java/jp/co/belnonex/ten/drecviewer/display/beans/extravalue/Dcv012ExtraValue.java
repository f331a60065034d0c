package jp.co.belnonex.ten.drecviewer.display.beans.extravalue;

import jp.co.belnonex.ten.drecviewer.common.beans.IExtraValue;

/**
 * Dcv012画面（説明画面）から返却するデータ
 */
public class Dcv012ExtraValue implements IExtraValue {

	/** EXTRA_VALUE_NAME 設定について */
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv012Fragment";

	/** 説明画面を次回から表示しないか（チェック状態） */
	private boolean checked = false;

	/**
	 * チェック状態を取得
	 * @return チェック状態
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * チェック状態を設定
	 * @param checked チェック状態
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String getName() {
		// MainActivity reads the result under this key.
		return EXTRA_VALUE_NAME;
	}
}
