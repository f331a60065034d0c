/*
 * Carries the selected tab index for Dcv000Fragment, starting at 0. getName returns the fixed key
 * that identifies this value.
 */
package jp.co.belnonex.ten.drecviewer.display.beans.extravalue;

import jp.co.belnonex.ten.drecviewer.common.beans.IExtraValue;

/**
 * Dcv000Fragment画面の間で共有のデータ
 */
public class Dcv000ExtraValue implements IExtraValue {
	
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv000Fragment";

	/** アクティブ(選択中)タブ */
	private int tabIndex = 0;

	/** 
	 * アクティブ(選択中)タブの取得
	 * @return アクティブ(選択中)タブ
	 */
	public int getTabIndex() {
		return tabIndex;
	}

	/**
	 * アクティブ(選択中)タブの設定
	 * @param tabIndex アクティブ(選択中)タブ
	 */
	public void settabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}
}
