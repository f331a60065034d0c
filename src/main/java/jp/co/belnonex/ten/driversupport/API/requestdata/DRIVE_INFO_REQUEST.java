package jp.co.belnonex.ten.driversupport.API.requestdata;

import java.util.Calendar;

/**
 * リクエスト情報
 */
public class DRIVE_INFO_REQUEST {
    /** ドライブリクエストの対象の種類 */
    public byte bDataType = 0;

    /** 開始タイムスタンプ    */
    public Calendar calStartDate = null;

    /** 終了タイムスタンプ    */
    public Calendar calEndDate = null;

    /** 保存ファイルパス */
    public String strSaveFilePath = null;
}
