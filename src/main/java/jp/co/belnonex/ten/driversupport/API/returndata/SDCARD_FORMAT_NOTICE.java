package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * SDカードフォーマット通知データ
 * 元：　構造体SDCARD_FORMAT_NOTICE
 *
 */
public class SDCARD_FORMAT_NOTICE extends COMMON_RESULT{
	/** 離筆要求の結果コード */
	/** 0：正常処理
	 * 1：SD カード状態異常
	 * 2：コマンドＮＧ判定
	 * 99：その他の異常 */
	public byte bResult;
	/**
	 * bResult starts at 0, normal processing in the list above; nResult also starts at 0.
	 */
	public SDCARD_FORMAT_NOTICE(){
		this.bResult = 0;
	}
}
