package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * 走行情報送信確認応答データ
 * 元：　構造体DRIVE_CONFIRM_DATA
 *
 */
public class DRIVE_CONFIRM_DATA extends COMMON_RESULT{
	/** 受信完了したデータ種別 */
	public byte dataType;

	/** 受信結果 */
	/** 0：正常受信完了 */
	/** 1：受信失敗 */
	/** 99：その他エラー */
	public int nRecieveResult;
	
	/**
	 * An unset result stays 0, which the code list above reads as normal receipt complete.
	 */
	public DRIVE_CONFIRM_DATA(){
		this.nRecieveResult = 0;
	}
}
