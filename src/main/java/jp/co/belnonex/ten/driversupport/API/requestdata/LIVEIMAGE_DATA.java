/*
 * Holds the settings for a live image request: image, sound and drive-info selectors, five camera
 * selectors, and fps, format and size types, each one signed byte that starts at 0.
 */
package jp.co.belnonex.ten.driversupport.API.requestdata;

public class LIVEIMAGE_DATA {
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

    /** fps */
    public byte bFps = 0;

    /** format_type */
    public byte bFormatType = 0;

    /** size_type */
    public byte bSizeType = 0;
}
