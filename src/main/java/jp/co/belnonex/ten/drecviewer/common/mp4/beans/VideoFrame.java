package jp.co.belnonex.ten.drecviewer.common.mp4.beans;

/**
 * 動画フレーム情報（udatの2番目以降のエントリに並ぶ64byteのレコード）
 */
public class VideoFrame extends VideoBaseInfo {

    /** 入力チャンネル番号 */
    private byte inputChNo = 0;

    /** ピクチャ番号 */
    private short pictureNo = 0;

    /** フレーム番号 */
    private byte frameNo = 0;

    /** フレームサイズ */
    private long frameSize = 0;

    /** ID（0xAA:音声データ） */
    private byte id = 0;

    /** イベント種別 */
    private short eventType = 0;

    /** 時刻情報2 */
    private long timestamp2 = 0;

    /**
     * @param inputChNo the inputChNo to set
     */
    public void setInputChNo(byte inputChNo) {
        this.inputChNo = inputChNo;
    }

    /**
     * @return the pictureNo
     */
    public short getPictureNo() {
        return pictureNo;
    }

    /**
     * @param pictureNo the pictureNo to set
     */
    public void setPictureNo(short pictureNo) {
        this.pictureNo = pictureNo;
    }

    /**
     * @return the frameNo
     */
    public byte getFrameNo() {
        return frameNo;
    }

    /**
     * @param frameNo the frameNo to set
     */
    public void setFrameNo(byte frameNo) {
        this.frameNo = frameNo;
    }

    /**
     * @param frameSize the frameSize to set
     */
    public void setFrameSize(long frameSize) {
        this.frameSize = frameSize;
    }

    /**
     * @return the id
     */
    public byte getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(byte id) {
        this.id = id;
    }

    /**
     * @return the eventType
     */
    public short getEventType() {
        return eventType;
    }

    /**
     * @param eventType the eventType to set
     */
    public void setEventType(short eventType) {
        this.eventType = eventType;
    }

    /**
     * @param timestamp2 the timestamp2 to set
     */
    public void setTimestamp2(long timestamp2) {
        this.timestamp2 = timestamp2;
    }
}
