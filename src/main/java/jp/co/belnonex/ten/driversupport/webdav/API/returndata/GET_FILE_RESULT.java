/*
 * Carries only the status code of a file download, which defaults to 0.
 */
package jp.co.belnonex.ten.driversupport.webdav.API.returndata;

/**
 * WebDAVファイルデータ取得戻り値
 */
public class GET_FILE_RESULT {
    public int nResultCode = 0;   //リクエストステータス
}
