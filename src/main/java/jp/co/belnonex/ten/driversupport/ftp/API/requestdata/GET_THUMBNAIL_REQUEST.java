/*
 * Extends the common FTP settings with control and data port numbers, the remote and local file
 * paths, and a size in kilobytes that defaults to zero.
 */
package jp.co.belnonex.ten.driversupport.ftp.API.requestdata;

public class GET_THUMBNAIL_REQUEST extends FTP_COMMON_REQUEST{
	public int iFTPControlPort = 21; //ftpコントロールport
	public int iFTPTransferPort = 32802; //ftpデータ転送port
	public String strRetrieveFile = null; //取得対象ファイル
	public String strSaveFilePath = null; //保存ファイルパス
	public int iDataSizeKB =0; //サムネイルデータサイズ

}
