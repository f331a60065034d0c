/*
 * Holds the result code and saved file path of a drive-information request; the code starts at
 * zero.
 */
package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * 走行情報要求送信結果データ
 * 元：　構造体DRIVE_REQUEST_RESULT
 *
 */
public class DRIVE_INFO_REQUEST_RESULT{
	/** 走行情報要求送信処理結果 */
	public int nRecieveResult;
	/** 走行情報ファイルパス */
	public String strSaveFileFullPath;
	public DRIVE_INFO_REQUEST_RESULT(){
		this.nRecieveResult = 0;
	}
}
