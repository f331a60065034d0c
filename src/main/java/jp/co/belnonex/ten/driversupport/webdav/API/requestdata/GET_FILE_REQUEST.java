/*
 * Names a server file to download, the local save path, and a byte-range string that defaults to
 * 0.
 */
package jp.co.belnonex.ten.driversupport.webdav.API.requestdata;

/**
 * WebDAVファイルデータ取得リクエストパラメータ
 */
public class GET_FILE_REQUEST extends WEBDAV_COMMON_REQUEST {
    public String strRetrieveFile = null;   //取得対象ファイル
    public String strSaveFilePath = null;   //保存先のファイルパス
    public String strByteRange = "0";       //取得ファイルの指定サイズ
}
