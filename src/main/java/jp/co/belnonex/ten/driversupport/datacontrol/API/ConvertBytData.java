/*
 * Builds the byte payloads sent to the device, one builder per request kind. Each builder collects
 * fixed-width fields as byte arrays in order and joins them with Bytes.concatDataList or
 * Bytes.concatByte. Most builders report invalid input or an encoding failure by returning null;
 * createDriveInfoData and fileDataSet throw IOException to the caller instead. Two methods also
 * write static state in DenbunData: createEventDenbun stores the save directory, and fileDataSet
 * loads the file bytes and records their block count and block sizes. Code that reads those
 * DenbunData fields depends on these calls having run first.
 */
package jp.co.belnonex.ten.driversupport.datacontrol.API;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.belnonex.ten.driversupport.API.requestdata.CONNECT_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.DRIVE_INFO_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.EVENT_DATA_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.MOVEMENT_SET_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.RELEASE_DELETE_BLOCK_MOVIE_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.RELEASE_DELETE_BLOCK_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.SET_DELETE_BLOCK_MOVIE_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.IMAGE_FILE_REQUEST;
import jp.co.belnonex.ten.driversupport.datautil.API.Bytes;
import jp.co.belnonex.ten.driversupport.datautil.API.DataUtil;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;

/**
 * 要求データのデバイス間送信データ合成
 */
public class ConvertBytData {
    /**
     * 概要：　デバイス間接続要求パケット生成処理
     *
     * @param conReqData 接続要求パラメータ
     * @return 接続要求パケット
     */
    protected static byte[] createDataDenbun(CONNECT_REQUEST conReqData) {
        byte[] result = null;
        ArrayList<byte[]> list = new ArrayList<byte[]>();

        try {

            // Each of the seven request flags must pass DataUtil.isCheckBit. The IOException
            // thrown here is caught at the end of this method, so a bad flag makes the method
            // return null and the exception does not reach the caller.
            if (!DataUtil.isCheckBit(conReqData.nRequestPoint)
                    || !DataUtil.isCheckBit(conReqData.nRequestDriveInfo)
                    || !DataUtil.isCheckBit(conReqData.nRequestDigitacho)
                    || !DataUtil.isCheckBit(conReqData.nRequestDlog)
                    || !DataUtil.isCheckBit(conReqData.nRequestEvent)
                    || !DataUtil.isCheckBit(conReqData.nRequestStatus)
                    || !DataUtil.isCheckBit(conReqData.nRequestAlert)) {

                throw new IOException("\u63a5\u7d9a\u8981\u6c42\u30ea\u30af\u30a8\u30b9\u30c8\u30d1\u30e9\u30e1\u30fc\u30bf\u30a8\u30e9\u30fc");
            }
            // Packs the seven flags into one byte, with point in bit 6 down to alert in bit 0, and
            // bit 7 left clear; e.g. point=1, event=1 and the rest 0 gives 64+4 = 68 (0x44).
            list.add(Bytes.convertUByteToByte((short) ((short) (conReqData.nRequestPoint * Math.pow(2, 6))
                            + (short) (conReqData.nRequestDriveInfo * Math.pow(2, 5))
                            + (short) (conReqData.nRequestDigitacho * Math.pow(2, 4))
                            + (short) (conReqData.nRequestDlog * Math.pow(2, 3))
                            + (short) (conReqData.nRequestEvent * Math.pow(2, 2))
                            + (short) (conReqData.nRequestStatus * Math.pow(2, 1))
                            + (short) (conReqData.nRequestAlert * Math.pow(2, 0)))));

            // The MAC address string, encoded as ASCII, becomes the second field of the packet,
            // taken as 16 bytes through Bytes.copyofByteData.
            list.add(Bytes.copyofByteData(DataUtil.getMacAddress().getBytes("ASCII"), 0, 16));

            // The 21-byte buffer is prefilled with 0xff, so every byte after the password and its
            // 0x00 terminator stays 0xff.
            ByteBuffer bbPasswordData = ByteBuffer.allocate(21);

            Arrays.fill(bbPasswordData.array(), (byte) 0xff);

            // A password longer than 20 bytes overflows the buffer once the terminator is added;
            // the exception is caught and the method returns null.
            bbPasswordData.put(conReqData.strPassword.getBytes("ASCII"));

            bbPasswordData.put((byte) 0x00);

            // Only the first 20 bytes are sent. A password of exactly 20 bytes therefore leaves
            // its terminator at index 20, outside the copied field.
            list.add(Bytes.copyofByteData(bbPasswordData.array(), 0, 20));

            // Packet order: flag byte, then MAC field, then password field.
            result = Bytes.concatDataList(list);

        } catch (Exception ex) {

            ex.printStackTrace();

            return null;

        }

        return result;
    }

    /**
     * 概要：　デバイス間イベント詳細データ取得要求パケット生成処理
     *
     * @param eDataReq
     * @return イベント詳細データ取得要求パケット
     */
    protected static byte[] createEventDenbun(EVENT_DATA_REQUEST eDataReq) {
        byte[] result = null;
        ArrayList<byte[]> list = new ArrayList<byte[]>();

        try {
            byte[] bImageIDData = new byte[1];
            Arrays.fill(bImageIDData, eDataReq.bPictureID);
            list.add(bImageIDData);
            // 画像ファイル名
            if (eDataReq.strPictureName.length() == 0) {
                return null;
            }
            // The name gets an "M" prefix before ASCII encoding; e.g. "ABC" is sent as the bytes
            // of "MABC".
            list.add(new StringBuffer("M").append(eDataReq.strPictureName).toString().getBytes(
                    "ASCII"));

            // Content flags byte: the image flag goes in bit 6 and the sound flag in bit 5, and a
            // drive-info request (bDInfData == 1) sets bits 1 to 4 (0x1E). E.g. image=1, sound=0,
            // drive info=1 gives 0x40|0x1E = 0x5E. A flag value above 1 would set other bits as
            // well.
            byte bImageTypeData = 0x00;
            bImageTypeData |= eDataReq.bImageData << 6;
            bImageTypeData |= eDataReq.bSoundData << 5;
            if (eDataReq.bDInfData == 1) {
                bImageTypeData |= 0x1E;
            }

            byte[] bData = new byte[1];
            Arrays.fill(bData, bImageTypeData);
            list.add(bData);

            bData = new byte[1];
            bImageTypeData = 0x00;
            // Cameras 1 to 5 map to bits 7 down to 3, and the low three bits stay zero; e.g.
            // cameras 1 and 3 give 0x80|0x20 = 0xA0.
            bImageTypeData |= eDataReq.bCamera1Image << 7;
            bImageTypeData |= eDataReq.bCamera2Image << 6;
            bImageTypeData |= eDataReq.bCamera3Image << 5;
            bImageTypeData |= eDataReq.bCamera4Image << 4;
            bImageTypeData |= eDataReq.bCamera5Image << 3;
            Arrays.fill(bData, bImageTypeData);
            list.add(bData);
            // Start and end time are each cut to their low 8 bits by the cast; e.g. 300 becomes
            // 44.
            bData = new byte[2];
            bData[0] = (byte) eDataReq.nStartTime;
            bData[1] = (byte) eDataReq.nEndTime;
            list.add(bData);

            bData = new byte[1];
            Arrays.fill(bData, eDataReq.fps);
            list.add(bData);

            // The format type fills the high nibble and the size type the low nibble; e.g. format
            // 2 and size 1 give 0x21. A size above 15 overlaps the format bits.
            bImageTypeData = 0x00;
            bImageTypeData |= eDataReq.formatType << 4;
            bImageTypeData |= eDataReq.sizeType;
            bData = new byte[1];
            Arrays.fill(bData, bImageTypeData);
            list.add(bData);

            result = Bytes.concatDataList(list);
            // An empty save path discards the built packet and returns null. Otherwise the path is
            // stored in the static DenbunData.strHogoDataDir as a side effect.
            if (eDataReq.strFilePath.length() == 0) {
                result = null;
            } else {
                DenbunData.strHogoDataDir = eDataReq.strFilePath;
            }
            list.clear();
        } catch (Exception ex) {
            // Any exception, such as a null string field, also yields null.
            result = null;
        }
        return result;
    }

    /**
     * 概要：　デバイス間動態情報設定要求パケット生成処理
     *
     * @param mSetRequest
     * 動態情報通信カラムID
     * @return 動態情報設定要求パケット
     */
    protected static byte[] createDotaiData(MOVEMENT_SET_REQUEST mSetRequest) {

        byte[] result = null;
        ArrayList<byte[]> list = new ArrayList<byte[]>();

        try {

            byte[] bData;

            bData = new byte[1];
            // The first two bytes are the type code and the detail type code.
            bData[0] = mSetRequest.bType1;

            list.add(bData);

            bData = new byte[1];
            bData[0] = mSetRequest.bType2;

            list.add(bData);

            // Added info, when supplied, must be exactly 6 bytes or the method returns null. When
            // it is absent, six 0xff bytes take its place, so a successful packet is always 2 type
            // bytes plus 6 info bytes.
            if (mSetRequest.bAddedInfo != null) {
                if (mSetRequest.bAddedInfo.length != 6) {
                    result = null;
                    return result;
                }
                list.add(mSetRequest.bAddedInfo);
            } else {
                byte[] bTempData;
                bTempData = new byte[6];
                Arrays.fill(bTempData, (byte) 0xff);
                list.add(bTempData);
            }

            result = Bytes.concatDataList(list);
            list.clear();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * 概要：　画像ファイル要求パケット生成処理
     *
     * @param imageReq
     * IMAGE_FILE_REQUEST
     * @return 画像ファイル要求パケット
     */
    protected static byte[] createbData(IMAGE_FILE_REQUEST imageReq) {

        // Payload layout: one picture-ID byte followed by "M" plus the file name in ASCII; e.g. ID
        // 3 and name "X" give 03 'M' 'X'. The next two overloads build the same layout from other
        // request types.
        byte[] result = null;

        byte[] bImageTypeData; // 画像タイプ

        byte[] bFileName;// MICSROファイル名

        // 画像種別
        bImageTypeData = new byte[1];
        Arrays.fill(bImageTypeData, imageReq.bPictureID);

        try {
            bFileName = new StringBuffer("M").append(imageReq.strMovieName).toString().getBytes(
                    "ASCII");
        } catch (Exception e) {
            // Only a failure to encode the name returns null here; an empty name still produces
            // the ID byte followed by "M".
            return result;
        }

        result = Bytes.concatByte(bImageTypeData, bFileName);

        return result;
    }

    /**
     * 概要：　イベント再蓄積要求パケット生成処理
     *
     * @param rdbRequest
     * RELEASE_DELETE_BLOCK_REQUEST
     * @return 画像ファイル要求パケット
     */
    protected static byte[] createbData(RELEASE_DELETE_BLOCK_REQUEST rdbRequest) {

        byte[] result = null;

        byte[] bImageTypeData; // 画像タイプ

        byte[] bFileName;// MICSROファイル名

        // 画像種別
        bImageTypeData = new byte[1];
        Arrays.fill(bImageTypeData, rdbRequest.bPictureID);

        try {
            bFileName = new StringBuffer("M").append(rdbRequest.strMovieName).toString().getBytes(
                    "ASCII");
        } catch (Exception e) {
            return result;
        }

        result = Bytes.concatByte(bImageTypeData, bFileName);

        return result;
    }

    /**
     * 概要：　イベントブロック解除済み画像要求パケット生成処理
     *
     * @param rdbRequest
     * RELEASE_DELETE_BLOCK_MOVIE_REQUEST
     * @return 画像ファイル要求パケット
     */
    protected static byte[] createbData(RELEASE_DELETE_BLOCK_MOVIE_REQUEST rdbRequest) {

        byte[] result = null;

        byte[] bImageTypeData; // 画像タイプ

        byte[] bFileName;// MICSROファイル名

        // 画像種別
        bImageTypeData = new byte[1];
        Arrays.fill(bImageTypeData, rdbRequest.bPictureID);

        try {
            bFileName = new StringBuffer("M").append(rdbRequest.strMovieName).toString().getBytes(
                    "ASCII");
        } catch (Exception e) {
            return result;
        }

        result = Bytes.concatByte(bImageTypeData, bFileName);

        return result;
    }

    /**
     * 概要：　イベントブロック消去要求パケット生成処理
     *
     * @param sdbmrRequest
     * SET_DELETE_BLOCK_MOVIE_REQUEST
     * @return 画像ファイル要求パケット
     */
    protected static byte[] createDisBanData(SET_DELETE_BLOCK_MOVIE_REQUEST sdbmrRequest) {

        byte[] result = null;
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        byte[] bTemp_Data; // 序列

        try {
            // checkパラメーター
            if (!checkParamSdbmr(sdbmrRequest)) {
                return result;
            }

            // 16進数の序列
            // 年
            bTemp_Data = new byte[1];
            // Year, month, day, hour and minute take one byte each, followed by two reserved zero
            // bytes, for seven bytes in all.
            Arrays.fill(bTemp_Data, sdbmrRequest.bYear);
            list.add(bTemp_Data);
            // 月
            bTemp_Data = new byte[1];
            Arrays.fill(bTemp_Data, sdbmrRequest.bMonth);
            list.add(bTemp_Data);
            // 日
            bTemp_Data = new byte[1];
            Arrays.fill(bTemp_Data, sdbmrRequest.bDays);
            list.add(bTemp_Data);
            // 時
            bTemp_Data = new byte[1];
            Arrays.fill(bTemp_Data, sdbmrRequest.bHour);
            list.add(bTemp_Data);
            // 分
            bTemp_Data = new byte[1];
            Arrays.fill(bTemp_Data, sdbmrRequest.bMinute);
            list.add(bTemp_Data);
            // 予備
            list.add(new byte[] {
                    0x00, 0x00
            });
        } catch (Exception ex) {
            return null;
        }
        // データを合成
        result = Bytes.concatDataList(list);
        return result;
    }

    /**
     * 概要：　走行情報データ取得要求パケット生成処理
     *
     * @param driveinfoReq
     * 走行情報データ取得要求
     * @return 走行情報データ取得要求パケット
     */
    @SuppressWarnings("static-access")
    protected static byte[] createDriveInfoData(DRIVE_INFO_REQUEST driveinfoReq) throws IOException {

        byte[] result = null;
        ArrayList<byte[]> list = new ArrayList<byte[]>();

        // Both dates are required. Unlike createDataDenbun, the IOException here is not caught and
        // reaches the caller.
        if (driveinfoReq.calStartDate != null && driveinfoReq.calEndDate != null) {
        } else {
            throw new IOException("\u63a5\u7d9a\u8981\u6c42\u30ea\u30af\u30a8\u30b9\u30c8\u30d1\u30e9\u30e1\u30fc\u30bf\u30a8\u30e9\u30fc");
        }

        byte[] bData;
        bData = new byte[1];
        Arrays.fill(bData, driveinfoReq.bDataType);

        list.add(bData);
        // Each date is sent as whole seconds since the epoch, with integer division dropping
        // milliseconds; e.g. 1,000,999 ms becomes 1000.
        list.add(Bytes.convertUIntToByte(driveinfoReq.calStartDate.getTimeInMillis() / 1000));

        list.add(Bytes.convertUIntToByte(driveinfoReq.calEndDate.getTimeInMillis() / 1000));

        result = Bytes.concatDataList(list);

        return result;
    }

    /**
     * 概要：　蓄積データ保存先ファイルパス設定処理
     *
     * @param strPath
     * 設定ファイルの保存先ファイルフードパス
     */
    protected static void fileDataSet(String strPath) throws IOException {

        Log.w("APILOG", "\u30d5\u30a1\u30a4\u30eb\u8aad\u8fbc\u958b\u59cb"
                + strPath);

        // The whole file is loaded into DenbunData.bFileData, and the block count and block sizes
        // below follow from its length.
        DenbunData.bFileData = FileUtil.loadFileCommandPath(strPath);

        long lngTempSize = DenbunData.bFileData.length;

        // The data is split into 32768-byte (32 KiB) blocks.
        long lngMOD = lngTempSize % 32768;

        // 32キロバイト整数場合
        if (lngMOD == 0) {
            // On an exact multiple every block is full; e.g. 65536 bytes give 2 blocks of 32768.
            // An empty file lands here too and gives a count of 0 and an empty size list.
            DenbunData.nAllDataCount = (int) (lngTempSize / 32768);

            DenbunData.nbDataSizeList = new int[DenbunData.nAllDataCount];

            Arrays.fill(DenbunData.nbDataSizeList, 32768);
        } else {
            // 送信データが32キロバイト以下
            if (lngTempSize < 32768) {
                // Data smaller than one block becomes a single block of its own length; e.g. 1000
                // bytes give [1000].
                DenbunData.nAllDataCount = 1;

                DenbunData.nbDataSizeList = new int[DenbunData.nAllDataCount];

                DenbunData.nbDataSizeList[0] = (int) lngMOD;
            } else {

                // Otherwise the full blocks are followed by one partial block; e.g. 70000 bytes
                // give 2 full blocks plus 4464, so the sizes are [32768, 32768, 4464].
                DenbunData.nAllDataCount = (int) (lngTempSize / 32768) + 1;

                DenbunData.nbDataSizeList = new int[DenbunData.nAllDataCount];

                for (int i = 0; i < DenbunData.nAllDataCount - 1; i++) {
                    DenbunData.nbDataSizeList[i] = 32768;
                }

                DenbunData.nbDataSizeList[DenbunData.nAllDataCount - 1] = (int) lngMOD;
            }
        }

    }

    /**
     * 概要：　設定パラメータのチェック
     *
     * @param sdbmrRequest
     * セットデリートブロックの要求パラメータ
     * @return bln - true/ false
     */
    private static boolean checkParamSdbmr(SET_DELETE_BLOCK_MOVIE_REQUEST sdbmrRequest) {

        // Masking with 0xFF reads each byte as unsigned, so (byte)0x80 counts as 128 and fails the
        // check. Years 0 to 99 pass.
        if ((sdbmrRequest.bYear & 0x000000FF) > 99) {
            return false;
        }

        // Month must be 1 to 12 and day 1 to 31. The day is not checked against the month, so day
        // 31 passes for any month.
        if (sdbmrRequest.bMonth == 0x00 || (sdbmrRequest.bMonth & 0x000000FF) > 12) {
            return false;
        }

        if (sdbmrRequest.bDays == 0x00 || (sdbmrRequest.bDays & 0x000000FF) > 31) {
            return false;
        }

        // Hour must be 0 to 23 and minute 0 to 59.
        if ((sdbmrRequest.bHour & 0x000000FF) > 23) {
            return false;
        }

        if ((sdbmrRequest.bMinute & 0x000000FF) > 59) {
            return false;
        }

        return true;

    }
}
