/*
 * Converts between byte arrays and numbers in big-endian order, with the first byte most
 * significant, and adds hex formatting, concatenation, copying, reversal and in-place patching of
 * arrays. Readers that take a whole array check its exact length and return -1 when it differs;
 * the pos overloads read at an offset and return -1 when the index runs past the array. Writers
 * keep only the low bytes of their argument, and most array helpers return null rather than throw.
 */
package jp.co.belnonex.ten.driversupport.datautil.API;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Bytes {
    /**
     * Two lowercase hex digits per byte with no separator; Formatter adds 256 to a negative Byte,
     * so -1 prints as ff.
     */
    public static String toHexString(byte[] data) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : data) {
            hexString.append(String.format("%02x", Byte.valueOf(b)));
        }
        return hexString.toString();
    }

    /**
     * Same digits joined by dashes, e.g. {0x0a, 0xff} gives 0a-ff; the length check keeps an empty
     * array from failing on the trailing-dash removal and returns an empty string.
     */
    public static String toHexStringJoin(byte[] data) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : data) {
            hexString.append(String.format("%02x", Byte.valueOf(b)) + "-");
        }
        if (hexString.length() > 0) {
            hexString.deleteCharAt(hexString.length() - 1);
        }
        return hexString.toString();
    }

    /**
     * The result always has length elements; if fewer remain after start they are copied and the
     * tail stays zero, e.g. 5 items, start 3, length 4 copies 2 and leaves 2 zeros.
     */
    public static byte[] toArray(List<Byte> list, int start, int length) {
        int nArrayLength = length;
        List<Byte> list2 = list;
        byte[] data = new byte[nArrayLength];
        if (list2.size() - start < nArrayLength) {
            nArrayLength = list2.size() - start;
        }
        for (int i = 0; i < nArrayLength; i++) {
            data[i] = list2.get(start + i).byteValue();
        }
        return data;
    }

    public static short convertByteToUByte(byte[] data) {
        // Any length other than one returns -1 before the byte is read.
        if (data.length != 1) {
            return -1;
        }
        try {
            return (short) data[0];
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Both branches give the unsigned value 0 to 255: a negative byte is read as the low half of a
     * two-byte value with a zero high byte, so 0x80 gives 128.
     */
    public static short convertByteToByte_nolist(byte data) {
        try {
            return data < 0 ? convertByteToShort(new byte[]{0, data}) : (short) (data & 255);
        } catch (Exception e) {
            return -1;
        }
    }

    public static short convertByteToUByte(byte[] data, int pos) {
        try {
            return (short) data[pos];
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * {0x12, 0x34} gives 0x1234; the short cast makes {0xFF, 0xFE} give -2.
     */
    public static short convertByteToShort(byte[] data) {
        if (data.length != 2) {
            return -1;
        }
        try {
            int ret = ((data[0] & 255) << 8) | (data[1] & 255);
            return (short) ret;
        } catch (Exception e) {
            return -1;
        }
    }

    public static short convertByteToShort(byte[] data, int pos) {
        try {
            // The byte at pos is the high byte and pos + 1 the low byte; an index past the end is
            // caught and gives -1.
            return (short) ((data[pos + 1] & 255) | ((data[pos] & 255) << 8));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Two zero bytes are put in front so a two-byte input becomes a four-byte unsigned read,
     * giving 0 to 65535; any other input length fails the four-byte length check and gives -1.
     */
    public static long convert2ByteToLong(byte[] data) {
        byte[] zero2Byte = new byte[2];
        Arrays.fill(zero2Byte, (byte) 0);
        return convertByteToUInt(concatByte(zero2Byte, data));
    }

    public static int convertByteToUShort(byte[] data) {
        if (data.length != 2) {
            return -1;
        }
        try {
            int ret = ((data[0] & 255) << 8) | (data[1] & 255);
            // Both bytes are already masked to 0 to 255, so the result is 0 to 65535, e.g. {0xFF,
            // 0xFE} gives 65534.
            return ret & 65535;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int convertByteToUShort(byte[] data, int pos) {
        try {
            int ret = ((data[pos + 1] & 255) | ((data[pos] & 255) << 8)) & 65535;
            return ret;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int convertByte3ToUShort(byte[] data) {
        if (data.length != 3) {
            return -1;
        }
        try {
            // One zero byte is put in front and the four bytes are read big-endian, so {0x01,
            // 0x00, 0x00} gives 65536 and the range is 0 to 16777215.
            byte[] data4Byte = concatByte(new byte[1], data);
            int ret = (((((data4Byte[0] & 255) << 24) | ((data4Byte[1] & 255) << 16)) | ((data4Byte[2] & 255) << 8)) | (data4Byte[3] & 255));
            return ret;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int convertByteToInt(byte[] data) {
        if (data.length != 4) {
            return -1;
        }
        try {
            // Signed result: a leading byte of 0x80 or more gives a negative int.
            int ret = (((((data[0] & 255) << 24) | ((data[1] & 255) << 16)) | ((data[2] & 255) << 8)) | (data[3] & 255));
            return ret;
        } catch (Exception e) {
            return -1;
        }
    }

    public static int convertByteToInt(byte[] data, int pos) {
        try {
            int ret = (data[pos + 3] & 255) | (((((data[pos] & 255) << 24) | ((data[pos + 1] & 255) << 16)) | ((data[pos + 2] & 255) << 8)));
            return ret;
        } catch (Exception e) {
            return -1;
        }
    }

    public static long convertByteToUInt(byte[] data) {
        if (data.length != 4) {
            return -1;
        }
        try {
            int ret = (((((data[0] & 255) << 24) | ((data[1] & 255) << 16)) | ((data[2] & 255) << 8)) | (data[3] & 255));
            // Widening to long and masking keeps the value unsigned, so four 0xFF bytes give
            // 4294967295 rather than -1.
            return ret & 0xFFFFFFFFL;
        } catch (Exception e) {
            return -1;
        }
    }

    public static long convertByteToUInt(byte[] data, int pos) {
        try {
            int ret = (((((data[pos] & 255) << 24) | ((data[pos + 1] & 255) << 16)) | ((data[pos + 2] & 255) << 8)) | (data[pos + 3] & 255));
            return ret & 0xFFFFFFFFL;
        } catch (Exception e) {
            return -1;
        }
    }

    public static byte[] concatByte(byte[] data1, byte[] data2) {
        try {
            // The buffer is sized to the exact total, so the returned backing array holds data1
            // followed by data2; a null input is logged and gives null.
            ByteBuffer bb = ByteBuffer.allocate(data1.length + data2.length);
            bb.put(data1);
            bb.put(data2);
            return bb.array();
        } catch (Exception e) {
            Log.i("e", e.toString());
            return null;
        }
    }

    public static byte[] concatDataList(ArrayList<byte[]> datalist) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Arrays are written in the list's iteration order; a null element makes write throw,
            // and the catch below then returns null.
            Iterator<byte[]> it = datalist.iterator();
            while (it.hasNext()) {
                baos.write(it.next());
            }
            byte[] byteArray = baos.toByteArray();
            try {
                baos.close();
            } catch (Exception e) {
            }
            return byteArray;
        } catch (Exception e2) {
            try {
                baos.close();
            } catch (Exception e3) {
            }
            return null;
        } catch (Throwable th) {
            try {
                baos.close();
            } catch (Exception e4) {
            }
            throw th;
        }
    }

    public static byte[] copyofByteData(byte[] data, int pos, int length) {
        try {
            // If pos + length runs past data the exception discards the partial copy and null is
            // returned; a negative length also gives null.
            byte[] res = new byte[length];
            for (int i = 0; i < length; i++) {
                res[i] = data[pos + i];
            }
            return res;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a new reversed array and leaves the input unchanged, e.g. {1, 2, 3} gives {3, 2, 1}.
     */
    public static byte[] bytReverse(byte[] data) {
        byte[] res = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            res[(data.length - 1) - i] = data[i];
        }
        return res;
    }

    /**
     * Writes into data itself and returns that same array; if changedata runs past the end, the
     * bytes before that point are already overwritten when null is returned.
     */
    public static byte[] bytChange(byte[] data, int pos, byte[] changedata) {
        try {
            for (int i = 0; i < changedata.length; i++) {
                data[pos + i] = changedata[i];
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] convertByteToByte(byte data) {
        try {
            return new byte[]{data};
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] convertIntToByte(int data) {
        try {
            // 0x01020304 gives {1, 2, 3, 4}.
            return new byte[]{(byte) (data >>> 24), (byte) (data >>> 16), (byte) (data >>> 8), (byte) (data >>> 0)};
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] convertLongToByte(long data) {
        try {
            // Only the low 48 bits are kept in six bytes; higher bits are dropped.
            return new byte[]{(byte) (data >>> 40), (byte) (data >>> 32), (byte) (data >>> 24), (byte) (data >>> 16), (byte) (data >>> 8), (byte) (data >>> 0)};
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] convertShortToByte(short data) {
        try {
            // The short is sign-extended to int before the shift, but each byte cast keeps only 8
            // bits, so -2 still gives {0xFF, 0xFE}.
            return new byte[]{(byte) (data >>> 8), (byte) (data >>> 0)};
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] convertUByteToByte(short data) {
        try {
            // Keeps the low 8 bits, so 200 gives the byte 0xC8.
            return new byte[]{(byte) (data >>> 0)};
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] convertUIntToByte(long data) {
        try {
            return new byte[]{(byte) (data >>> 24), (byte) (data >>> 16), (byte) (data >>> 8), (byte) (data >>> 0)};
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] convertUIntToByte5(long data) {
        try {
            // Five bytes, so the low 40 bits of data are kept.
            return new byte[]{(byte) (data >>> 32), (byte) (data >>> 24), (byte) (data >>> 16), (byte) (data >>> 8), (byte) (data >>> 0)};
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] convertUShortToByte(int data) {
        try {
            return new byte[]{(byte) (data >>> 8), (byte) (data >>> 0)};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Three bytes, so the low 24 bits are kept and 65536 gives {0x01, 0x00, 0x00}.
     */
    public static byte[] convertUShortToByte3(int data) {
        try {
            return new byte[]{(byte) (data >>> 16), (byte) (data >>> 8), (byte) (data >>> 0)};
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean iscovertInt(int data) {
        // Only 1 is true; every other value, including 0, is false.
        if (data == 1) {
            return true;
        }
        return false;
    }
}
