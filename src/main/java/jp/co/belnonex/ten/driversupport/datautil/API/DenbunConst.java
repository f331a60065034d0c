/*
 * Defines the constants for a framed binary message protocol. These cover the two-byte start and
 * end markers, product class, major and minor message codes, and result codes for connection,
 * maintenance and SD-card format replies. They also give the byte width of each frame field and
 * the one-byte message type codes grouped in DenbunType. DenbunTypeDrive and DenbuntypeTablet turn
 * one of those one-byte codes into a two-byte type field by putting a fixed lead byte in front of
 * it. Every byte array here is a shared static instance whose contents Java does not protect, so
 * writing into one changes it for every later user.
 */
package jp.co.belnonex.ten.driversupport.datautil.API;

import com.example.connectdr.BuildConfig;

import java.nio.ByteBuffer;

/**
 * Holds only static constants and nested helper classes; nothing here keeps instance state.
 */
public class DenbunConst {

    public static final int INT_FIRST_PARAM = -1;
    //STX ;ﾃﾞｰﾀの先頭位置(0xF0) 1byte ＋文字コード
    public static final byte[] STX = {(byte)0xf0,(byte)0x0f};
    //ETX ;ﾃﾞｰﾀの最終位置(0xAA) 1byte ＋文字コード
    public static final byte[] ETX = {(byte)0xaa,(byte)0x55};
    //プロダクトクラス1 1byte（定数定義ファイルから取得）
    public static final byte[] PRODUCT_CLASS = BuildConfig.PRODUCT_CLASS;
    //メイン電文 1byte
    public static final byte[] MAJOR_DENBUN = {(byte)0x01};
    //サブ電文 1byte
    public static final byte[] MINNER_DENBUN = {(byte)0x02};
    //接続確認(OK)
    public static final byte[] CON_PROPRIETY_OK = {(byte)0x00};
    //接続確認(NG)
    public static final byte[] CON_PROPRIETY_NG = {(byte)0xF0};

    //接続確認(NG)
    public static final int CON_PROPRIETY_NG_INT = 240;

    //メンテナンス要求応答(OK)G500
    public static final byte CON_PROPRIETY_MAINTE_RES_OK_G500 = 0x00;
    //メンテナンス要求応答(OK)16CY
    public static final byte CON_PROPRIETY_MAINTE_RES_OK_16CY = 01;
    //メンテナンス要求応答(OK)SDカード異常
    public static final byte CON_PROPRIETY_MAINTE_RES_OK_SDCARD_ERR = 2;
    //メンテナンス要求応答(OK)webdav異常
    public static final byte CON_PROPRIETY_MAINTE_RES_OK_WEBDAV_ERR = 3;

    //メンテナンス要求応答(NG)ナビ動作中
    public static final byte CON_PROPRIETY_MAINTE_RES_NG_NAVI = -15;
    //メンテナンス要求応答(NG)移動中
    public static final byte CON_PROPRIETY_MAINTE_RES_NG_MOVING = -16;
    //メンテナンス要求応答(NG)SDカード無し
    public static final byte CON_PROPRIETY_MAINTE_RES_NG_NO_CARD = -13;
    //メンテナンス要求応答(NG)GPS無し
    public static final byte CON_PROPRIETY_MAINTE_RES_NG_NO_GPS = -12;
    //メンテナンス要求応答(NG)駐車中
    public static final byte CON_PROPRIETY_MAINTE_RES_NG_PARKING = -14;
    //メンテナンス要求応答(NG)不明
    public static final byte CON_PROPRIETY_MAINTE_RES_NG_UNKNOWN = -18;
    //メンテナンス要求応答(NG)その他
    public static final byte CON_PROPRIETY_MAINTE_RES_NG_ETC = -1;
    //メンテナンス終了(NG)ナビ動作中
    public static final byte CON_PROPRIETY_MAINTE_END_NAVI = -15;
    //メンテナンス終了(NG)移動中
    public static final byte CON_PROPRIETY_MAINTE_END_MOVING = -16;
    //メンテナンス終了(NG)SDカード異常
    public static final byte CON_PROPRIETY_MAINTE_END_SDCARD_ERR = -13;
    //メンテナンス終了(NG)GPS
    public static final byte CON_PROPRIETY_MAINTE_END_GPS = -12;
    //メンテナンス終了(NG)駐車中
    public static final byte CON_PROPRIETY_MAINTE_END_PARKING = -14;
    //メンテナンス終了(NG)その他
    public static final byte CON_PROPRIETY_MAINTE_END_ETC = -1;

    /**
     * These are signed Java bytes, so -16 has the bit pattern 0xF0 and -1 is 0xFF; a received byte
     * must be compared as a byte, because widened to an unsigned int it would read 240 or 255 and
     * not match.
     */
    public static final byte SDCARD_FORMAT_OK = 0; //SDカードフォーマットOK
    public static final byte SDCARD_FORMAT_NG = -16; //SDカードフォーマットNG
    public static final byte SDCARD_FORMAT_NG_OTHER = -1; //SDカードフォーマットNG(その他)
    /**
     * The notice codes 0 to 2 overlap the format result codes above, since both sets use 0 for OK,
     * so which set applies depends on which message is being handled.
     */
    public static final byte SDCARD_FORMAT_NOTICE_OK = 0; //SDカードフォーマット通知OK
    public static final byte SDCARD_FORMAT_NOTICE_NG = 1; //SDカードフォーマット通知NG
    public static final byte SDCARD_FORMAT_NOTICE_TIMEOUT = 2; //SDカードフォーマット通知Timeout

    /**
     * Mode values are 2 and 0; no constant for 1 is defined here.
     */
    public static final int MAINTENANCE_MODE = 2; //メンテナンスモード
    public static final int USUALLY_MODE = 0; //通常モード

    public static final int MOVIE_FILE_BAN_FILENUM = 16; //動画ファイル禁止ファイル数

    /**
     * Byte widths of frame fields; SIZE_STX and SIZE_ETX match the two-element STX and ETX arrays
     * above, and changing either array's length without changing its size constant would misalign
     * any frame built from both.
     */
    public static final int SIZE_STX = 2; // バイト数定義(STX)
    public static final int SIZE_PRODUCT_CLASS = 1; // バイト数定義(プロダクトクラス)
    public static final int SIZE_MAJOR_DENBUN = 1; // バイト数定義(メイン電文)
    public static final int SIZE_MINOR_DENBUN = 1; // バイト数定義(サブ電文)
    public static final int SIZE_CARID = 15; // バイト数定義(車体ID)
    public static final int SIZE_CRC = 2; // バイト数定義(CRC)
    public static final int SIZE_FL = 2; // バイト数定義(全体長さ)
    public static final int SIZE_CS = 2; // バイト数定義(チェックサム)
    public static final int SIZE_ETX = 2; // バイト数定義(ETX)
    public static final int SIZE_COUNTER = 2; // バイト数定義(カウンタ)
    public static final int SIZE_FORMAT_TYPE = 1; // バイト数定義(フォーマットタイプ)
    public static final int SIZE_COMMAND_ID = 2; // バイト数定義(指令ID)

    /**
     * SIZE_BY_HEADER, SIZE_HEADER and SIZE_ALL are plain literals, not sums of the SIZE_ field
     * widths above, so changing a field width leaves these totals unchanged.
     */
    public static final int SIZE_BY_HEADER = 27;//検索サブ電文用基本サイズ
    public static final int SIZE_HEADER = 23;	 //電文基本サイズ
    public static final int SIZE_ALL = 33;

    /**
     * Eight decimal digits is the largest crew number allowed, so a ninth digit exceeds this
     * bound.
     */
    public static final int CREW_NUM_UPPER = 99999999; //乗務員番号上限値
    public static final byte[] LOCATE_XYZAHYO_TMP = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};    //X,Y座標

    /**
     * 32768 is 32 × 1024.
     */
    public static final int nKByt = 32768;

    /**
     * One-byte message type codes, each value matching the hex given in the comment above it.
     * MAINTENANCE_END_NOTICE_ANSIN and MAINTENANCE_END_NOTICE_22HAC both hold 0xf5, so a received
     * 0xf5 cannot be told apart by this value alone. These codes become the second byte of the
     * two-byte fields built by DenbunTypeDrive.getByteData and DenbuntypeTablet.getByteData.
     */
    public final static class DenbunType {
    /*勘合電文*/
        //接続終了ﾌﾗｸﾞ 0x01
        public static final byte[] DISCON_END_INFO = {(byte) 0x01};
        //切断要求 0x02
        public static final byte[] DISCONNECTION = {(byte) 0x02};
        //接続要求 0x04
        public static final byte[] CONNECTION_ANSIN = {(byte) 0x04};//ﾛｸﾞｲﾝ要求
        //接続確認 0x05
        public static final byte[] CONNECTION_CONFIRM = {(byte) 0x05};//ﾛｸﾞｲﾝ応答(ﾀﾌﾞﾚｯﾄ以外用)

    /*端末受信電文*/
        //ｲﾍﾞﾝﾄ通知 0x10
        public static final byte[] EVENT_NOTICE = {(byte) 0x10};
        //ｲﾍﾞﾝﾄﾃﾞｰﾀ転送(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x11
        public static final byte[] EVENTDATA_TAB = {(byte) 0x11};
        //ｲﾍﾞﾝﾄﾃﾞｰﾀ転送(ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ-ﾀﾌﾞﾚｯﾄ間) 0x12
        public static final byte[] EVENTDATA_DRI = {(byte) 0x12};
        //静止画保存転送(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x21
        public static final byte[] TAB_GUARD_IMAGEDATA = {(byte) 0x21};
        //静止画保存転送(ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ-ﾀﾌﾞﾚｯﾄ間) 0x22
        public static final byte[] DRI_GUARD_IMAGEDATA = {(byte) 0x22};

        //駐車静止画保存転送(移動検知/侵入検知)(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x2E
        public static final byte[] TAB_DIS_GUARD_IMAGEDATA = {(byte) 0x2E};
        //駐車静止画保存転送(移動検知/侵入検知)(ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ-ﾀﾌﾞﾚｯﾄ間) 0x2F
        public static final byte[] DRI_DIS_GUARD_IMAGEDATA = {(byte) 0x2F};

        //ﾗｲﾌﾞ要求(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x31
        public static final byte[] REQ_LIVE_IMAGEDATA = {0x31};
        //ﾗｲﾌﾞ応答(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x32
        public static final byte[] RES_LIVE_IMAGEDATA = {0x32};
        //駐車ﾗｲﾌﾞ要求(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x3E
        public static final byte[] DISREQ_LIVE_IMAGEDATA = {0x3E};
        //駐車ﾗｲﾌﾞ応答(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x3F
        public static final byte[] DISRES_LIVE_IMAGEDATA = {0x3F};
        //移動状態変更通知(ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ-ﾀﾌﾞﾚｯﾄ間) 0x40
        public static final byte[] MOVEMENT_CHANGE = {0x40};
        //移動状態入力(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x41
        public static final byte[] MOVEMENT_INPUT = {0x41};
        //イベントデータファイル削除要求 0x50
        public static final byte[] EVENTDATA_REMOVE_BAN = {(byte) 0x50};
        //イベントデータファイル疑似削除要求 0x51
        public static final byte[] EVENTDATA_REMOVE_DISBAN = {(byte) 0x51};
        //録画ﾃﾞｰﾀﾌｧｲﾙ削除要求(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x52
        public static final byte[] RECORD_REMOVE_BAN = {(byte) 0x52};
        //録画ﾃﾞｰﾀﾌｧｲﾙ疑似削除要求(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x53
        public static final byte[] RECORD_REMOVE_DISBAN = {(byte) 0x53};

        //位置ｱﾗｰﾑ設定要求(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x60
        public static final byte[] LOCATE_ALARM_SET = {(byte) 0x60};
        //位置ｱﾗｰﾑ設定送信指示(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x61
        public static final byte[] LOCATE_ALARM_SET_SEND = {(byte) 0x61};
        //位置ｱﾗｰﾑ確認(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x70
        public static final byte[] LOCATE_CONFI = {(byte) 0x70};

        //ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間
        //DINF送信要求(一括) 0x81
        public static final byte[] DINF_SEND_REQ = {(byte) 0x81};
        //DINF送信(一括) 0x82
        public static final byte[] DINF_SEND = {(byte) 0x82};
        //DINF送信結果通知(一括) 0x8F
        public static final byte[] DINF_DISSEND_NOTICE = {(byte) 0x8F};

        //設定情報送信要求(ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ-ﾀﾌﾞﾚｯﾄ間) 0x91
        public static final byte[] SETINFO_REQ = {(byte) 0x91};
        //無償設定情報送信(車載-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ) 0x92
        public static final byte[] SETINFO_SEND_DRIVE = {(byte) 0x92};
        //無償設定情報送信(ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ-ﾀﾌﾞﾚｯﾄ間) 0x93
        public static final byte[] SETINFO_SEND_TAB = {(byte) 0x93};
        //SDカードフォーマット要求(ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ-ﾀﾌﾞﾚｯﾄ間) 0x94
        public static final byte[] SDCARD_FORMAT_REQUEST = {(byte) 0x94};
        //SDカードフォーマット通知(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x95
        public static final byte[] SDCARD_FORMAT_NOTICE = {(byte) 0x95};
        //設定情報送信結果通知(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0x9f
        public static final byte[] SETINFO_DISSEND_NOTICE = {(byte) 0x9f};

        //連携ID情報(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0xa0
        public static final byte[] CONNECTID_INFO = {(byte) 0xa0};
        //車外転送情報送信(Wi-Fi) 0xa1
        public static final byte[] OUT_TRANS = {(byte) 0xa1};
        //車外転送情報送信(Wi-Fi)完了通知 0xa2
        public static final byte[] OUT_TRANS_COMP = {(byte) 0xa2};
        //車外転送情報送信(APN) 0xa3
        public static final byte[] OUT_TRANS_NOTICE = {(byte) 0xa3};
        //車外転送情報送信(APN)完了通知 0xa4
        public static final byte[] OUT_TRANS_NOTICE_COMP = {(byte) 0xa4};
        //車外転送情報送信の中断(WiFi) 0xae
        public static final byte[] OUT_DISTRANS = {(byte) 0xae};
        //車外転送情報送信の中断(APN) 0xaf
        public static final byte[] OUT_DISTRANS_NOTICE = {(byte) 0xaf};

        //メンテナンス要求(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0xf0
        public static final byte[] MAINTENANCE_REQ = {(byte) 0xf0};
        //メンテナンス終了要求(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0xf1
        public static final byte[] MAINTENANCE_END_REQ = {(byte) 0xf1};
        //設定変更要求(ﾀﾌﾞﾚｯﾄ-ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ間) 0xf2
        public static final byte[] SET_CHANGE_REQ = {(byte) 0xf2};
        //設定再参照要求(録画状態変更) 0xf3
        public static final byte[] DRIVE_SET_REF_REQ = {(byte) 0xf3};
        //駐車動画ﾌﾟﾛｸﾞﾚｽﾁｪｯｸ要求 0xf4
        public static final byte[] DRIVE_MOVECHECK_REQ = {(byte) 0xf4};
        //メンテナンス終了通知 0xf5
        public static final byte[] MAINTENANCE_END_NOTICE_ANSIN = {(byte) 0xf5};
        //メンテナンス終了通知(ﾄﾞﾗｲﾌﾞﾚｺｰﾀﾞ-22HAC間) 0xf5
        public static final byte[] MAINTENANCE_END_NOTICE_22HAC = {(byte) 0xf5};

        //RTSPモード切替 0x33
        public static final byte[] RTSP_MODE_CHANGE = {0x33};
    }


    /**
     * Format codes 1 to 3 for connect, command and response, held as short rather than byte.
     */
    public final static class FormatType {
        //接続ｱﾅｲﾝ/接続応答
        public static final short CONNECT = 0x0001;
        //端末転送情報
        public static final short COMMAND = 0x0002;
        //応答
        public static final short RESPONSE = 0x0003;
    }


    /**
     * Class codes 2, 4 and 5, held as short.
     */
    public final static class ClassType {
        //BETTAI
        public static final short BETTAI = 0x0002;
        //ITTAI
        public static final short ITTAI = 0x0004;
        //22HAC
        public static final short HAC22 = 0x0005;
    }

    /**
     * Builds type fields whose lead byte is 0x00.
     */
    public final static class DenbunTypeDrive {
        public static final byte[] DRIVE = {(byte) 0x00};

        /**
         * Allocates exactly two bytes, then puts 0x00 followed by data, so data must be one byte
         * long. For example, EVENT_NOTICE {0x10} yields {0x00, 0x10}. A longer array throws
         * BufferOverflowException, an empty one leaves the zero-filled second byte and yields
         * {0x00, 0x00}, and null throws NullPointerException. array() returns the whole backing
         * array whatever the buffer position.
         */
        public static byte[] getByteData(byte[] data) {
            ByteBuffer buf = ByteBuffer.allocate(2);
            buf.put(DenbunTypeDrive.DRIVE);
            buf.put(data);
            return buf.array();
        }
    }

    /**
     * Builds type fields whose lead byte is 0x08; the lead byte is private, so getByteData is the
     * only way to use it.
     */
    public final static class DenbuntypeTablet {
        private static final byte[] TABLET = {(byte) 0x08};

        /**
         * Works like DenbunTypeDrive.getByteData with lead byte 0x08: MAINTENANCE_REQ {0xf0}
         * yields {0x08, 0xf0}, and the same length rules apply to data.
         */
        public static byte[] getByteData(byte[] data) {
            ByteBuffer buf = ByteBuffer.allocate(2);
            buf.put(DenbuntypeTablet.TABLET);
            buf.put(data);
            return buf.array();
        }
    }
}
