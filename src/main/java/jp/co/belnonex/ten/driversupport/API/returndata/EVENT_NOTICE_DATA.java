package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * イベント通知データ
 * 元：　構造体EVENT_NOTICE_DATA
 *
 */
public class EVENT_NOTICE_DATA extends DRIVE_INFO_DATA{
	/** 画像種別ID */
	/** 0：エンジン始動判定	1：エンジン停止判定
 		2：センサ未装着判定	3：事故判定
 		4：前方衝突警告判定	5：危険地域検出判定
	 	6：急加速判定	7：急減速判定
	 	8：急右折判定	9：急左折判定
	 	10：チケット検出判定	99：設定コマンドNG判定 */
	public byte bPictureID;
	/** 収集したEP詳細情報ファイルの保存先 */
	public String strDetailFilePath;
	/** 画像ファイル */
	public String strPictureName;
	
}
