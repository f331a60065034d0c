package jp.co.belnonex.ten.driversupport.datautil.API;

/**
 * <p>
 * メッセージ標準エラー
 * <p>
 * 各API関数が返すエラーを定義します。
 * <p>
 * 他のエラーはSOCKETエラーになります。
 *
 */

public class ErrorUtil {
    //SOCKET接続エラー
    public static final int ERRSOCKETCONNECT = 10001;
    //ブロッキングできないエラー
    public static final int ERRSOCKETNOTBLOCKING = 10002;
    //パラメータエラー
    public static final int ERRSOCKETTARGEUMENT = 10003;
    // ストリーム動作エラー
    public static final int ERRSOCKETSTREAM = 10004;
    //ライトエラー
    public static final int ERRSOCKETWRITE = 10005;
    //リードエラー
    public static final int ERRSOCKETREAD = 10006;
    //ファイル保存エラー
    public static final int ERRSAVEFILE = 10007;
    //タイムアウトエラー
    public static final int ERRTIMEOUT = 10008;
    //送信上限エラー
    public static final int ERRSENDLIMIT = 10009;
}
