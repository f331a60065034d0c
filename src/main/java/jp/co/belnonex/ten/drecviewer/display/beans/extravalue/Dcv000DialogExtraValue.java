package jp.co.belnonex.ten.drecviewer.display.beans.extravalue;

import jp.co.belnonex.ten.drecviewer.common.beans.IExtraValue;

/**
 * Dcv000ダイアログ（パスワード入力）から返却するデータ
 */
public class Dcv000DialogExtraValue implements IExtraValue {

	/** EXTRA_VALUE_NAME 設定について */
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv000DialogFragment";

	/** パスワード */
	private String password = null;

	/**
	 * パスワード取得処理
	 * @return パスワード
	 */
	public String getPassword() {
		// null until setPassword is called.
		return password;
	}

	/**
	 * パスワード設定処理
	 * @param password パスワード
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public String getName() {
		// AbstractActivity.onFragmentResult reads the value under this key.
		return EXTRA_VALUE_NAME;
	}
}
