package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * メンテナンスモード要求送信結果データ
 * 要求者のみ
 * 元：　構造体MAINTENANCE_MODE_RESULT
 *
 */
public class MAINTENANCE_MODE_RESULT extends COMMON_RESULT{
	/** メンテナンスモード終了要求片に対する応答
	 *  0x00: メンテナンスモード終了要求を許可
	 *  0x01: メンテナンスモード終了要求を不許可
	 *  0x02:  カード着脱中による不許可
	 *  0x03: 強制設定状態による不許可
	 *  0x04:  イベントアップロード中による不許可
	 *  0x05:  蓄積データ送信中による不許可
	 *  0x06:  応答なし
	 */
	public byte bResult;
	/**
	 * bResult starts at 0x00, which the list above reads as permission granted; nResult inherits
	 * 0.
	 */
	public MAINTENANCE_MODE_RESULT(){
		this.bResult = 0;
	}
}
