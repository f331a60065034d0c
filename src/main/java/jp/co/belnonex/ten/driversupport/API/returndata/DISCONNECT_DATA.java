package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * SD通信切断応答データ
 * 元：　構造体DISCONNECT_DATA
 *
 */
public class DISCONNECT_DATA extends COMMON_RESULT{
	/** <カード開通ステータス>: 0: カードがマウントされている　1: カード未マウント */
	public byte bCardOpen;
	/** <カード挿入状态>: 0: カードが挿入されている　1: 未挿入 */
	public byte bCardInsert;
	/** <メンテナンス状态>: 0: 通信中　1: メンテナンス中 */
	public byte bMaintenance;
	/** 切断要求理由 */
	public byte bType1;
	/** 切断要求下位理由コード */
	public byte bType2;
}
