/*
 * Holds the fields of an event data request: picture number and file name; image, sound and
 * drive-info selectors; five camera selectors; start and end times; fps, format and size types;
 * and a movie data file path. Numeric fields start at 0 and strings start empty.
 */
package jp.co.belnonex.ten.driversupport.API.requestdata;

public class EVENT_DATA_REQUEST {
    /**静止画画像番号:*/
    public byte bPictureID = 0;

    /**保存ファイル名称*/
    public String strPictureName = "";

    /**画像データ*/
    public byte bImageData =  0;

    /**音声データ*/
    public byte bSoundData =  0;

    /**走行情報データ*/
    public byte bDInfData =  0;

    /**前面カメラの画像*/
    public byte bCamera1Image =  0;

    /** 後面カメラの画像 */
    public byte bCamera2Image =  0;

    /** オプション(車内用)カメラの画像 */
    public byte bCamera3Image =  0;

    /** オプションカメラの画像 */
    public byte bCamera4Image =  0;

    /** オプションカメラの画像 */
    public byte bCamera5Image =  0;

    /** 開始時間 */
    public int nStartTime = 0;

    /** 終了時間 */
    public int nEndTime = 0;

    /** fps */
    public byte fps = 0;

    /** format_type */
    public byte formatType = 0;

    /** size_type */
    public byte sizeType = 0;

    /** 動画用データのファイルパス */
    public String strFilePath = "";

}
