/*
 * Carries the retrieved file-name array together with a status code that is 0 unless set.
 */
package jp.co.belnonex.ten.driversupport.webdav.API.returndata;

/**
 * WebDAVファイル一覧取得戻り値
 */
public class GET_FILELIST_RESULT
{
    public String[] sFileList ;         //ファイル一覧
    public int nResultCode=0;           //リクエストステータス
}
