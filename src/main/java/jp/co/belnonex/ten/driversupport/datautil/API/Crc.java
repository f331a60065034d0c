package jp.co.belnonex.ten.driversupport.datautil.API;

/**
 * <p>
 * CRC計算
 * <p>
 * 電文に付加するCRC-16/CCITT（多項式 0x1021、MSBファースト、初期値 0xFFFF、最終XORなし）を計算します。
 *
 */
public class Crc {

    /** 生成多項式 x^16 + x^12 + x^5 + 1 */
    private static final int POLYNOMIAL = 0x1021;

    /** 初期値 */
    private static final int INITIAL_VALUE = 0xFFFF;

    /**
     * CRC-16/CCITTを計算する
     * @param data 対象データ
     * @param offset 計算開始位置
     * @param length 計算するバイト数
     * @return CRC値（下位16ビット）
     */
    public static int crc16Ccitt(byte[] data, int offset, int length) {
        int crc = INITIAL_VALUE;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ POLYNOMIAL : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
