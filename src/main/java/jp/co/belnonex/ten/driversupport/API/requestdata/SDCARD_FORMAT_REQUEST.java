package jp.co.belnonex.ten.driversupport.API.requestdata;

/**
 * SDカードのフォーマットリクエスト情報
 */
public class SDCARD_FORMAT_REQUEST {
    /**フォーマット種別*/
    public byte bFormat = 0;
}
