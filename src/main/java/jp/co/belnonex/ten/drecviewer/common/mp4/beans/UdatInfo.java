package jp.co.belnonex.ten.drecviewer.common.mp4.beans;

/**
 * udatボックスの1エントリ（mdat内のデータ位置）
 */
public class UdatInfo {

    /** データのオフセット（ファイル先頭からの位置） */
    private int offset = 0;

    /** データ長 */
    private int length = 0;

    /**
     * @return the offset (file-absolute, not relative to the mdat box)
     */
    public int getOffset() {
        return offset;
    }

    /**
     * @param offset the offset to set
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * @return the length in bytes
     */
    public int getLength() {
        return length;
    }

    /**
     * @param length the length to set
     */
    public void setLength(int length) {
        this.length = length;
    }
}
