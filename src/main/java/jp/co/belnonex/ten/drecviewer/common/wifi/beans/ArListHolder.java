package jp.co.belnonex.ten.drecviewer.common.wifi.beans;

import java.util.List;

/**
 * ARリストアクセスクラスです。
 *
 */
public final class ArListHolder extends AbstratListHolder<AR> {

	/**
	 * アクセス先ARリスト
	 */
	private List<AR> arList = null;

	/**
	 * リクエスト結果リザルトコード
	 */
	private int resultCode = 0;

	/**
	 * 継承クラスインスタンス化
	 */
	public ArListHolder() {

	}

	/**
	 * ARリスト取得
	 *
	 * @return arList ARリスト
	 */
	public List<AR> getArList() {
		// Null until setArList is called. The reference is kept as given, so sorting it also
		// reorders the caller's list.
		return arList;
	}

	/**
	 * ARリスト設定
	 *
	 * @param arList ARリスト設定
	 */
	public void setArList(final List<AR> arList) {
		this.arList = arList;
	}

	/**
	 * リクエスト結果リザルトコード
	 *
	 * @return resultCode リクエスト結果リザルトコード
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * リクエスト結果リザルトコード
	 *
	 * @param resultCode リクエスト結果リザルトコード
	 */
	public void setResultCode(final int resultCode) {
		// Defaults to 0, the same as Const.ResultCode.OK. A byte code sign-extends when stored
		// here, e.g. NG_OTHER becomes -1, not 255.
		this.resultCode = resultCode;
	}

}
