/*
 * Holds the server host, port and account fields that every request class here inherits, with
 * default user name, password and port 80.
 */
package jp.co.belnonex.ten.driversupport.webdav.API.requestdata;

/**
 * WebDAV共通リクエストパラメータ
 */
public class WEBDAV_COMMON_REQUEST {
    public String strWevDavUserName = "davuser";    //WebDAVユーザ名
    public String strWebDavPassword = "YOUR_WEBDAV_PASSWORD";    //WebDAVパスワード
    public String strWebDavUrl = null;              //WebDAVサーバーURL
    public String strPort = "80";                   //ポート
    public int iTimeoutSec = 3;                     //　接続タイムアウト（秒）
}
