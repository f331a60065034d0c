/*
 * Names the thumbnail file to fetch, the local file to write, and a size in kilobytes that
 * GetThumbnail turns into the Range header.
 */
package jp.co.belnonex.ten.driversupport.webdav.API.requestdata;

/**
 * WebDAVコンバーターのサムネイルファイル取得
 */
public class GET_THUMBNAIL_REQUEST extends WEBDAV_COMMON_REQUEST
{
    /*
     *  変数名             設定値
     */
    public String strRetrieveFile=null;     //サムネイルファイル
    public String strSaveFilePath=null;     //保存先のファイルパス
    public int iDataSizeKB=0;               //Byte指定（KB単位）
}
