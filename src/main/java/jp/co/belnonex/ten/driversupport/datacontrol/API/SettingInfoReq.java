package jp.co.belnonex.ten.driversupport.datacontrol.API;

import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;

/**
 * 設定ファイル送信要求
 *
 */
public class SettingInfoReq {
	/** 送信要求の結果コード --> 0:受理 1:非受理 99:その他の異常*/
	public int nResult = 0;
	/** 設定ファイル送信件数　1~ */
	public int nSendDataBlockNum = 0;
	/** 設定ファイルデータ種別*/
	public FileUtil.FileTypeSendData fileTypeSendData;
}
