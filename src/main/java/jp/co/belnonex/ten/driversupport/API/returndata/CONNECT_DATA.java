package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * SD通信接続応答データ
 * 元：　構造体CONNECT_DATA
 *
 */
public class CONNECT_DATA {
	/** 接続ID */
	public int nConnectID;
	/** 接続方式 */
	public int nMode;
	/** 接続ポート番号 */
	public int nPortNo;
	/** エラー状況 */
	public byte bErrorStatus;
	/** 実際に接続したアドレス */
	public String strAddress;
	/** 接続要求の結果コード*/
	public int nResultCode;
	
	/**
	 * Only the error status is set here; every other field keeps Java's default of 0 or null.
	 */
	public CONNECT_DATA(){
		this.bErrorStatus = 0;
	}
}
