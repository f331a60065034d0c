package jp.co.belnonex.ten.drecviewer.common.wifi.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.belnonex.ten.drecviewer.common.mp4.Mp4FileParser;
import jp.co.belnonex.ten.drecviewer.common.mp4.beans.VideoBaseInfo;
import jp.co.belnonex.ten.drecviewer.common.mp4.beans.VideoFrame;
import jp.co.belnonex.ten.drecviewer.common.utils.CommonUtils;
import jp.co.belnonex.ten.drecviewer.common.wifi.beans.AR;
import jp.co.belnonex.ten.drecviewer.common.wifi.beans.Event;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const;

/**
 *<pre>
 *
 * Card file I/O utilities
******************************************************************</pre>
 */
public final class CardFileIoUtils {

    /** Movie file name length. */
    private static final int LEN_FILE_NAME = 16;

    /** Movie file name prefix length. */
    private static final int LEN_FILE_NAME_PREFIX = 12;

    /** Movie file name suffix length. */
    private static final int LEN_FILE_NAME_SUSFIX = 4;

    /** VREC_MOV_MNG.DAT Header record length. */
    private static final int LEN_VREC_MOV_MNG_HEAD = 64;

    /** VREC_MOV_MNG.DAT data record length. */
    private static final int LEN_VREC_MOV_MNG = LEN_FILE_NAME + 64;

    /** MOV_PRCT.DAT data record length. */
    private static final int LEN_MOV_PRCT = LEN_FILE_NAME + 496;

    /** Time function base. */
    private static final long MILLISEC = 1000L;

    /** Max uint value. */
    private static final long MAX_UINT = 0xFFFFFFFFL;

    /** EOF */
    private static final int EOF = -1;

    private CardFileIoUtils() {
        // nop.
    }

    /**
     * VREC_MOV_MNG.DAT Base information parse.
     *
     * @param data AR data
     * @param buf Buffer
     * @return AR data
     */
    private static final AR parseBaseInfo(final AR data, final ByteBuffer buf) {

        // Supertypeの解析を行う。

        // トリガ種別
        data.setTriggerType(Const.TriggerTypes.search(buf.get()));

        // 予約
        buf.get();

        // 日付／時刻
        data.setDetectDate((buf.getInt() & MAX_UINT) * MILLISEC);

        // 経度
        byte[] timeLon = new byte[3];
        // Each coordinate is three raw bytes given to convArcSec2Degree. The position must be at
        // byte 6 here, after the trigger, reserved and 4-byte date fields.
        buf.get(timeLon);
        data.setLongitude(CommonUtils.convArcSec2Degree(timeLon));
        // 緯度
        byte[] timeLat = new byte[3];
        buf.get(timeLat);
        data.setLatitude(CommonUtils.convArcSec2Degree(timeLat));

        // 速度
        data.setSpeed(buf.getShort());

        // 予約
        buf.getShort();

        // Gセンサ値X　
        data.setGravitySensorX(CommonUtils.getSenserGValue(buf.getShort()));

        // Gセンサ値Y　
        data.setGravitySensorY(CommonUtils.getSenserGValue(buf.getShort()));

        // Gセンサ値Z　
        data.setGravitySensorZ(CommonUtils.getSenserGValue(buf.getShort()));

        // 予約
        buf.getLong();

        // スイッチ／リレー状態
        data.setSw(buf.get());

        // 表示システム駆動状態
        data.setStatus(buf.get());

        // 予約
        buf.getLong();

        // 時刻情報
        data.setTimestamp(buf.getInt() & MAX_UINT);

        // データID
        data.setDataId(buf.getInt() & MAX_UINT);

        // 予約
        buf.getLong();

        // 予約
        buf.getLong();
        // The reads above consume exactly 64 bytes. That leaves the position at the 16-byte file
        // name that completes the 80-byte LEN_VREC_MOV_MNG record. Adding or removing a read
        // shifts every later field and the name.
        return data;
    }

    /**
     * Mp4 Base information parse.
     *
     * @param data VideoData data
     * @param mp4 Mp4 Video parser
     * @return AR data
     */
    private static final AR parseBaseInfo(final AR data, final Mp4FileParser mp4) {
        // Values are taken straight from VideoBaseInfo with no unsigned masking or G-sensor
        // conversion. Only the date is multiplied by 1000.
        VideoBaseInfo baseInfo = mp4.getVideoBaseInfo();

        // トリガ種別
        data.setTriggerType(Const.TriggerTypes.search((short) baseInfo.getTriggerType()));

        // 日付／時刻
        data.setDetectDate(baseInfo.getDateTime() * MILLISEC);

        // 経度
        data.setLongitude(baseInfo.getLongitude());
        // 緯度
        data.setLatitude(baseInfo.getLatitude());

        // 速度
        data.setSpeed(baseInfo.getSpeed());

        // Gセンサ値X　
        data.setGravitySensorX(baseInfo.getGravitySensorX());

        // Gセンサ値Y　
        data.setGravitySensorY(baseInfo.getGravitySensorY());

        // Gセンサ値Z　
        data.setGravitySensorZ(baseInfo.getGravitySensorZ());

        // スイッチ／リレー状態
        data.setSw(baseInfo.getSw());

        // 表示システム駆動状態
        data.setStatus(baseInfo.getStatus());

        // 時刻情報
        data.setTimestamp(baseInfo.getTimestamp());

        // データID
        data.setDataId(baseInfo.getDataId());

        return data;
    }

    /**
     * MOV_PRCT.DAT Base information parse.
     *
     * @param <T> Data type
     * @param data Event data
     * @param buf Buffer
     * @return Event data
     */
    private static final <T extends AR> T parseDetail(final T data, final ByteBuffer buf) {
        // 予約
        buf.getShort();

        // 日付／時刻
        data.setDetectDate((buf.getInt() & MAX_UINT) * MILLISEC);

        // 経度
        byte[] timeLon = new byte[3];
        // The 4-byte date above is masked with 0xFFFFFFFFL so it reads as unsigned: 0xFFFFFFFF
        // becomes 4294967295 seconds, not -1, before scaling by 1000 to milliseconds.
        buf.get(timeLon);
        data.setLongitude(CommonUtils.convArcSec2Degree(timeLon));
        // 緯度
        byte[] timeLat = new byte[3];
        buf.get(timeLat);
        data.setLatitude(CommonUtils.convArcSec2Degree(timeLat));

        // 速度
        data.setSpeed((buf.getShort()));

        // 予約
        buf.getShort();

        // Gセンサ値X　
        data.setGravitySensorX(CommonUtils.getSenserGValue(buf.getShort()));

        // Gセンサ値Y　
        data.setGravitySensorY(CommonUtils.getSenserGValue(buf.getShort()));

        // Gセンサ値Z　
        data.setGravitySensorZ(CommonUtils.getSenserGValue(buf.getShort()));

        // 予約
        buf.getLong();

        // スイッチ／リレー状態
        data.setSw(buf.get());

        // 表示システム駆動状態
        data.setStatus(buf.get());

        // 入力チャンネル
        data.setInputChNo(buf.get());

        //ファイル内代表ピクチャ番号
        data.setPictureNo(buf.getShort());

        //ファイル内代表ピクチャフレーム番号
        data.setFrameNo(buf.get());

        // 動画ファイルサイズ
        data.setFrameSize(buf.getInt() & MAX_UINT);

        // 時刻情報
        data.setTimestamp(buf.getInt() & MAX_UINT);

        // ID
        data.setId(buf.get());

        // イベント種別
        data.setEventType(buf.getShort());

        // 予約
        buf.getLong();

        // 予約
        buf.get();

        // 録画終了時刻情報
        data.setTimestamp2(buf.getInt() & MAX_UINT);

        // データID
        data.setDataId(buf.getInt() & MAX_UINT);

        // These reads also consume exactly 64 bytes. loadMovPrctDat then reads 16 name bytes, 1
        // protect byte, 1 reserved byte and a 2-byte trigger, up to byte 84 of the 512-byte
        // record. The remaining bytes are ignored.
        return data;
    }

    /**
     * VREC_MOV_MNG.DAT load
     *
     * @param cardDir Card directory
     * @param pictureFiles Picture file list
     * @param innerDir Inner directory
     * @return AR list
     * @throws IOException Read file error
     */
    public static final List<AR> loadVRecMovMngDat(final String cardDir, final ArrayList<String> pictureFiles, final String innerDir) throws IOException {
        // VREC_MOV_MNG_DIR以下のファイルを読み込む
        BufferedInputStream readStream = new BufferedInputStream(new FileInputStream(new File(cardDir)));
        try {

            // With an empty picture list no record can match, so the result is empty.
            HashMap<String, String> pictureMap = getPictureNameMap(pictureFiles);
            // ファイルサイズを取得
            int fileSize = readStream.available();

            // 先頭64バイト分のヘッダ部を読み込む。
            readStream.read(ByteBuffer.allocate(LEN_VREC_MOV_MNG_HEAD).array());

            // データ部読み込み
            ByteBuffer readBuffer = ByteBuffer.allocate(LEN_VREC_MOV_MNG);

            List<AR> results = new ArrayList<AR>();

            // Starts at 64 because the header is already read. Each pass consumes one 80-byte
            // record, so a 224-byte file gives two records (64 + 2 × 80).
            for (int fileIndex = LEN_VREC_MOV_MNG_HEAD; fileIndex < fileSize; fileIndex += LEN_VREC_MOV_MNG) {
                readStream.read(readBuffer.array());

                // 読み込み位置を設定
                readBuffer.rewind();

                // 先頭１Byteに-1が設定されている場合は許容範囲とみなし、処理中断。
                if (readBuffer.get() == EOF) {
                    // A first byte of 0xFF reads as the byte -1, which equals EOF. It ends the
                    // scan and returns only the records collected so far.
                    return results;
                }

                // 読み込み位置を設定
                readBuffer.rewind();

                // The buffer was rewound so parsing starts at byte 0, the trigger byte just
                // tested.
                AR dataVideoMov = parseBaseInfo(new AR(), readBuffer);

                // 動画ファイル名
                byte[] nameBinary = new byte[LEN_FILE_NAME];
                // 以降の部分はファイル名のみしか取り出さない。
                readBuffer.get(nameBinary);
                String name = createMovieFileName(nameBinary);

                // Records with no matching picture file are dropped. The name must equal a key
                // from getPictureNameMap exactly.
                if (pictureMap.containsKey(name)) {
                    String picturePath = pictureMap.get(name);
                    dataVideoMov.setPictureName(name, picturePath, innerDir + new File(picturePath).getName(), innerDir + name + "_tmp.mp4");

                    // Records whose trigger byte does not resolve are dropped as well, even though
                    // their picture name was set.
                    if (dataVideoMov.getTriggerType() != null) {
                        results.add(dataVideoMov);
                    }

                    // Set after the add, but the list holds the same object, so listed records
                    // still carry this load type.
                    dataVideoMov.setLoadType(Const.LoadTypes.VREC_MOV_MNG);

                }
            }
            return results;
        } finally {
            readStream.close();
        }
    }

    /**
     * MOV_PRCT.DAT load
     *
     * @param cardDir Card directory
     * @param pictureFiles Picture file list
     * @param innerDir Inner directory
     * @return Event list
     * @throws IOException Read file error
     */
    public static final List<Event> loadMovPrctDat(final String cardDir, final ArrayList<String> pictureFiles, final String innerDir) throws IOException {
        // MOV_PRCT_DIR以下のファイルを読み込む
        BufferedInputStream readStream = new BufferedInputStream(new FileInputStream(new File(cardDir)));
        try {
            HashMap<String, String> pictureMap = getPictureNameMap(pictureFiles);

            // ファイルサイズを取得
            int fileSize = readStream.available();
            // データ部読み込み
            ByteBuffer readBuffer = ByteBuffer.allocate(LEN_MOV_PRCT);

            List<Event> results = new ArrayList<Event>();

            // recent counts records. Record 0 has the same 512-byte size but is skipped as a
            // header, so fileIndex moves past it the same way.
            for (int recent = 0, fileIndex = 0; fileIndex < fileSize; fileIndex += LEN_MOV_PRCT, recent++) {
                readStream.read(readBuffer.array());
                // 読み込み位置を設定
                readBuffer.rewind();

                // 先頭データ部分は破棄。
                if (recent == 0) {
                    continue;
                }

                Event dataEvent = parseDetail(new Event(), readBuffer);

                // 動画ファイル名
                byte[] nameBinary = new byte[LEN_FILE_NAME];
                // 以降の部分はファイル名のみしか取り出さない。
                readBuffer.get(nameBinary);
                String name = createMovieFileName(nameBinary);

                String picturePath = null;
                // Unlike the VREC_MOV_MNG file, records without a picture are kept, with null
                // picture paths. Only the trigger type decides inclusion.
                if (pictureMap.containsKey(name)) {
                    picturePath = pictureMap.get(name);
                }

                String innerPicturePath = null;
                if (pictureMap.containsKey(name)) {
                    innerPicturePath = innerDir + new File(pictureMap.get(name)).getName();
                }
                dataEvent.setPictureName(name, picturePath, innerPicturePath, innerDir + name + "_tmp.mp4");

                // 保護状態
                dataEvent.setProtect(readBuffer.get());

                // 予約
                readBuffer.get();

                // The same 2-byte value gives both the protect trigger type and, through convert,
                // the ordinary trigger type. A null from convert excludes the record.
                short trigNum = readBuffer.getShort();
                dataEvent.setProtectTriggerType(Const.ProtectTriggerTypes.search(trigNum));

                // トリガ種別
                dataEvent.setTriggerType(Const.ProtectTriggerTypes.convert(trigNum));
                if (dataEvent.getTriggerType() != null) {
                    results.add(dataEvent);
                }

                dataEvent.setLoadType(Const.LoadTypes.MOV_PRCT);

            }
            return results;
        } finally {
            readStream.close();
        }
    }

    /**
     * Load no VREC_MOV_MNG.DAT file.
     *
     * @param cardDir Card directory
     * @param pictureFiles Picture file list
     * @param innerDir Inner directory
     * @return AR list
     * @throws IOException Read file/directory error
     */
    public static final List<AR> loadNoVRecMovMngDat(final String cardDir, final ArrayList<String> pictureFiles, final String innerDir) throws IOException {

        List<AR> results = new ArrayList<AR>();
        List<String> existNames = new ArrayList<String>();
        // cardDir is read as the VREC_MOV_MNG file, so its IOExceptions propagate. The result
        // covers only pictures not named by a loaded record.
        List<AR> vrecMovs = loadVRecMovMngDat(cardDir, pictureFiles, innerDir);

        for (AR video : vrecMovs) {
            existNames.add(video.getPictureName());
        }

        HashMap<String, String> pictureMap = getPictureNameMap(pictureFiles);

        for (Map.Entry<String, String> entry : pictureMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Names are matched against getPictureName() of each loaded record. The remaining
            // pictures are returned with LoadTypes.NONE and no parsed fields.
            if (existNames.contains(key)) {
                continue;
            }

            AR video = new AR();
            video.setPictureName(key, value, innerDir + new File(value).getName(), innerDir + key + "_tmp.mp4");
            video.setLoadType(Const.LoadTypes.NONE);
            results.add(video);
        }

        return results;
    }

    /**
     * Update AR.
     *
     * @param ar AR
     * @param mp4ParserForDecoder Mp4 video parser
     * @return AR
     */
    public static AR updateAR(final AR ar, final Mp4FileParser mp4ParserForDecoder) {
        parseBaseInfo(ar, mp4ParserForDecoder);

        //映像バッファからタイムスタンプの値を取得
        List<Map<Integer, VideoFrame>> videoFrameList = mp4ParserForDecoder.getVideoFrameList();
        // Takes the last frame of the last frame map, where "last" follows the map's key iteration
        // order. This expects at least one map holding at least one frame; otherwise the index
        // lookups throw.
        Map<Integer, VideoFrame> videoFrameMap = videoFrameList.get(videoFrameList.size() - 1);
        Integer[] frameNumArray = videoFrameMap.keySet().toArray(new Integer[0]);
        VideoFrame videoFrame = videoFrameMap.get(frameNumArray[frameNumArray.length - 1]);

        ar.setLastFrameTimestamp(videoFrame.getTimestamp());

        ar.setLoadType(Const.LoadTypes.MOVE);
        return ar;
    }

    /**
     * Copy file.
     *
     * @param src Source file
     * @param dst Destination file
     * @return Is completion
     * @throws IOException failure open file
     */
    public static boolean copy(final File src, final File dst) throws IOException {

        // 出力先のディレクトリが存在しなければ作成する
        dst.getParentFile().mkdirs();

        // dst must have a parent directory in its path. That parent is created beforehand if
        // missing.
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            // A 1,048,576-byte (1 MiB) buffer is allocated on every call.
            copy(in, out, ByteBuffer.allocate(1024 * 1024).array());
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }

        }
        // Always true on return; every failure is thrown as IOException instead.
        return true;
    }

    /**
     * Copy stream.
     *
     * @param in Input stream
     * @param out Output stream
     * @param buf Work buffer
     * @return Copied byte count
     * @throws IOException Read/write error
     */
    public static long copy(final InputStream in, final OutputStream out, final byte[] buf) throws IOException {
        long len = 0;
        for (;;) {
            final int read = in.read(buf);
            if (-1 == read) {
                break;
            }
            out.write(buf, 0, read);
            // Flushes after every chunk, so data already written reaches the stream even if a
            // later read fails.
            out.flush();
            len += read;
        }
        // Total bytes copied; 0 for an empty input.
        return len;
    }

    /**
     * Create movie file name.
     *
     * @param nameBinary name binary
     * @return Movie file name
     */
    private final static String createMovieFileName(final byte[] nameBinary) {
        // Splits the 16 bytes as 12 + 4 and joins them with '_', giving a 17-character name. new
        // String uses the platform default charset and keeps any padding bytes.
        ByteBuffer nameBinaryBuf = ByteBuffer.wrap(nameBinary);
        byte[] prefixBinary = new byte[LEN_FILE_NAME_PREFIX];
        byte[] susfixBinary = new byte[LEN_FILE_NAME_SUSFIX];

        nameBinaryBuf.get(prefixBinary);
        nameBinaryBuf.get(susfixBinary);

        StringBuilder nameBuilder = new StringBuilder();

        nameBuilder.append(new String(prefixBinary)).append('_').append(new String(susfixBinary));

        return nameBuilder.toString();
    }

    /**
     * Get picture name
     *
     * @param pictureFiles Picture file path
     * @return Picture name
     */
    private final static HashMap<String, String> getPictureNameMap(final ArrayList<String> pictureFiles) {
        String fileName;
        int pos;

        HashMap<String, String> map = new HashMap<String, String>();

        for (String pictureFile : pictureFiles) {
            fileName = new File(pictureFile).getName();

            // ファイル名から「M」を除去
            fileName = fileName.replaceAll("M", "");

            // Keys drop every 'M' and everything from the last dot on. For example,
            // "/card/1234M_5678.JPG" maps to "1234_5678", so keys can match createMovieFileName
            // output.
            pos = fileName.lastIndexOf('.');
            if (pos != -1) {
                fileName = fileName.substring(0, pos);
            }

            // A later file whose key collides replaces the earlier path.
            map.put(fileName, pictureFile);
        }
        return map;

    }

}
