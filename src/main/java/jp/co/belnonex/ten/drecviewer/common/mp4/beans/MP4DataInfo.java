package jp.co.belnonex.ten.drecviewer.common.mp4.beans;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * mp4ファイルから読み込んだudat・mdatの情報
 */
public class MP4DataInfo {

    /** udatのエントリ一覧（先頭は基本情報、以降は1秒ごとのフレーム情報） */
    private List<UdatInfo> udatInfo = null;

    /** mdatボックス全体（ボックスヘッダを含む） */
    private ByteBuffer buffMdat = null;

    /** mdatボックスのファイル先頭からのオフセット */
    private int offsetMdat = 0;

    /**
     * @return the udatInfo (null until a udat box was read)
     */
    public List<UdatInfo> getUdatInfo() {
        return udatInfo;
    }

    /**
     * @param udatInfo the udatInfo to set
     */
    public void setUdatInfo(List<UdatInfo> udatInfo) {
        this.udatInfo = udatInfo;
    }

    /**
     * @return the buffMdat (null until an mdat box was read)
     */
    public ByteBuffer getBuffMdat() {
        return buffMdat;
    }

    /**
     * @param buffMdat the buffMdat to set
     */
    public void setBuffMdat(ByteBuffer buffMdat) {
        this.buffMdat = buffMdat;
    }

    /**
     * @return the offsetMdat
     */
    public int getOffsetMdat() {
        return offsetMdat;
    }

    /**
     * @param offsetMdat the offsetMdat to set
     */
    public void setOffsetMdat(int offsetMdat) {
        this.offsetMdat = offsetMdat;
    }
}
