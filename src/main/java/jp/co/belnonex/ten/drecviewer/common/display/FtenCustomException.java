/*
 * Declares an app-specific ClassCastException carrying only a message, so handlers for
 * ClassCastException also catch it.
 */
package jp.co.belnonex.ten.drecviewer.common.display;

/**
 <Pre>
 ■内容概要
 　　・当該アプリで発生するアプリ内型変換例外のタイプを独自定義
 </Pre>
 **/

public class FtenCustomException  extends ClassCastException {
    /**
	 * ※必須、保存のバージョン依存性を定義する
	 */
	private static final long serialVersionUID = 1L;

	public FtenCustomException(String strMessage){
    	super(strMessage);
    	return;
    }
}
