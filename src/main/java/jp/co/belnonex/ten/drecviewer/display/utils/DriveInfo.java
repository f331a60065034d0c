/*
 * Decodes one 32-byte driving record from a buffer at a given offset, copying its two type bytes,
 * four-byte timestamp and switch byte so the buffer can be reused. Type, UTC time and local
 * Calendar are decoded lazily and cached; ACC starts as bit 0x10 of the switch byte and may be
 * overwritten through setACC.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;

import jp.co.belnonex.ten.drecviewer.display.utils.DriveInfoUtilsConst.DriveInfoType;

/**
* 走行情報クラス
*/
public class DriveInfo {

    /**
     * インデックス - イベントのタイプ
     */
    private static final short ADDR_TYPE1 = 0x00;
    /**
     * インデックス - システム用
     */
    private static final short ADDR_TYPE2 = 0x01;

    private static final short ADDR_TIME = 0x02;

    private static final short ADDR_SW = 0x1E;

    /*
     * フィールド
     */
    private DriveInfoType type = null;
    private Calendar timeLocal = null;
    private byte[] bTime;
    private byte bType1;
    private byte bType2;
    private byte bSw;
    private boolean acc;

    /**
     * -1 marks not yet decoded; decoded values are never -1, being an unsigned 32-bit count times
     * 1000.
     */
    private long dateTimeUTCMillis = -1L;

    /**
     * buf must hold at least pos + 0x1F bytes.
     */
    public DriveInfo(int pos, byte[] buf) {
        setType(pos, buf);
        setTime(pos, buf);
        setSw(pos, buf);
    }

    /*
     * イベント種別取得
     */
    public DriveInfoType getType() {
        if (this.type == null) {
            this.type = DriveInfoUtilsConst.DriveInfoType.getType(this.bType1, DriveInfoType.None);
        }
        return this.type;
    }

    public byte getType1()
    {
        return this.bType1;
    }

    public byte getType2()
    {
        return this.bType2;
    }

    /*
     * 表示用時刻取得
     */
    public Calendar getTimeLocal() {
        // The same Calendar object is returned on every call, so changing it changes it for all
        // later callers.
        if (this.timeLocal == null) {
            this.timeLocal = fromLocalTime(getDateTimeUTCMillis());
        }
        return this.timeLocal;
    }

    /*
     * ACCビットの状態を返します。
     */
    public boolean getAccBit() {
        // A switch byte of 0x13 has the bit set; 0x0F does not.
        return (this.bSw & 0x10) != 0;
    }

    /*
     * ACC状態を返します。
     */
    public boolean getACC() {
        return this.acc;
    }

    /*
     * ACC状態を設定します
     */
    public void setACC(boolean bOn) {
        this.acc = bOn;
    }

    /**
     * イベント種別設定
     */
    private void setType(int pos, byte[] buf) {
        this.bType1 = buf[(pos + ADDR_TYPE1)];
        this.bType2 = buf[(pos + ADDR_TYPE2)];
    }

    /**
     * 時刻設定
     */
    private void setTime(int pos, byte[] buf) {
        byte[] b = new byte[4];
        System.arraycopy(buf, (pos + ADDR_TIME), b, 0, 4);
        this.bTime = b;
    }

    /**
     * スイッチ情報を設定し、ACCビットからACC状態を設定します。
     */
    private void setSw(int pos, byte[] buf) {
        this.bSw = buf[(pos + ADDR_SW)];
        this.acc = getAccBit();
    }

    /**
     * UTC記録時間を取得します。
     */
    public long getDateTimeUTCMillis() {
        if (this.dateTimeUTCMillis == -1L) {
            byte[] b = new byte[8];
            // The four bytes fill the low half of an eight-byte big-endian buffer, so they read as
            // unsigned seconds: 00 00 01 00 gives 256 s, stored as 256000 ms.
            System.arraycopy(this.bTime, 0, b, 4, 4);

            long dateTimeUTCMillis = 0L;
            try
            {
                ByteBuffer bb = ByteBuffer.wrap(b);
                bb.order(ByteOrder.BIG_ENDIAN);

                dateTimeUTCMillis = bb.getLong();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.dateTimeUTCMillis = (dateTimeUTCMillis * 1000);
        }
        return this.dateTimeUTCMillis;
    }

    public static Calendar fromLocalTime(long dateTimeUTCMillis){
        return DateTimeBuilder.getInstance().getCal(dateTimeUTCMillis);
    }
}
