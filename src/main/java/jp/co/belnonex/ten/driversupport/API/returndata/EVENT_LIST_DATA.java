package jp.co.belnonex.ten.driversupport.API.returndata;

import java.util.ArrayList;

/**
 * イベント一覧取得データ
 *元：　構造体EVENT_LIST_DATA
 */
public class EVENT_LIST_DATA {
	/** イベントリスト */
	public ArrayList<EVENT_LIST> eventList;
	/** 結果コード　
	 * 0：正常完了
	 * 1：コマンドNG判定
	 * 99：その他の異常
	 */
	public int nResultCode;
	/**
	 * Only the code is set; eventList stays null, not an empty list, until assigned.
	 */
	public EVENT_LIST_DATA(){
		this.nResultCode = 0;
	}
}
