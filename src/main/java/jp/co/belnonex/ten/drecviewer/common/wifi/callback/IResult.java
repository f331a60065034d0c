package jp.co.belnonex.ten.drecviewer.common.wifi.callback;

import java.io.Serializable;

/**
 * クエリのレスポンスを通知するための大本となるマーカーインターフェイス
 */
public interface IResult extends Serializable {

}
