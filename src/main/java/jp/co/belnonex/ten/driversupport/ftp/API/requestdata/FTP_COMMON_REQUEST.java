/*
 * Holds the connection settings shared by every FTP request type as public mutable fields with
 * defaults. The host address starts as null, so a caller supplies it.
 */
package jp.co.belnonex.ten.driversupport.ftp.API.requestdata;

public class FTP_COMMON_REQUEST{
	//FTPユーザ名
	public String strFTPUserName = "ftpuser";	
	//FTPユーザパスワード
	public String strFTPPassword = "FTP_PASSWORD_PLACEHOLDER";
	// サーバーIP	
	public String strHostIPAddress = null;
	//コントロールコネクションタイムアウト[sec]
	public int iTimeOutSec = 3;
}
