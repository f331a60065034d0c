package jp.co.belnonex.ten.driversupport.datacontrol.API;

/**
 * ファイル受信データ保持用クラス
 */
public class FileReceiveRetain {
	/** DevelopId情報 */
	public Object _obj;

	/** エラーコード */
	public int nErrorCode = 0;

	/** 総データブロック数 */
	public int nAllDataBlock;

	/** 設定ファイル送信要求状態 */
	public boolean blnSetInf = false;

	/** 走行情報結果通知データ種別一覧 */
	public byte[] bDInfFileType;

	/** 設定送信結果通知ファイルデータ種別一覧 */
	public byte[] bSetInfFileType;

	/** 動画像ファイル名 */
	public byte[] bPictureID;

	/** 連続蓄積データ送信時タイマ */
	public long lAllPeriod = 0;

	/** コマンド送信時タイマ */
	public long lSendPeriod = 0;

	/** ファイル受信成否 */
	public boolean blnFileRecieveSuccess = true;

	/** 送信再開用ブロック数 */
	public  byte[] bSendDataBlockNum;

	/** 送信リトライ回数 */
	public byte nTransNum = 0x00;
}
