package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * ブロック解除要求送信結果データ	 
 * GET_BLOCKLIST_MENSETEI_REQUEST要求に対する結果を返します。
 */
public class RELEASE_DELETE_BLOCK_RESULT {
	/** 画像種別ID　*/
	public byte bPictureID;
	/** レコーダ上に蓄積されている画像ファイル */
	public String strImageName;
	/**要求処理結果コード
	 * レコーダのブロック解除処理結果
	 * 解除要求処理結果のコードが4,5以外の場合は、strImageNameに""を設定して返却する。また、0x01または0x02によらず、全てのイベント画像種別IDを返却する。
	 * 0：正常完了
	 * 1：指定された画像種別について蓄積ありの画像ファイルが複数存在する
	 * 2：指定された画像種別について蓄積ありの画像ファイルが存在しない
	 * 3：コマンドNG判定
	 * 4：解除要求処理結果OKかつ、ブロック解除処理失敗
	 * 5：解除要求処理結果NGかつ、ブロック解除処理成功
	 * 99：その他の異常
	 */
	public int nResultCode;

}
