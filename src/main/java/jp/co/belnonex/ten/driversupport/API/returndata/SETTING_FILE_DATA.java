package jp.co.belnonex.ten.driversupport.API.returndata;

import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;

/**
 * 設定ファイルデータ
 * 元：　構造体SETTING_FILE_DATA
 *
 */
public class SETTING_FILE_DATA {
	/** 受信完了したデータ種別 */
	public FileUtil.FileType fileType;
	/** 設定ファイルの保存先ファイルフードパス */
	public String strFilePath;
	/** 要求処理結果コード */
	/** 0：正常受信完了
	 * 1：設定ファイル無し
	 * 2：設定ファイルあり
	 * 99：その他エラー */
	public int nRecievedResult;
}
