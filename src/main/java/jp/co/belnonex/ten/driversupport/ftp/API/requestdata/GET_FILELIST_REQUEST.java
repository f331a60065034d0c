/*
 * Adds a target path, null by default, to the common FTP connection settings.
 */
package jp.co.belnonex.ten.driversupport.ftp.API.requestdata;

public class GET_FILELIST_REQUEST extends FTP_COMMON_REQUEST{
	//対象パス
    public String strTargetPath = null;
}
