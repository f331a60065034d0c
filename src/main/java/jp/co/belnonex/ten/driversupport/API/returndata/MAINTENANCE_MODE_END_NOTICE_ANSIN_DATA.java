package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * 険見内容
 * 元：　構造体MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA
 *
 */
public class MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA extends COMMON_RESULT{
	
	/** メンテナンスモード終了通知にたいする応答 */
	/** 0x00: メンテナンスモード終了通知確認 */
	public byte bData;
}
