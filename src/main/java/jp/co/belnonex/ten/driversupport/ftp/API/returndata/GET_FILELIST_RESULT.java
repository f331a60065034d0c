/*
 * Carries a result code, zero by default, and an array of file names that stays null until it is
 * assigned.
 */
package jp.co.belnonex.ten.driversupport.ftp.API.returndata;

public class GET_FILELIST_RESULT{
	//リザルトコード
    public int nResultCode = 0;
	//ターゲットファイルリスト
	public String sFileList[];
}
