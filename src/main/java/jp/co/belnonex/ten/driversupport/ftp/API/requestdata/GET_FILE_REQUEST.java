/*
 * Extends the common FTP settings with a remote file name and a local save path, both null by
 * default.
 */
package jp.co.belnonex.ten.driversupport.ftp.API.requestdata;

public class GET_FILE_REQUEST extends FTP_COMMON_REQUEST{
	public String strRetrieveFile = null; //取得対象ファイル	
	public String strSaveFilePath = null; //保存ファイルパス
}
