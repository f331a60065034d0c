package jp.co.belnonex.ten.driversupport.API.requestdata;

import android.content.Context;

/**
 * D-Driveと接続するためのデータを所有します。
 */
public class CONNECT_REQUEST {
    /** IPアドレス文字列 */
    public String strAddress = "";

    /** SSID文字列 */
    public String strSsid = "";

    /** ポート番号 */
    public int nPortNo = 0;

    /**リクエストポイント*/
    public int nRequestPoint = 0;

    /**リクエスト走行情報*/
    public int nRequestDriveInfo = 0;

    /**リクエストデジタコ情報*/
    public int nRequestDigitacho = 0;

    /**リクエストDlog情報*/
    public int nRequestDlog = 0;

    /**リクエストEvent情報*/
    public int nRequestEvent = 0;

    /**リクエストStatus情報*/
    public int nRequestStatus = 0;

    /**リクエストAlert情報*/
    public int nRequestAlert = 0;

    /**コンテキスト*/
    public Context context = null;

    /**パスワード*/
    public String strPassword = "";

}
