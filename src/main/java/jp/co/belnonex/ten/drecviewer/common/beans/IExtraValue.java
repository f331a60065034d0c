package jp.co.belnonex.ten.drecviewer.common.beans;

import java.io.Serializable;

/**
 *<Pre>
 *■内容
 *  Fragment間でデータ渡しを行うデータクラスが共通で実装すべきインターフェース
 *  ※ Bundleクラスのputでserializableが必要であるが、serializableの要素名で取得できるように、
 *    IExtraValueインターフェースで要素名を返却することで対応。
 *</Pre>
 **/
public interface IExtraValue extends Serializable {

	/**
	 * <Pre>
	 *  動作:データクラスの要素名を返却する
	 * </Pre>
	 * @return 要素名
	 */
	public String getName();

}
