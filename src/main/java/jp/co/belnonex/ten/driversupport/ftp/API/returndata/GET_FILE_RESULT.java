/*
 * Carries only a result code, which starts at zero.
 */
package jp.co.belnonex.ten.driversupport.ftp.API.returndata;

public class GET_FILE_RESULT{
	//リザルトコード
    public int nResultCode = 0;   
}
