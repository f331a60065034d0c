/*
 * Carries the status GetThumbnail sets: 0 on success, -1 on failure or cancel, and -2 when
 * rejected up front.
 */
package jp.co.belnonex.ten.driversupport.webdav.API.returndata;

/**
 * WebDAVコンバーターのサムネイルファイル取得戻り値
 */
public class GET_THUMBNAIL_RESULT
{
    public int nResultCode=0;
}
