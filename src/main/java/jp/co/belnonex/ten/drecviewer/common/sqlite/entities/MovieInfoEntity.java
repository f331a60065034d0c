package jp.co.belnonex.ten.drecviewer.common.sqlite.entities;

import jp.co.belnonex.ten.drecviewer.common.sqlite.ISQLiteEntity;

/**
 * ドラレコデータエンティティ.<br>
 *
 */
public final class MovieInfoEntity implements ISQLiteEntity
{
    /** リストタイプ. */
    private Byte listType = null;
    /** 行ID. */
    private Integer rowId = null;
    /** 検出日付. */
    private Long detectDate = null;
    /** イベント種別. */
    private Byte eventType = null;
    /** トリガー種別. */
    private Byte triggerType = null;
    /** カメラ位置. */
    private Byte pictureId = null;
    /** ファイル名. */
    private String pictureName = null;
    /** 動画ファイルパス. */
    private String filePathMovie = null;
    /** サムネイルファイルパス. */
    private String filePathThumb = null;
    /** ファイル名2. */
    private String pictureName2 = null;
    /** 動画ファイルパス2. */
    private String filePathMovie2 = null;
    /** サムネイルファイルパス2. */
    private String filePathThumb2 = null;
    /** イベント発生日時. */
    private Long eventTimestamp = null;
    /** イベント発生日時（フレーム単位）. */
    private Integer frameNo = null;
    /** イベント発生ファイルインデックス. */
    private Integer fileIndex = null;

    /**
     * リストタイプを取得する。<br>
     *
     * @return リストタイプ.
     */
    public Byte getListType()
    {
        // The Byte fields (list type, event type, trigger type and camera position) hold signed
        // values from -128 to 127. A code above 127 reads back negative unless it is masked with
        // 0xFF.
        return listType;
    }

    /**
     * リストタイプを設定する。<br>
     *
     * @param listType リストタイプ.
     */
    public void setListType(final Byte listType)
    {
        this.listType = listType;
    }

    /**
     * 行IDを取得する。<br>
     *
     * @return 行ID.
     */
    public Integer getRowId()
    {
        // Null until set. Unboxing a null Integer into an int throws NullPointerException.
        return rowId;
    }

    /**
     * 行IDを設定する。<br>
     *
     * @param rowId 行ID.
     */
    public void setRowId(final Integer rowId)
    {
        this.rowId = rowId;
    }

    /**
     * 検出日付を取得する。<br>
     *
     * @return 検出日付.
     */
    public Long getDetectDate()
    {
        // Nothing in this class ties the detection date to the event timestamp. Each is stored
        // exactly as given.
        return detectDate;
    }

    /**
     * 検出日付を設定する。<br>
     *
     * @param detectDate 検出日付.
     */
    public void setDetectDate(final Long detectDate)
    {
        this.detectDate = detectDate;
    }

    /**
     * イベント種別を取得する。<br>
     *
     * @return イベント種別.
     */
    public Byte getEventType()
    {
        return eventType;
    }

    /**
     * イベント種別を設定する。<br>
     *
     * @param eventType イベント種別.
     */
    public void setEventType(final Byte eventType)
    {
        this.eventType = eventType;
    }

    /**
     * トリガー種別を取得する。<br>
     *
     * @return トリガー種別.
     */
    public Byte getTriggerType()
    {
        return triggerType;
    }

    /**
     * トリガー種別を設定する。<br>
     *
     * @param triggerType トリガー種別.
     */
    public void setTriggerType(final Byte triggerType)
    {
        this.triggerType = triggerType;
    }

    /**
     * カメラ位置を取得する。<br>
     *
     * @return カメラ位置.
     */
    public Byte getPictureId()
    {
        return pictureId;
    }

    /**
     * カメラ位置を設定する。<br>
     *
     * @param pictureId カメラ位置.
     */
    public void setPictureId(final Byte pictureId)
    {
        this.pictureId = pictureId;
    }

    /**
     * ファイル名を取得する。<br>
     *
     * @return ファイル名.
     */
    public String getPictureName()
    {
        // The first picture name, movie path and thumbnail path form one set. The fields ending in
        // 2 form a second set and may stay null on their own.
        return pictureName;
    }

    /**
     * ファイル名を設定する。<br>
     *
     * @param pictureName ファイル名.
     */
    public void setPictureName(final String pictureName)
    {
        this.pictureName = pictureName;
    }

    /**
     * 動画ファイルパスを取得する。<br>
     *
     * @return 動画ファイルパス.
     */
    public String getFilePathMovie()
    {
        return filePathMovie;
    }

    /**
     * 動画ファイルパスを設定する。<br>
     *
     * @param filePathMovie 動画ファイルパス.
     */
    public void setFilePathMovie(final String filePathMovie)
    {
        this.filePathMovie = filePathMovie;
    }

    /**
     * サムネイルファイルパスを取得する。<br>
     *
     * @return サムネイルファイルパス.
     */
    public String getFilePathThumb()
    {
        return filePathThumb;
    }

    /**
     * サムネイルファイルパスを設定する。<br>
     *
     * @param filePathThumb サムネイルファイルパス.
     */
    public void setFilePathThumb(final String filePathThumb)
    {
        this.filePathThumb = filePathThumb;
    }

    /**
     * ファイル名2を取得する。<br>
     *
     * @return ファイル名2.
     */
    public String getPictureName2()
    {
        // Each setter writes only its own field. Nothing here keeps the second set consistent with
        // the first.
        return pictureName2;
    }

    /**
     * ファイル名2を設定する。<br>
     *
     * @param pictureName2 ファイル名2.
     */
    public void setPictureName2(final String pictureName2)
    {
        this.pictureName2 = pictureName2;
    }

    /**
     * 動画ファイルパス2を取得する。<br>
     *
     * @return 動画ファイルパス2.
     */
    public String getFilePathMovie2()
    {
        return filePathMovie2;
    }

    /**
     * 動画ファイルパス2を設定する。<br>
     *
     * @param filePathMovie2 動画ファイルパス2.
     */
    public void setFilePathMovie2(final String filePathMovie2)
    {
        this.filePathMovie2 = filePathMovie2;
    }

    /**
     * サムネイルファイルパス2を取得する。<br>
     *
     * @return サムネイルファイルパス2.
     */
    public String getFilePathThumb2()
    {
        return filePathThumb2;
    }

    /**
     * サムネイルファイルパス2を設定する。<br>
     *
     * @param filePathThumb2 サムネイルファイルパス2.
     */
    public void setFilePathThumb2(final String filePathThumb2)
    {
        this.filePathThumb2 = filePathThumb2;
    }

    /**
     * イベント発生日時を取得する。<br>
     *
     * @return イベント発生日時.
     */
    public Long getEventTimestamp()
    {
        // The event time is spread over eventTimestamp, frameNo and fileIndex. Set them together
        // so they describe the same event.
        return eventTimestamp;
    }

    /**
     * イベント発生日時を設定する。<br>
     *
     * @param eventTimestamp イベント発生日時.
     */
    public void setEventTimestamp(final Long eventTimestamp)
    {
        this.eventTimestamp = eventTimestamp;
    }

    /**
     * イベント発生日時（フレーム単位）を取得する。<br>
     *
     * @return イベント発生日時（フレーム単位）.
     */
    public Integer getFrameNo()
    {
        return frameNo;
    }

    /**
     * イベント発生日時（フレーム単位）を設定する。<br>
     *
     * @param frameNo イベント発生日時（フレーム単位）.
     */
    public void setFrameNo(final Integer frameNo)
    {
        // No range check is made, so a negative frame number is stored as given.
        this.frameNo = frameNo;
    }

    /**
     * イベント発生ファイルインデックスを取得する。<br>
     *
     * @return イベント発生ファイルインデックス.
     */
    public Integer getFileIndex()
    {
        return fileIndex;
    }

    /**
     * イベント発生ファイルインデックスを設定する。<br>
     *
     * @param fileIndex イベント発生ファイルインデックス.
     */
    public void setFileIndex(final Integer fileIndex)
    {
        this.fileIndex = fileIndex;
    }
}
