package jp.co.belnonex.ten.driversupport.API.requestdata;

import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;

/**
 * 設定ファイルを取得するためのデータを所有します。
 */
public class SETTING_FILE_REQUSET {
    /** 取得対象ファイルタイプ */
    public FileUtil.FileType fileType;

    /** ファイルパス */
    public String filePath = "";

}
