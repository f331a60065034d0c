package jp.co.belnonex.ten.driversupport.API.requestdata;

/**
 * 削除禁止解除リクエスト情報
 */
public class RELEASE_DELETE_BLOCK_REQUEST {
    /**画像番号:*/
    public byte bPictureID = 0;

    /**動画ファイル名称*/
    public String strMovieName = "";
}
