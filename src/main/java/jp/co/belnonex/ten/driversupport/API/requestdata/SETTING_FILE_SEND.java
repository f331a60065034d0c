package jp.co.belnonex.ten.driversupport.API.requestdata;

import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;

/**
 * 設定ファイルを送信するためのデータを所有します。
 */
public class SETTING_FILE_SEND {
    /** 送信対象ファイルタイプ */
    public FileUtil.FileTypeSendData fileSendData;

    /** ファイルパス */
    public String strFilePath = "";

}
