/*
 * Decodes and encodes numeric forms carried in byte data read with Bytes: packed BCD, unsigned
 * Unix seconds, coordinates in tenths of an arc-second, scaled 16-bit readings and per-bit flags.
 * Several decoders first cut their input out with Bytes.copyofByteData. The last helpers read the
 * Wi-Fi address and check whether the caller runs on the main thread, both through
 * FileUtil.context, which must already hold an Android context.
 */
package jp.co.belnonex.ten.driversupport.datautil.API;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DataUtil {
    /**
     * An instance field, so each fromUnixTime call builds a new DataUtil and returns its own
     * Calendar, set in UTC.
     */
    public Calendar UnixEpoch = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    public static boolean isNumeric(String str) {
        // The \A and \z anchors require the whole string to match: one optional leading minus,
        // then at least one digit, so -12 is true while 1.5 and an empty string are false.
        return Pattern.compile("\\A[-]?[0-9]+\\z").matcher(str).find();
    }

    public static byte toByteBCD1(byte[] data, int pos) {
        // Decodes the single BCD byte at pos, e.g. 0x42 gives 42, or -1 if either nibble is not a
        // decimal digit.
        return bcd2Num(Bytes.copyofByteData(data, pos, 1)[0]);
    }

    /**
     * Each byte adds two decimal digits and the joined text is parsed, e.g. {0x12, 0x05} gives
     * 1205; an invalid nibble gives -1, and an empty array or a value too large for int makes
     * Integer.valueOf throw.
     */
    public static int toByteBCD(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] != 0) {
                byte num = bcd2Num(bytes[i]);
                if (num == -1) {
                    return -1;
                }
                if (num < 10) {
                    buffer.append("0");
                }
                buffer.append((int) num);
            } else {
                buffer.append("00");
            }
        }
        return Integer.valueOf(buffer.toString()).intValue();
    }

    public static Calendar toDateTime(byte[] data, int pos) {
        // Four bytes at pos are read as unsigned big-endian seconds since 1970.
        return fromUnixTime(Bytes.convertByteToUInt(Bytes.copyofByteData(data, pos, 4)));
    }

    public static Calendar fromUnixTime(long UnixTime) {
        DataUtil dt = new DataUtil();
        // Seconds are multiplied by 1000 because Calendar takes milliseconds.
        dt.UnixEpoch.setTimeInMillis(UnixTime * 1000);
        return dt.UnixEpoch;
    }

    // Raw value is in tenths of an arc-second; result is in degrees.
    public static float ConvCoordD2DMSInt(int RawData) {
        int degree = RawData / 36000;
        int rest = RawData % 36000;
        // Whole minutes come from integer division before the float step, e.g. 1298405 gives 36
        // degrees, rest 2405 = 4 min and 5 tenths of a second, so about 36.0668.
        return degree + rest / 600 / 60.0f + rest % 600 / 10.0f / 3600.0f;
    }

    public static float ConvertToDecimalG(byte[] Data) {
        int Value = Bytes.convertByteToUShort(Data);
        // The low 4 bits are dropped, values from 32768 up are made negative by subtracting 4096,
        // and each step is 0.002, e.g. 0x0100 gives 0.032 and 0xFFF0 gives -0.002; input that is
        // not two bytes reads as -1, which divides to 0 and gives 0.0.
        return (Value < 32768 ? Value / 16 : (Value / 16) - 4096) * 2 / 1000.0f;
    }

    public static boolean[] convertToBooleanlist(byte[] data) {
        try {
            int pos = 0;
            boolean[] Width = new boolean[(data.length * 8)];
            int wariba = 0;
            byte bit2 = 1;
            int i = 0;
            while (i < Width.length) {
                if (i % 8 == 0 && i != 0) {
                    pos++;
                    wariba = 0;
                    bit2 = 1;
                }
                // bit2 doubles each step (1, 2, 4, up to 0x80), so element i is bit i % 8 of byte
                // i / 8 with the least significant bit first; at 0x80 the byte is negative, and
                // the unsigned shift of its sign-extended int still tests above zero.
                if (((byte) (data[pos] & bit2)) >>> wariba > 0) {
                    Width[i] = true;
                } else {
                    Width[i] = false;
                }
                bit2 = (byte) (((double) bit2) + Math.pow(2.0d, (double) wariba));
                wariba++;
                i++;
            }
            return Width;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] convertToBytList(byte[] data) {
        byte[] Width = new byte[(data.length * 8)];
        byte bit = 1;
        for (int i = 0; i < Width.length; i++) {
            // Same order as convertToBooleanlist, least significant bit first, e.g. {0x05} gives
            // 1, 0, 1, 0, 0, 0, 0, 0.
            if ((data[i / 8] & bit) != 0) {
                Width[i] = 1;
            } else {
                Width[i] = 0;
            }
            bit = (byte) ((i + 1) % 8 == 0 ? 1 : bit << 1);
        }
        return Width;
    }

    public static boolean bitJudge(byte data, int bitlength) {
        // Bits 0 to 7 are tested; 8 and above return false, and a negative position also returns
        // false because 2 to a negative power truncates to 0.
        if (bitlength >= 8) {
            return false;
        }
        if ((((byte) ((int) Math.pow(2.0d, (double) bitlength))) & data) != 0) {
            return true;
        }
        return false;
    }

    public static byte[] toIntBCD4(int inint) {
        if (String.valueOf(inint).length() > 8) {
            return null;
        }
        char[] datas = String.valueOf(inint).toCharArray();
        byte[] res = {0, 0, 0, 0};
        int count = 0;
        int loop = 0;
        int shiftbit = 0;
        // Digits are taken from the right and packed two per byte into the last byte first, low
        // digit in the low nibble, e.g. 1234 gives {0x00, 0x00, 0x12, 0x34}.
        for (int i = 0; i <= datas.length - 1; i++) {
            if (i % 2 == 0) {
                count++;
                shiftbit = 0;
            }
            res[4 - count] = (byte) (res[4 - count] | (Byte.parseByte(String.valueOf(datas[(datas.length - 1) - loop])) << shiftbit));
            shiftbit += 4;
            loop++;
        }
        return res;
    }

    public static byte[] toIntBCD(int inint, int retlength) {
        if (inint < 0) {
            return null;
        }
        try {
            char[] datas = String.valueOf(inint).toCharArray();
            byte[] res = new byte[retlength];
            Arrays.fill(res, (byte) 0);
            int count = 0;
            int loop = 0;
            int shiftbit = 0;
            for (int i = 0; i <= datas.length - 1; i++) {
                if (i % 2 == 0) {
                    count++;
                    shiftbit = 0;
                }
                // With more digits than retlength can hold, the index goes negative and the catch
                // returns null; e.g. 56 with retlength 3 gives {0, 0, 0x56}.
                res[retlength - count] = (byte) (res[retlength - count] | (Byte.parseByte(String.valueOf(datas[(datas.length - 1) - loop])) << shiftbit));
                shiftbit += 4;
                loop++;
            }
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte bcd2Num(byte bcd) {
        byte num1 = (byte) (bcd & -16);
        // A high nibble from A to F, or a low nibble of 10 or more, is not decimal and gives -1;
        // otherwise 0x59 gives 59.
        if (160 <= (num1 & 0xff) && (num1 & 0xff) <= 240) {
            return -1;
        }
        byte num2 = (byte) (bcd & 15);
        if (10 <= num2 && num2 <= 15) {
            return -1;
        }
        return (byte) (((num1 >> 4) & 15) * 10 + num2);
    }

    public static short bitToShort(byte data, int length) {
        // Multiplies by 2 to the power length, like a left shift, e.g. 3 and 2 give 12, and the
        // result is cut to a short.
        return (short) ((int) (((double) data) * Math.pow(2.0d, (double) length)));
    }

    public static String getIpAddress() {
        try {
            WifiInfo wifiInfo = ((WifiManager) FileUtil.context.getSystemService("wifi")).getConnectionInfo();
            if (wifiInfo == null) {
                return null;
            }
            int ipaddr = wifiInfo.getIpAddress();
            // The lowest byte of the int is printed as the first octet.
            return String.format("%d.%d.%d.%d", Integer.valueOf((ipaddr >> 0) & 255), Integer.valueOf((ipaddr >> 8) & 255), Integer.valueOf((ipaddr >> 16) & 255), Integer.valueOf((ipaddr >> 24) & 255));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress() {
        // Unlike getIpAddress, a failure here is not caught and reaches the caller.
        WifiInfo wifiInfo = ((WifiManager) FileUtil.context.getSystemService("wifi")).getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    public static boolean isCheckBit(byte bt) {
        // Only 0 and 1 are accepted.
        if (bt == 0) {
            return true;
        }
        if (bt == 1) {
            return true;
        }
        return false;
    }

    public static boolean isCheckBit(int intbt) {
        if (intbt == 0) {
            return true;
        }
        if (intbt == 1) {
            return true;
        }
        return false;
    }

    public static boolean isCurrent() {
        // True only when the calling thread is the thread of the context's main looper.
        if (!Thread.currentThread().equals(FileUtil.context.getMainLooper().getThread())) {
            return false;
        }
        return true;
    }
}
