/*
 * Warning notice pairing a drive-information record with two type code bytes.
 */
package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * 警告通知データ
 * 元：　構造体WARNING_NOTICE_DATA
 *
 */
public class WARNING_NOTICE_DATA {
	public DRIVE_INFO_DATA dInfData;
	public byte bType1;
	public byte bType2;
}
