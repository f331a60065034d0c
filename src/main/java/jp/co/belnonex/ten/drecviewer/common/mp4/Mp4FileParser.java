/*
 * Reads an MP4 file's box tree and decodes recorder data indexed by the udat box. parse walks the
 * boxes recursively, copying udat's table of (offset, length) entries and the whole mdat box into
 * MP4DataInfo. It then decodes the first entry into a VideoBaseInfo and each later entry into a
 * map of 64-byte frame records keyed by frame number. Entry offsets are file positions that must
 * fall inside mdat, so both boxes must be loaded before decoding. Results are read through the
 * getters after parse; close releases the stream and clears all state.
 */
package jp.co.belnonex.ten.drecviewer.common.mp4;

import com.coremedia.iso.IsoTypeReader;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.belnonex.ten.drecviewer.common.mp4.beans.MP4DataInfo;
import jp.co.belnonex.ten.drecviewer.common.mp4.beans.UdatInfo;
import jp.co.belnonex.ten.drecviewer.common.mp4.beans.VideoBaseInfo;
import jp.co.belnonex.ten.drecviewer.common.mp4.beans.VideoFrame;
import jp.co.belnonex.ten.drecviewer.common.utils.CommonUtils;

/**
 * mp4ファイルをパースするクラス
 */
public final class Mp4FileParser implements Closeable {

    /**
     * 音声のdataID値
     */
    public static final byte ID_VOICE_DATA = (byte) 0xAA;

    //最大値
    private static final long MAX_UINT = 0xffffffffL;

    /**
     * The udat box holds its entry count at byte 12, after the 8-byte header and 4 skipped bytes;
     * SIZE_12 + 4 is therefore the smallest udat size that can hold the count.
     */
    private static final int SIZE_12 = 12;
    /**
     * One frame record is 64 bytes, exactly the fields read per pass in getVideoFrames.
     */
    private static final int SIZE_FRAME_BYTES = 64;

    // コンテナ
    private static final List<String> CONTAINERS;

    private static final String UDAT = "udat";
    private static final String MDAT = "mdat";

    static {
        // Box types that load descends into; any other box is skipped using its size.
        String[] boxes = { "moov", "trak", "mdia", "minf", "udta", "stbl", UDAT, MDAT };
        CONTAINERS = new ArrayList<>(Arrays.asList(boxes));
    }

    /**
     * Opened by parse and kept open until close.
     */
    private FileInputStream fis = null;


    /**
     * 基本動画情報
     */
    private VideoBaseInfo videoBaseInfo = null;

    /**
     * 動画フレーム情報リスト
     * Listオブジェクトのindexが1秒フレームとして扱う
     */
    private List<Map<Integer, VideoFrame>> videoFrameList = null;

    private MP4DataInfo mp4DataInfo;


    public Mp4FileParser() {
        mp4DataInfo = new MP4DataInfo();
    }

    /**
     * @return the VideoFrameInfo
     */
    public VideoBaseInfo getVideoBaseInfo() {
        return videoBaseInfo;
    }


    /**
     * @param videoBaseInfo the videoBaseInfo to set
     */
    public void setVideoBaseInfo(VideoBaseInfo videoBaseInfo) {
        this.videoBaseInfo = videoBaseInfo;
    }


    /**
     * @return the videoFrameList
     */
    public List<Map<Integer, VideoFrame>> getVideoFrameList() {
        return videoFrameList;
    }

    /**
     * @return the mp4DataInfo
     */
    public MP4DataInfo getMp4DataInfo() {
        return mp4DataInfo;
    }


    /**
     * mp4ファイルをパースし、各情報を保持する
     * @param filePath ファイルパス
     * @throws IOException
     */
    public void parse(String filePath) throws IOException  {

        fis = new FileInputStream(new File(filePath));

        FileChannel fc = fis.getChannel();
        // Level 0, starting at offset 0; the end offset 0 means the end of the file.
        load(fc, 0, 0, 0);

        // フレーム情報を取得する
        parseVideoFrameInfo();
    }


    /**
     * ファイルチャンネルをパースし、mp4データをbufferに展開する
     * @param fc ファイルチャンネル
     * @param level 階層index(このメソッドを呼ぶたびに+1する)
     * @param offsetBase オフセット
     * @param offsetReal 終端オフセット(0以下の場合はファイル終端)
     * @throws IOException
     */
    private void load(FileChannel fc, int level, long offsetBase, long offsetReal) throws IOException {

        fc.position(offsetBase);
        if (0 >= offsetReal) {
            offsetReal = offsetBase + fc.size();
        }

        // A box header needs 8 bytes, so the scan stops once 8 or fewer bytes remain in the
        // current range.
        while (offsetReal - fc.position() > 8) {

            long poz = fc.position();
            ByteBuffer header = ByteBuffer.allocate(8);
            fc.read(header);
            ((Buffer) header).rewind();

            // Only the 32-bit size field is read; size counts the header too, so the next sibling
            // starts at poz + size.
            long size = IsoTypeReader.readUInt32(header);
            String type = IsoTypeReader.read4cc(header);

            long newOffset = poz + size;

            // udatの場合
            if (UDAT.equals(type)) {
                checkBoxSize(fc, poz, size, SIZE_12 + 4);
                // The whole box is copied, header included, so the entry count sits at buffer
                // index 12.
                ByteBuffer udatBuff = ByteBuffer.allocate((int)size);
                fc.position(poz);
                fc.read(udatBuff);

                // UDATデータを取得する
                ((Buffer) udatBuff).position(SIZE_12);
                int udatCount = udatBuff.getInt();
                // Each entry is two ints, 8 bytes; for a 40-byte box, 24 bytes remain after the
                // count, allowing at most 3 entries, and a larger or negative count is rejected
                // before the list is allocated.
                if (udatCount < 0 || udatCount > udatBuff.remaining() / 8) {
                    throw new IOException("Invalid udat entry count: " + udatCount);
                }
                List<UdatInfo> udatList = new ArrayList<>(udatCount);
                for (int i = 0; i < udatCount; i++) {
                    UdatInfo udatInfo = new UdatInfo();
                    udatInfo.setOffset(udatBuff.getInt());
                    udatInfo.setLength(udatBuff.getInt());
                    udatList.add(udatInfo);
                }
                mp4DataInfo.setUdatInfo(udatList);
            }

            // mdatの場合
            if (MDAT.equals(type)) {
                checkBoxSize(fc, poz, size, 8);
                ByteBuffer mdatBuff = ByteBuffer.allocate((int)size);
                fc.position(poz);
                fc.read(mdatBuff);

                // The buffer starts at the mdat header and the stored offset is that header's file
                // position, so a file offset minus offsetMdat indexes straight into the buffer.
                mp4DataInfo.setBuffMdat(mdatBuff);
                mp4DataInfo.setOffsetMdat((int)poz);
            }

            // 指定コンテナの場合、再帰処理をして、データを取得する
            if (CONTAINERS.contains(type)) {
                // Children occupy the box after its 8-byte header up to its end. udat and mdat are
                // also in CONTAINERS, so after their contents are copied the scan descends into
                // them too.
                load(fc, level + 1, 8 + poz, newOffset);
            }
            // 0の場合、処理を終了する
            if (0 == size) break;
            // Recursion and the box reads moved the channel, so the position is reset to the next
            // sibling.
            fc.position(newOffset);
        }
    }


    /**
     * ボックスサイズがファイル内に収まっているか確認する
     */
    private static void checkBoxSize(FileChannel fc, long poz, long size, long minSize) throws IOException {
        // Size must reach minSize, fit in an int for ByteBuffer.allocate, and end inside the file;
        // a 100-byte box at offset 950 of a 1000-byte file is rejected.
        if (size < minSize || size > Integer.MAX_VALUE || poz + size > fc.size()) {
            throw new IOException("Invalid box size: " + size);
        }
    }


    /**
     * フレーム情報を取得する
     */
    private void parseVideoFrameInfo() {

        List<UdatInfo> udatInfoList = mp4DataInfo.getUdatInfo();
        // Without udat entries nothing is decoded, and videoBaseInfo and videoFrameList keep their
        // previous values.
        if (null == udatInfoList || udatInfoList.isEmpty()) return;

        // 基本情報を取得（フレームに依存しない）
        videoBaseInfo = getBaseInfo(udatInfoList.get(0));

        // フレーム情報を取得
        int size = udatInfoList.size();
        // Entry 0 is the base record; each later entry becomes one map, which is empty when no
        // record in it matches the base dataId.
        videoFrameList = new ArrayList<>(size - 1);
        for (int i = 1; i < size; i++) {
            Map<Integer, VideoFrame> frames = getVideoFrames(udatInfoList.get(i), videoBaseInfo.getDataId());
            if (null != frames) {
                videoFrameList.add(frames);
            }
        }
    }


    /**
     * byteBufferからのデータを抽出する
     * @param udatInfo mp4parser独自フォーマットの行
     * @return ハンドリングする本体のバイトデータ
     */
    private ByteBuffer extract(UdatInfo udatInfo) {
        ByteBuffer buffMdat = mp4DataInfo.getBuffMdat();
        int offsetMdat = mp4DataInfo.getOffsetMdat();

        // udat offsets are file positions: with mdat at file offset 1000, an entry at 1040 with
        // length 64 is copied from buffer bytes 40 to 103.
        long position = (long) udatInfo.getOffset() - offsetMdat;
        int length = udatInfo.getLength();
        // The range must lie inside the mdat buffer; the subtraction form keeps position + length
        // from overflowing.
        if (length < 0 || position < 0 || position > (long) buffMdat.capacity() - length) {
            throw new IllegalArgumentException("udat entry out of mdat range");
        }

        ByteBuffer data = ByteBuffer.allocate(length);
        ((Buffer) buffMdat).position((int) position);
        // Copies into the backing array, leaving data at position 0 so callers read from the
        // start.
        buffMdat.get(data.array());
        return data;
    }


    /**
     * 基本情報を取得する
     * @param udatInfo mp4parser独自フォーマットの行
     * @return 基本情報
     */
    private VideoBaseInfo getBaseInfo(UdatInfo udatInfo) {
        // The base record is read field by field for 48 bytes; a shorter entry throws
        // BufferUnderflowException.
        ByteBuffer data = extract(udatInfo);

        // 基本動画情報を取得
        VideoBaseInfo baseInfo = new VideoBaseInfo();
        baseInfo.setTriggerType(data.get());
        data.get();

        // 動画情報を取得
        baseInfo.setDateTime(data.getInt() & MAX_UINT);
        // Longitude and latitude are 3 bytes each, converted by CommonUtils.convArcSec2Degree.
        byte[] buf = new byte[3];
        data.get(buf);
        baseInfo.setLongitude(CommonUtils.convArcSec2Degree(buf));
        buf = new byte[3];
        data.get(buf);
        baseInfo.setLatitude(CommonUtils.convArcSec2Degree(buf));

        baseInfo.setSpeed(data.getShort());
        data.getShort();
        baseInfo.setGravitySensorX(CommonUtils.getSenserGValue(data.getShort()));
        baseInfo.setGravitySensorY(CommonUtils.getSenserGValue(data.getShort()));
        baseInfo.setGravitySensorZ(CommonUtils.getSenserGValue(data.getShort()));

        data.getLong();
        baseInfo.setSw(data.get());
        baseInfo.setStatus(data.get());
        data.getLong();
        baseInfo.setTimestamp(data.getInt() & MAX_UINT);
        // Stored as unsigned 32-bit; getVideoFrames keeps only frames carrying this same dataId.
        baseInfo.setDataId(data.getInt() & MAX_UINT);

        return baseInfo;
    }


    /**
     * 動画フレーム
     * @param udatInfo mp4parser独自フォーマットの行
     * @param dataId mp4parser独自のID情報（ID映像フレームのID配下となる）
     * @return 動画フレーム情報一覧
     */
    private Map<Integer, VideoFrame> getVideoFrames(UdatInfo udatInfo, long dataId) {
        // LinkedHashMap keeps records in file order; a repeated frame number replaces the earlier
        // frame but keeps its original place.
        Map<Integer, VideoFrame> map = new LinkedHashMap<>();
        ByteBuffer data = extract(udatInfo);

        // フレーム情報を格納する変数
        byte[] buf = new byte[3];
        byte[] buf2 = new byte[3];

        // 残りが64byte以上ある間ループする
        int availables = data.capacity();
        // Example: a 200-byte entry yields 3 records of 64 bytes; the last 8 bytes are left
        // unread.
        while(availables >= SIZE_FRAME_BYTES) {

            // オブジェクト生成
            VideoFrame frame = new VideoFrame();

            // 動画情報を取得
            frame.setTriggerType(data.get());
            data.get();
            frame.setDateTime(data.getInt() & MAX_UINT);

            data.get(buf);
            frame.setLongitude(CommonUtils.convArcSec2Degree(buf));

            data.get(buf2);
            frame.setLatitude(CommonUtils.convArcSec2Degree(buf2));

            frame.setSpeed(data.getShort());

            data.getShort();
            frame.setGravitySensorX(CommonUtils.getSenserGValue(data.getShort()));
            frame.setGravitySensorY(CommonUtils.getSenserGValue(data.getShort()));
            frame.setGravitySensorZ(CommonUtils.getSenserGValue(data.getShort()));

            data.getLong();
            frame.setSw(data.get());
            frame.setStatus(data.get());
            frame.setInputChNo(data.get());
            frame.setPictureNo(data.getShort());
            frame.setFrameNo(data.get());
            frame.setFrameSize(data.getInt() & MAX_UINT);
            frame.setTimestamp(data.getInt() & MAX_UINT);

            byte tmpId = data.get();
            frame.setId(tmpId);
            frame.setEventType(data.getShort());
            data.getLong();

            data.get();
            frame.setTimestamp2(data.getInt() & MAX_UINT);
            long tmpDataId = data.getInt() & MAX_UINT;
            frame.setDataId(tmpDataId);

            // データを格納する(映像のフレーム情報一覧)
            if (tmpDataId == dataId && tmpId != ID_VOICE_DATA) {
                // Only records matching the base dataId and not flagged ID_VOICE_DATA are stored,
                // keyed by frame number.
                map.put((int)frame.getFrameNo() , frame);
            }

            // 次の情報を読み取るために、残りバイトサイズを再計算
            availables = data.capacity() - data.position();
        }
        return map;
    }


    /**
     * 各情報を削除し、リソースを解放する。
     */
    @Override
    public void close() {
        try {
            videoFrameList = null;
            videoBaseInfo = null;
            // Dropping mp4DataInfo makes the instance single-use: a later parse fails as soon as
            // it touches it.
            mp4DataInfo = null;
            if (null != fis) {
                fis.close();
            }
        } catch (IOException e) {
            // 例外は握りつぶす
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the stream if the owner never called close.
        close();
        super.finalize();
    }
}
