package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * ブロック要求送信結果データ	 
 * 元：　構造体RELEASE_DELETE_BLOCK_RESULT
 * RELEASE_BLOCK_MENSETEI_REQUEST要求に対する結果を返します。
 */
public class SET_DELETE_BLOCK_RESULT {
	/** 画像種別ID　*/
	public byte bPictureID;
	/** レコーダ上に蓄積されている画像ファイル */
	public String strImageName;
	/** 要求処理結果コード
		解除要求記録時に、解除要求内容が正常か否かのチェックを行った結果を返す。
	 * 0：正常記録完了
	 * 1：既に間臨画像種別に対して消去要求済みである
	 * 2：最大同時記録可能数以上の消去要求はできない
	 * 3：画像種別IDが範囲外
	 * 4：コマンドNG判定
	 * 99：その他異常　
	 * */
	public int nResultCode;
}
