package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * 車両動態通知データ
 * 元：　構造体MOVEMENT_NOTICE_DATA
 *
 */
public class MOVEMENT_NOTICE_DATA {
	/** 車両動態検出時の車両情報 */
	public DRIVE_INFO_DATA dInfData;
	/** 種別コード */
	public byte bType1;
	/** 種別詳細コード */
	public byte bType2;
}
