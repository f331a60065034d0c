package jp.co.belnonex.ten.drecviewer.common.wifi.constants;

/**
 * 定数格納クラス
 */
public final class Const
{

	/**
	 * 拡張子 .MP4
	 */
	public static final String EXTENSION_MP4 = ".MP4";

	/**
	 * 遷移元
	 */
	public static enum FuncId
	{
		/**
		 * These entries have no explicit values. Any use of ordinal() depends on this order.
		 */
		CONNECT,
		DISCONNECT,
		REQ_EVENT_LIST,
		REQ_ADV_LIST,
		REQ_AR_LIST,
		REQ_AR_DATA,
		REQ_AR_DATA_CANCEL,
		REQ_DRIVE_COND,
		REQ_SETTING_FILE,
		SEND_SETTING_FILE,
		CHANGE_RTSP_MODE
	}

	/**
	 * ResultCode
	 *
	 */
	public static final class ResultCode
	{
		/**
		 * 正常
		 */
		public static final byte OK = 0x00;

		/**
		 * 不明エラー
		 */
		public static final byte NG_OTHER = (byte) 0xFF;

		/**
		 * 運転中
		 */
		public static final byte NG_DRIVE = (byte) 0xFE;

		/**
		 * 通信ができない場合
		 */
		public static final byte NG_COMMUNICATION = (byte) 0xF2;

		/**
		 * DATAの異常
		 */
		public static final byte NG_DATA_WRONG = (byte) 0xF4;

		/**
		 * SDカードが見つからない場合
		 */
		public static final byte NG_MISSING_CARD = (byte) 0xF5;

		/**
		 * SDカードが未挿入、またはファイルが存在しない場合
		 */
		public static final byte NG_NO_SD_NO_FILE = (byte) 0xF6;

		/**
		 * 切断
		 */
		public static final byte NG_DISCONNECT = (byte) 0xF0;

		/**
		 * 他の端末から接続中のとき
		 */
		public static final byte NG_OTHER_TERMINAL_CONNECT = (byte) 0xF1;

		/**
		 * キャンセル登録により実行中の処理をキャンセル登録
		 */
		public static final byte CANCEL = (byte) 0x99;
	}


	/**
	 * Private Constructor
	 */
	private Const() {

	}


	/**
	 * データ種別
	 *
	 */
	public static enum DataType
	{
		/**
		 * NONE is (byte)0xFF, which is -1 as a Java byte. Compare it with getValue(), not with the
		 * int 0xFF.
		 */
		NONE((byte) 0xFF),

		THUMBNAIL((byte) 0x00),

		MOVIE((byte) 0x01);


		private final byte value;


		/** コンストラクタ */
		private DataType(final byte value)
		{
			this.value = value;
		}

		public byte getValue() {
			return this.value;
		}
	}

	/**
	 * ARイベントタイプ
	 *
	 */
	public static enum EventType
	{
		/**
		 * search widens the byte with its sign. search((short)-1) returns NONE, but
		 * search((short)0xFF), which is 255, returns null.
		 */
		NONE((byte) 0xFF),

		DETECT((byte) 0x00),

		AVD((byte) 0x01), ;


		private final byte value;


		/** コンストラクタ */
		private EventType(final byte value)
		{
			this.value = value;
		}

		public byte getValue() {
			return this.value;
		}

		/**
		 * EventTypeを取得する。
		 *
		 * @param data コマンド
		 * @return EventType if failed null
		 */
		public static final EventType search(final short data)
		{
			for (EventType obj : EventType.values())
			{
				if (obj.value == data)
				{
					return obj;
				}
			}
			return null;
		}
	}

	/**
	 * トリガー種別
	 *
	 */
	public static enum TriggerTypes
	{
		/**
		 * Every code is below 0x80, so it stays positive as a byte. search therefore matches the
		 * plain code, e.g. search((short)0x32) gives URGENCY.
		 */
		NONE((byte) 0x00),

		DETECT_G((byte) 0x10),

		VARIABLE_SPEED((byte) 0x11),

		PARKING_REC((byte) 0x12),

		AR_REC((byte) 0x17),

		DETECT_SW((byte) 0x20),

		VARIABLE_D1((byte) 0x21),

		VARIABLE_D2((byte) 0x22),

		VARIABLE_D3((byte) 0x23),

		VARIABLE_D4((byte) 0x24),

		ADV((byte) 0x25),

		URGENCY((byte) 0x32),

		END((byte) 0x40);

		private final byte value;

		private TriggerTypes(final byte value)
		{
			this.value = value;
		}

		public byte getValue() {
			return this.value;
		}

		/**
		 * トリガー種別コードでサーチする。
		 * @param data  トリガー種別コード
		 *                  <p>
		 *                  {@link #NONE} → 0x00<br />
		 *                  {@link #DETECT_G} → 0x10<br />
		 *                  {@link #VARIABLE_SPEED} → 0x11<br />
		 *                  {@link #PARKING_REC} → 0x12<br />
		 *                  {@link #AR_REC} → 0x17<br />
		 *                  {@link #DETECT_SW} → 0x20<br />
		 *                  {@link #VARIABLE_D1} → 0x21<br />
		 *                  {@link #VARIABLE_D2} → 0x22<br />
		 *                  {@link #VARIABLE_D3} → 0x23<br />
		 *                  {@link #VARIABLE_D4} → 0x24<br />
		 *                  {@link #ADV} → 0x25<br />
		 *                  {@link #URGENCY} → 0x32<br />
		 *                  {@link #END} → 0x40<br />
		 *                  </p>
		 * @return TriggerType トリガー種別コードが見つからないと<br />
		 * null
		 */
		public static final TriggerTypes search(final short data)
		{
			for (TriggerTypes obj : TriggerTypes.values())
			{
				if (obj.value == data)
				{
					return obj;
				}
			}
			return null;
		}
	}


	/**
	 * ARイベント情報のプロテクトトリガー種別
	 *
	 */
	public static enum ProtectTriggerTypes
	{
		/**
		 * 未設定
		 */
		NONE((short)0x0000),
		/**
		 * イベント記録トリガーGセンサ
		 */
		DETECT_G((short)0x1000),
		/**
		 * Force Gトリガー
		 */
		DETECT_FORCE_G((short)0x1001),
		/**
		 * 速度増加トリガー
		 */
		VARIABLE_SPEED((short)0x1100),
		/**
		 * 駐車録画トリガー
		 */
		PARKING_REC((short)0x1002),
		/**
		 * イベント記録トリガースイッチON時に発生
		 */
		DETECT_SW((short)0x2001),
		/**
		 * イベント情報のプロテクトトリガーAvdEndとして使用
		 */
		END((short)0x0040);

		/**
		 * value
		 */
		private final short value;

		/**
		 * Constructor
		 * @param value 値
		 */
		private ProtectTriggerTypes(final short value)
		{
			this.value = value;
		}

		/**
		 * short値を取得する。
		 * @return short値
		 */
		public short getShortValue() {
			return this.value;
		}

		/**
		 * ProtectTriggerTypeを取得する。
		 * @param data コマンド
		 * @return ProtectTriggerTypes if failed null
		 */
		public static final ProtectTriggerTypes search(final short data)
		{
			for (ProtectTriggerTypes obj : ProtectTriggerTypes.values())
			{
				if (obj.value == data)
				{
					return obj;
				}
			}
			return null;
		}

		/**
		 * TriggerTypeへ変換する。
		 * @param data SHORT値
		 * @return TriggerType or null if failed
		 */
		public static final TriggerTypes convert(final short data)
		{
			// Both DETECT_G (0x1000) and DETECT_FORCE_G (0x1001) map to TriggerTypes.DETECT_G, so
			// this mapping cannot be reversed one to one.
			if (DETECT_G.value == data)
			{
				return TriggerTypes.DETECT_G;
			}
			if (DETECT_FORCE_G.value == data)
			{
				return TriggerTypes.DETECT_G;
			}
			if (PARKING_REC.value == data)
			{
				return TriggerTypes.PARKING_REC;
			}
			if (DETECT_SW.value == data)
			{
				return TriggerTypes.DETECT_SW;
			}
			// NONE, VARIABLE_SPEED, END and any unlisted value give null.
			return null;
		}
	}

	/**
	 * 読込種別
	 */
	public static enum LoadTypes
	{
		/**
		 * 未初期化<br />
		 * AR Read時, プレイヤーでの再生時の初期値として使用
		 */
		NONE((short)0),
		/**
		 * プレイヤーから再生
		 */
		MOVE((short)1),
		/**
		 * VREC_MOVE_MNG
		 */
		VREC_MOV_MNG((short)2),
		/**
		 * MOV_PRCT
		 */
		MOV_PRCT((short)3);

		private final short value;


		private LoadTypes(final short value)
		{
			this.value = value;
		}

		public short getShortValue() {
			return this.value;
		}

		/**
		 * LoadTypeを取得する。
		 *
		 * @param data SHORT値
		 * @return LoadType if failed null
		 */
		public static final LoadTypes search(final short data)
		{
			// Lookup goes by value, not by position, so reordering the entries leaves search
			// results unchanged.
			for (LoadTypes obj : LoadTypes.values())
			{
				if (obj.value == data)
				{
					return obj;
				}
			}
			return null;
		}
	}

	/**
	 * コマンドID
	 */
	public static enum CmdId
	{
		/**
		 * NONE is (short)0xFFFF, i.e. -1, so search((short)-1) returns NONE. Each request 0x08xx
		 * is answered by the same low byte with high byte 0x00, e.g. CONNECT 0x0800 gives
		 * RES_CONNECT 0x0000 and CHANGE_RTSP_MODE 0x0880 gives RES_CHANGE_RTSP_MODE 0x0080.
		 */
		NONE((short) 0xFFFF),

		//送信コマンド
		/**
		 * 接続要求
		 */
		CONNECT((short) 0x0800),
		/**
		 * 切断要求
		 */
		DISCONNECT((short) 0x0801),
		/**
		 * 運転状態要求
		 */
		DRIVE_COND((short) 0x0810),
		/**
		 * 設定情報収集要求
		 */
		GET_SETTING((short) 0x0820),
		/**
		 * 情報ファイル送信要求
		 */
		SEND_SETTING((short) 0x0830),
		/**
		 * サムネイル取得要求
		 */
		GET_THUMB((short) 0x0840),
		/**
		 * 動画ファイル収集要求
		 */
		GET_MOVIE((short) 0x0850),
		/**
		 * 動画ファイル収集キャンセル要求
		 */
		GET_MOVIE_CANCEL((short) 0x0852),


		//受信コマンド
		/**
		 * 接続要求応答
		 */
		RES_CONNECT((short) 0x0000),
		/**
		 * 切断要求応答
		 */
		RES_DISCONNECT((short) 0x0001),
		/**
		 * 切断
		 */
		PUSH_DISCONNECT((short) 0x0002),
		/**
		 * 運転状態要求応答
		 */
		RES_DRIVE_COND((short) 0x0010),
		/**
		 * 設定情報収集要求応答
		 */
		RES_GET_SETTING((short) 0x0020),
		/**
		 * 設定情報送信終了
		 */
		PUSH_GET_SETTING_CANCEL((short) 0x0021),
		/**
		 * 情報ファイル送信要求応答
		 */
		RES_SEND_SETTING((short) 0x0030),
		/**
		 * 設定情報受信終了
		 */
		PUSH_SEND_SETTING_RESULT((short) 0x0031),
		/**
		 * サムネイル取得要求応答
		 */
		RES_GET_THUMB((short) 0x0040),
		/**
		 * サムネイル取得キャンセル
		 */
		PUSH_GET_THUMB_CANCEL((short) 0x0041),
		/**
		 * 動画ファイル収集要求応答
		 */
		RES_GET_MOVIE((short) 0x0050),
		/**
		 * 動画ファイル収集キャンセル
		 */
		PUSH_GET_MOVIE_CANCEL((short) 0x0051),
		/**
		 * 動画ファイル収集キャンセル応答
		 */
		RES_GET_MOVIE_CANCEL((short) 0x0052),
		/**
		 * RTSPテスト
		 */
		CHANGE_RTSP_MODE((short) 0x0880),
		/**
		 * RTSPテスト応答
		 */
		RES_CHANGE_RTSP_MODE((short) 0x0080);;;;;

		private final short value;


		/** コンストラクタ */
		private CmdId(final short value)
		{
			this.value = value;
		}

		public short getValue() {
			return this.value;
		}

		/**
		 * データコマンドIDを取得する。
		 *
		 * @param data コマンド
		 * @return CmdId if failed null
		 */
		public static final CmdId search(final short data)
		{
			// All values are distinct, so the scan finds at most one match. Unknown codes give
			// null.
			for (CmdId obj : CmdId.values())
			{
				if (obj.value == data)
				{
					return obj;
				}
			}
			return null;
		}
	}

	/**
	 * ファイルタイプ
	 *
	 */
	public static enum FileType
	{
		SETINF((byte) 0x00, "SETINF.DAT"),

		MOV_PRCT((byte) 0x01, "MOV_PRCT.DAT"),

		VREC_MOV_MNG((byte) 0x02, "VREC_MOV_MNG.DAT"),

		ADV_PRCT((byte) 0x03, "ADV_PRCT.DAT"),

		/**
		 * GROUP uses the same code 0x00 as SETINF, so code() alone does not identify a FileType;
		 * fileName() does.
		 */
		GROUP((byte) 0x00, "GROUP.DAT");

		private final byte code;
		private final String fileName;


		private FileType(final byte code, final String fileName)
		{
			this.code = code;
			this.fileName = fileName;
		}


		public byte code()
		{
			return code;
		}

		public String fileName()
		{
			return fileName;
		}
	}
}
