package jp.co.belnonex.ten.driversupport.API.returndata;

import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;

/**
 * 設定ファイル送信結果データ
 * 元：　構造体SETTING_FILE_SEND_DATA
 *
 */
public class SETTING_FILE_SEND_DATA {
	/** 送信したファイル種別 */
	public FileUtil.FileTypeSendData fileTypeSendData;
	/** 送信したファイルフードパス */
	public String strFilePath;
	/** 要求処理結果コード */
	/** 0:送信完了 1:返答なし 2:返答あり **/
	public int nRecievedResult;
}
