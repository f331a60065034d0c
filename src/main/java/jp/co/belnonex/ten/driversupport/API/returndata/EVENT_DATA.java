package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * イベント詳細取得データ
 * 元：　構造体EVENT_DATA
 *
 */
public class EVENT_DATA {
	/** 画像種別ID */
	/** 0：エンジン始動判定	1：エンジン停止判定
 		2：センサ未装着判定	3：事故判定
 		4：前方衝突警告判定	5：危険地域検出判定
	 	6：急加速判定	7：急減速判定
	 	8：急右折判定	9：急左折判定
	 	10：チケット検出判定	99：設定コマンドNG判定 */
	public byte bPictureID;
	/** 画像ファイル */
	public String strPictureFullPath;
	/** 検出結果コード
	 * 0：正常完了
	 * 1：指定された画像種別がブロック削除されている
	 * 2：detectDateで指定された画像が存在しない
	 * 3：同内容のコマンドが実行中
	 * 4：指定された画像ファイル名が複数存在する
	 * 5：コマンドNG判定
	 * 99：その他の異常
	 */
	public int nResultCode;
	
}
