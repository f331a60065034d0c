package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * 想定要求レスポンスデータ
 * 元：　構造体COMMON_RESULT
 *
 */
public class COMMON_RESULT {
	/** 想定要求レスポンス処理結果 */
	public int nResult;
	/** 結果メッセージ */
	public String message;
	/**
	 * 0 is already Java's default for an int; this only makes the starting result explicit for
	 * every subclass.
	 */
	public COMMON_RESULT(){
		this.nResult = 0;
	}
}
