/*
 * Converts numbers to and from big-endian byte arrays and packed BCD, decodes device values such
 * as sign-flagged angles and g-sensor readings, computes XOR and sum checksums, and throttles
 * button clicks. The byte helpers use ByteBuffer's default big-endian order, so the most
 * significant byte comes first. The click throttle keeps the last accepted time in one static
 * field shared by all callers; the other methods keep no state.
 */
package jp.co.belnonex.ten.drecviewer.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.driversupport.datautil.API.Bytes;

/**
 * 共通ユーティルクラス。<br>
 *
 */
public final class CommonUtils
{
    /** ボタン多重押し防止機能の時間数. */
    public static final long CLICK_DELAY = 1000;

    /** int型のバイト数. */
    private static final int CAPACITY_INT = 4;
    /** short型のバイト数. */
    private static final short CAPACITY_SHORT = 2;

    /** 角度の符号判定閾値. */
    private static final int DEGREE_THRESHOLD_VALUE = 0x800000;

    /** gセンサー計算のベース. */
    private static final BigDecimal G_VALUE_MUL = new BigDecimal(8000);
    /** gセンサー計算の小数桁数. */
    private static final int G_VALUE_SCALE = 3;

    /** 1度あたりの秒数. */
    private static final BigDecimal SEC_OF_ARK = new BigDecimal(3600);
    /** 角度の小数桁数. */
    private static final int DEGREE_SCALE = 6;

    /**
     * Time of the last accepted click in milliseconds; starting at 0 lets the first click pass.
     */
    private static long mOldClickTime = 0;

    private CommonUtils()
    {
    }

    /** Int型からバイト配列に変換する。.
     * @param arg int型の値
     * @return byte型の配列
     */
    public static final byte[] num2bytes(int arg)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(CAPACITY_INT);
        byteBuffer.putInt(arg);
        byteBuffer.flip();

        // array() returns the whole backing array whatever the position and limit say, so the flip
        // has no effect on the result; 258 gives {0, 0, 1, 2}.
        return byteBuffer.array();
    }

    /** Short型からバイト配列に変換する。.
     * @param arg short型の値
     * @return byte型の配列
     */
    public static final byte[] num2bytes(short arg)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(CAPACITY_SHORT);
        byteBuffer.putShort(arg);
        byteBuffer.flip();

        return byteBuffer.array();
    }

    /** Long型からバイト配列に変換する。.
     * @param arg Long型の値
     * @return byte型の配列
     */
    public static final byte[] num2bytes(long arg)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(Long.SIZE / 8);
        byteBuffer.putLong(arg);
        byteBuffer.flip();

        return byteBuffer.array();
    }

    /** float型をbyte配列に変換する。<br>
     *
     * @param arg float型の変数
     * @return float型をbyte配列に変換した結果
     */
    public static byte[] float2bytes(float arg)
    {
        return ByteBuffer.allocate(Float.SIZE / 8).putFloat(arg).array();
    }

    /** バイト配列をfloat型に変換する。<br>
     *
     * @param bytes byte配列
     * @return バイト配列をfloat型に変換した結果
     */
    public static float bytes2float(byte[] bytes)
    {
        // Reads the first four bytes as a big-endian float; a shorter array throws
        // BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getFloat();
    }

    /** バイト配列を整数型に変換する。<br>
     *
     * @param bytes byte配列
     * @return バイト配列を整数型に変換した結果
     */
    public static int bytes2Integer(byte[] bytes)
    {
        // Shorter arrays are left-padded with zero bytes and read big-endian, so {0x01, 0x02}
        // becomes 258. Arrays longer than four bytes give 0, and an empty array also gives 0.
        int size = CAPACITY_INT - bytes.length;
        if (size < 0)
        {
            return 0;
        }
        ByteBuffer bb = ByteBuffer.allocate(CAPACITY_INT);

        for (int i = 0; i < size; i++)
        {
            bb.put((byte) 0x00);
        }

        bb.put(bytes);
        bb.flip();

        return bb.getInt();
    }

    /** 秒を角度に変換する。.
     * @param arcSec 秒数
     * @return 角度
     */
    public static double convArcSec2Degree(byte[] arcSec)
    {
        // Bit 23 flags a negative angle and the bits below it hold the magnitude, so 0x800000 +
        // 36000 decodes as minus the angle of 36000.
        int num = CommonUtils.bytes2Integer(arcSec);

        // 閾値のビットによって+ -を判定する
        boolean isMinus = DEGREE_THRESHOLD_VALUE <= num ? true : false;

        if (isMinus)
        {
            num -= DEGREE_THRESHOLD_VALUE;
        }

        BigDecimal degree = new BigDecimal(num).setScale(DEGREE_SCALE);
        // Multiplying by ten, dividing by 3600 at scale 6 and moving the point two places left
        // divides the value by 36000 overall: 36000 becomes 1.000000 degree, and 0x800000 + 36000
        // becomes -1.0.
        degree = degree.multiply(BigDecimal.TEN).divide(SEC_OF_ARK, BigDecimal.ROUND_DOWN);
        degree = degree.movePointLeft(2);

        if (isMinus)
        {
            degree = degree.negate();
        }

        // 小数第６位より下は切り捨て
        degree = degree.setScale(DEGREE_SCALE, BigDecimal.ROUND_DOWN);

        return degree.doubleValue();
    }

    /** 対象データ受信したgセンサの値から（G）に変換する。.
     * @param data データ
     * @return gセンサの値
     */
    public static final double getSenserGValue(int data)
    {
        if (data == 0)
        {
            return 0;
        }
        // Divides by 8000 and truncates toward zero at three decimals: 12345 gives 1.543 and 4000
        // gives 0.5.
        BigDecimal g = new BigDecimal(data).divide(G_VALUE_MUL, G_VALUE_SCALE, BigDecimal.ROUND_DOWN);
        return g.doubleValue();
    }

    /** v=√(x²+y²)でベクトル値を算出する.
     *
     * @param x xのgセンサー値
     * @param y yのgセンサー値
     * @return ベクトル絶対値
     */
    public static final BigDecimal calcVectorMotion(double x, double y)
    {
        BigDecimal aX = new BigDecimal(x);
        BigDecimal aY = new BigDecimal(y);

        BigDecimal bigX = aX.abs();
        BigDecimal bigY = aY.abs();

        BigDecimal pX = bigX.pow(2);
        BigDecimal pY = bigY.pow(2);

        double v = Math.sqrt((pX.add(pY)).doubleValue());

        // The square root is taken in double and truncated, not rounded, to three decimals; x=3
        // and y=4 give 5.000.
        BigDecimal result = new BigDecimal(v).setScale(3, RoundingMode.DOWN);
        return result;
    }

    /** byte配列のXORを計算する.
     *
     * @param byteAry byte配列
     * @return byte配列のXORを計算した結果
     */
    public static final byte calcXorBytes(byte[] byteAry)
    {
        // The fold starts at index 0 with 0, so an empty array gives 0 and {0x0F, 0xF0} gives
        // 0xFF.
        return calcXorBytes(byteAry, 0, (byte) 0x00);
    }

    /** byte配列のXORを計算する.
     *
     * @param byteAry byte配列
     * @param index byte配列Index
     * @param xor xor
     * @return byte配列のXORを計算した結果
     */
    private static final byte calcXorBytes(byte[] byteAry, int index, byte xor)
    {
        // Recurses once per byte, so the call depth equals the array length.
        if (index == byteAry.length)
        {
            return xor;
        }
        else
        {
            xor = (byte) (xor ^ byteAry[index]);
            return calcXorBytes(byteAry, ++index, xor);
        }
    }

    /** Update用のチェックサムの計算.
     *
     * @param data データ
     * @return byte配列の各値を加算した合計値から切り出したbyte配列
     */
    public static final byte[] calcUpdtCheckSum(byte[] data)
    {
        long sum = 0L;
        for (int i = 0; i < data.length; i++)
        {
            // Masking with 0xFF adds each byte as 0 to 255, so 0xFF counts as 255 rather than -1.
            sum += ((data[i]) & 0xFF);
        }

        return Bytes.copyofByteData(Bytes.convertLongToByte(sum), 2, 4);
    }

    /** short(４桁)をBCDデータとしてbyte配列に変換する。<br>
     *
     * @param arg short(４桁)
     * @return short(４桁)をBCDデータとしてbyte配列に変換した結果
     */
    public static final byte[] num2bytesBCD(short arg)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(CAPACITY_SHORT);
        // Expects 0 to 9999: 1234 splits into 12 and 34, each packed into one BCD byte, giving
        // {0x12, 0x34}.
        byte high = (byte) (arg / Math.pow(10, 2)); // 上位2桁を取得
        byte low = (byte) (arg % Math.pow(10, 2)); // 下位2桁を取得
        byteBuffer.put(0, num2Bcd(high));
        byteBuffer.put(1, num2Bcd(low));
        byteBuffer.flip();

        return byteBuffer.array();
    }

    /** byteデータをBCDデータに変換する。<br>
     *
     * @param num byteデータ
     * @return byteデータをBCDデータに変換した結果
     */
    public static byte num2Bcd(byte num)
    {
        // Tens go in the high nibble and units in the low one, so 59 gives 0x59; the input must be
        // 0 to 99 to fit two digits.
        return (byte) (((num / 10) << 4) + (num % 10));
    }

    /** short(４桁)のBCDデータをshort(４桁)の2進数に変換する。<br>
     *
     * @param num short(４桁)のBCDデータ
     * @return short(４桁)のBCDデータをshort(４桁)の2進数に変換した結果
     */
    public static short short2BCD(short num)
    {
        byte[] bytes = CommonUtils.num2bytes(num);
        // Reads the short as two BCD bytes, high byte first, and rebuilds the number: 0x1234 gives
        // 1234.
        return (short) (bcd2Num(bytes[0]) * 100 + bcd2Num(bytes[1]));
    }

    /**
     * イベントクリックの重複を判断する。(前回のクリックから一定時間内のクリックを禁止する).
     *
     * @return 多重クリックの場合false、それ以外の場合true
     */
    public static boolean isClickEvent()
    {
        boolean flag = false;
        long nowTime = System.currentTimeMillis();
        // A click within 1000 ms of the last accepted one is rejected without moving the stored
        // time: a click accepted at 5000 blocks one at 5800, and one at 6000 is accepted again.
        if (nowTime - mOldClickTime < CLICK_DELAY)
        {
            return flag;
        }
        mOldClickTime = nowTime;
        flag = true;
        return flag;
    }

    /** BCDデータをbyteデータに変換する。<br>
     *
     * @param bcd BCDデータ
     * @return BCDデータをbyteデータに変換した結果
     */
    public static short bcd2Num(byte bcd)
    {
        // Masking after the shift discards the sign bits added when the byte is promoted, so 0x99
        // gives 99, not a negative value.
        int high = (bcd >>> 4) & 0xf;
        int low = bcd & 0xf;
        int res = 10 * high + low;

        return (short) res;
    }
}
