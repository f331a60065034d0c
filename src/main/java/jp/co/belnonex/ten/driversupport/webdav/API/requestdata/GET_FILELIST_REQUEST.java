/*
 * Adds to the shared WebDAV settings the server path whose file list is requested.
 */
package jp.co.belnonex.ten.driversupport.webdav.API.requestdata;

/**
 * WebDAVファイル一覧取得リクエストパラメータ
 */
public class GET_FILELIST_REQUEST extends WEBDAV_COMMON_REQUEST
{
    public String strTargetPath = null; //取得対象パス
}
