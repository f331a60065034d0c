package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * ブロック解除要求送信結果データ 
 * SET_BLOCK_MENSETEI_REQUEST要求に対する結果を返します。
 *
 */
public class SET_DELETE_BLOCK_MOVIE_DATA {
	/** 画像種別ID *** */
	public byte bPictureID;
	/** レコーダ上に蓄積されている画像ファイル */
	public String strMovieName;
	/** 要求処理結果コード */
	/** 0：正常記録完了
	 * 1：指定されたProcessIDが解除要求中ではない
	 * 2：指定されたProcessIDが解除要求中
	 * 3：指定されたProcessIDが無い
	 * 4：画像種別IDが範囲外
	 * 5：ファイル名が\ProcessIDと異なる
	 * 6：time_tがProcessIDと異なる
	 * 7：指定されたファイルが存在しない
	 * 8：コマンドNG判定
	 * 99：その他の異常 */
	public int nResultCode;
}
