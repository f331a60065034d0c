/*
 * Gathers app-wide constants: a dialog theme chosen once by platform level, enums that map raw
 * byte, boolean or int codes to named values, the short class codes with three fixed arrays of
 * them, two file-info group descriptors and a query selection string with two placeholders. Each
 * coded enum pairs getValue with getType, which scans values() in declaration order and returns
 * the first constant whose code equals the input. The one-argument getType passes null as the
 * default, so a code with no constant yields null.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import android.os.Build;

import jp.co.belnonex.ten.drecviewer.common.utils.BitmapUtils;

/*****************************************************************************
 * 概要: 定数クラス
 *****************************************************************************/
public final class Const {


	/** 空文字 */
	public static final String STR_EMPTY = "";
	/** 秒からミリ秒に変換する係数 1000 */
	public static final long MILLIS = 1000;

	/**
	 * The private constructor keeps the class from being instantiated; every member is static.
	 */
	private Const() {
	};

	/**
	 * 表示テーマ
	 */
	public static int THEME_DIALOG;
	static {
		// OS VersionがMarshmallow未満の場合は、
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// 異なるのディザイン
			THEME_DIALOG = 5;
		} else {
			// The static block runs once when Const is first loaded, so THEME_DIALOG is fixed for
			// the life of the process. On M and later it is the platform's device-default light
			// alert-dialog style, and the progress dialogs in DRCommunicationErrorHandlerUtils
			// pass it as their theme.
			THEME_DIALOG = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
		}
	}

	/**
	 * Equals Short.MIN_VALUE, the lowest value a short can hold.
	 */
	public static final short DIRECTION_AUTO_LEAN = (short)-32768;

	/**
	 * HIGH carries code 0x00 and STANDARD carries 0x01, so getType((byte) 0x01) returns STANDARD
	 * and getType((byte) 0x05) returns null.
	 */
	public static enum QualityLevel {
		/** 高 */
		HIGH((byte) 0x00),
		/** 標準 */
		STANDARD((byte) 0x01);

		// コンストラクタ
		private QualityLevel(byte val) {
			value = val;
		}

		private byte value;

		/**
		 *
		 * @return value
		 */
		public byte getValue() {
			return value;
		}

		/**
		 * QualityLevel条件でQualityLevelを取得する
		 * 
		 * @param value
		 * @return 画質レベル
		 */
		public static QualityLevel getType(final byte value) {
			return getType(value, null);
		}

		/**
		 *
		 * @param value
		 * @param defVal
		 * @return 画質レベル
		 */
		public static QualityLevel getType(final byte value,
				final QualityLevel defVal) {
			// Linear scan over the constants in which the first equal code wins; when none
			// matches, defVal is returned unchanged, including null.
			for (QualityLevel val : values()) {
				if (val.getValue() == value) {
					return val;
				}
			}
			return defVal;
		}
	}

	/**
	 * Because ON carries true and OFF carries false, every boolean has a constant, so getType
	 * always finds ON or OFF and never reaches its default.
	 */
	public static enum ParkRecordingMode {
		/** オン */
		ON(true),
		/** オフ */
		OFF(false);

		// コンストラクタ
		private ParkRecordingMode(boolean val) {
			value = val;
		}

		private boolean value;

		/**
		 *
		 * @return value
		 */
		public boolean getValue() {
			return value;
		}

		/**
		 * ParkRecordingMode条件でParkRecordingModeを取得する
		 * 
		 * @param value
		 * @return 駐車録画モード
		 */
		public static ParkRecordingMode getType(final boolean value) {
			return getType(value, null);
		}

		/**
		 *
		 * @param value
		 * @param defVal
		 * @return 駐車録画モード
		 */
		public static ParkRecordingMode getType(final boolean value,
				final ParkRecordingMode defVal) {
			for (ParkRecordingMode val : values()) {
				if (val.getValue() == value) {
					return val;
				}
			}
			return defVal;
		}
	}

	/**
	 * Uses the same true/false mapping as ParkRecordingMode: getType(true) gives ON and
	 * getType(false) gives OFF.
	 */
	public static enum NoEntryNotifiLevel {
		/** オン */
		ON(true),
		/** オフ */
		OFF(false);

		// コンストラクタ
		private NoEntryNotifiLevel(boolean val) {
			value = val;
		}

		private boolean value;

		/**
		 *
		 * @return value
		 */
		public boolean getValue() {
			return value;
		}

		/**
		 * NoEntryNotifiLevel条件でNoEntryNotifiLevelを取得する
		 * 
		 * @param value
		 * @return 進入禁止通知レベル
		 */
		public static NoEntryNotifiLevel getType(final boolean value) {
			return getType(value, null);
		}

		/**
		 *
		 * @param value
		 * @param defVal
		 * @return 進入禁止通知レベル
		 */
		public static NoEntryNotifiLevel getType(final boolean value,
				final NoEntryNotifiLevel defVal) {
			for (NoEntryNotifiLevel val : values()) {
				if (val.getValue() == value) {
					return val;
				}
			}
			return defVal;
		}
	}

	/** 通知レベル／警告音量レベル */
	public static enum VolumeLevel {
		/** 高 */
		HIGH((byte) 0x01),
		/** 低 */
		LOW((byte) 0x00),
		/** OFF */
		OFF((byte) 0x02);

		// コンストラクタ
		private VolumeLevel(byte val) {
			value = val;
		}

		private byte value;

		/**
		 *
		 * @return value
		 */
		public byte getValue() {
			return value;
		}

		/**
		 * VolumeLevel条件でVolumeLevelを取得する
		 * 
		 * @param value
		 * @return 音量レベル
		 */
		public static VolumeLevel getType(final byte value) {
			return getType(value, null);
		}

		/**
		 *
		 * @param value
		 * @param defVal
		 * @return 音量レベル
		 */
		public static VolumeLevel getType(final byte value,
				final VolumeLevel defVal) {
			// The codes do not follow declaration order (HIGH 0x01, LOW 0x00, OFF 0x02), so
			// ordinal() and getValue() differ; getType((byte) 0x00) checks HIGH first and then
			// matches LOW.
			for (VolumeLevel val : values()) {
				if (val.getValue() == value) {
					return val;
				}
			}
			return defVal;
		}
	}

	/** 通知レベル */
	public static enum NotificationLevel {
		/** 高 */
		HIGH,
		/** 標準 */
		STANDARD,
		/** 低 */
		LOW,
		/** OFF */
		OFF
	};

	/**
	 * None uses -1 as its code. getType(-1) returns None, while an unlisted key such as 3 returns
	 * null from the one-argument form or defKey from the two-argument form.
	 */
	public static enum ListPosType {
		/** None*/
		None(-1),
		/** First */
		First(0),
		/** Last */
		Last(1),
		/** FirstAndLast */
		FirstAndLast(2);

		private final int value;

		private ListPosType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static ListPosType getType(final int key){
			return getType(key, null);
		}

		public static ListPosType getType(final int key ,final ListPosType defKey ){
			for (ListPosType val : ListPosType.values()) {
				if (val.getValue() == key) {
					return val;
				}
			}
			return defKey;
		}
	}

	/** クラスコード */
	public static enum ClassCode {
		/**OUTPUT*/
		OUTPUT((short) 0x0000),
		/** ファイル情報 */
		FILE_INFO((short) 0x0001),
		/** 基本設定 */
		BASE_CODE((short) 0x0102),
		/** 車種設定 */
		CAR_CODE((short) 0x0103),
		/** 車輛情報登録 */
		CAR_MNG((short) 0x0108),
		/** wifi */
		WIFI_PASS_01((short) 0x0155),
		/** wifi */
		WIFI_PASS_02((short) 0x0156),
		/** wifi */
		WIFI_PASS_03((short) 0x0157),
		/** wifi */
		WIFI_PASS_04((short) 0x0158),
		/** カメラ俯角設定 */
		GRP_CD_CAM_PITCH((short) 0x0162),
		/** カメラキャリブレーション */
		GRP_CD_CAM_CALIBRATION((short) 0x0169),
		/** 音量：動作系 */
		BUZZ_VOL_ACTION((short) 0x0301),
		/** 音量：案内系 */
		BUZZ_VOL_GUIDEANCE((short) 0x0303),
		/** 音量：操作系 */
		BUZZ_VOL_OPERATION((short) 0x0306),
		/** 音量：異常・注意／Wi-Fi */
		BUZZ_VOL_ERROR((short) 0x0307),
		/** 衝撃感知通知応度 */
		NOTICE_SWERVE((short) 0x0709),
		/** 車間距離警告機能 前車衝突警告 */
		NOTICE_ACEG((short) 0x0718),
		/** 車間距離警告機能 発進遅れ警告 */
		NOTICE_DEEG((short) 0x0719),
		NOTICE_WOBBLE_COUNT((short) 0x0738),
		NOTICE_WOBBLE_SPEED((short) 0x0743),
		NOTICE_PROTRUDE_SPEED((short) 0x0744),
		NOTICE_DEPARTURE((short) 0x0739),
		NOTICE_PROTRUDE_LDW_DISTANCE((short) 0x0726),
		NOTICE_PROTRUDE_TIME((short) 0x0745),
		NOTICE_NOENTRY((short) 0x0746),
		NOTICE_DISTANCE_SET_TIME((short) 0x0734),
		NOTICE_DISTANCE_SPEED((short) 0x0735),
		/** イベント記録イベント検知レベル */
		GTRG_LEVEL((short) 0x0801),
		/** 車両衝突 */
		GTRG_CROSS((short) 0x0811),
		/** 揺動角度 */
		MOD_ANGLE((short) 0x0812),
		/** 常時録画画質 */
		SURVEILLANCE_LEVEL((short) 0x0816),
		/** 録画画質 */
		QUALITY_MODE((short) 0x1003),
		/** 動体検知駐車録画 */
		POWER_OFF((short) 0x1701);

		private final short value;

		public final short value() {
			return value;
		}

		private ClassCode(short value) {
			this.value = value;
		}

		/**
		 * Compares the raw short against each constant in turn and returns null for an unknown
		 * code such as 0x0105. Unlike the other enums it takes no default, and the declaration
		 * order of the constants does not affect the result.
		 */
		public static final ClassCode searchClassCode(short value) {

			for (ClassCode code : ClassCode.values()) {
				if (code.value == value)
					return code;
			}
			return null;
		}

	};

	public static enum ListType {
		//タイプ : (trip)
		TRIPS,
		//タイプ : 重要+緊急+駐車場(event)
		EVENT_ALL,
		//タイプ : 緊急(event)
		EVENT_INCIDENT,
		//タイプ : 駐車場(event)
		EVENT_PARKED,
		//タイプ : 重要(event)
		EVENT_FLAGGED,
		//タイプ : ADV(adv)
		ADV
	};

	/** オールインワンファイル情報 */
	public static final GroupDatUtils.GroupDat TARGET_FILE_INFO_ALLINONE = new GroupDatUtils.GroupDat(
			ClassCode.FILE_INFO, (byte) 0x07, (byte) 0x16);

	/** セパレートマップファイルクラスコード */
	public static final GroupDatUtils.GroupDat TARGET_FILE_INFO_SEPARATE = new GroupDatUtils.GroupDat(
			ClassCode.FILE_INFO, (byte) 0x07, (byte) 0x05);

	/**
	 * The two GroupDat descriptors declared just above both use ClassCode.FILE_INFO and the byte
	 * 0x07, and they differ only in their last byte.
	 */
	public static final BitmapUtils.Size DEFAULT_MOVE_SIZE = new BitmapUtils.Size(1920, 1080);

	/**
	 * Each of the three ClassCode arrays starts with FILE_INFO. Their element order is the order a
	 * caller iterating them sees.
	 */
	public static final ClassCode[] GROUP_CODES = new ClassCode[] {
			// クラスコード：ファイル情報
			ClassCode.FILE_INFO,
			// クラスコード：出力設定
			ClassCode.OUTPUT,
			// クラスコード：動作系
			ClassCode.BUZZ_VOL_ACTION,
			// クラスコード：案内系
			ClassCode.BUZZ_VOL_GUIDEANCE,
			// クラスコード：操作系
			ClassCode.BUZZ_VOL_OPERATION,
			// クラスコード：異常・注意 / Wi-Fi (アラート音量)
			ClassCode.BUZZ_VOL_ERROR,
			// クラスコード：動体検知録画 / 動き検知録画 (通知レベル)
			ClassCode.NOTICE_SWERVE, ClassCode.NOTICE_ACEG, ClassCode.NOTICE_DEEG,
			ClassCode.NOTICE_PROTRUDE_LDW_DISTANCE,
			ClassCode.NOTICE_DISTANCE_SET_TIME,
			ClassCode.NOTICE_DISTANCE_SPEED,
			ClassCode.NOTICE_WOBBLE_COUNT, ClassCode.NOTICE_WOBBLE_SPEED,
			ClassCode.NOTICE_DEPARTURE, ClassCode.NOTICE_PROTRUDE_SPEED,
			ClassCode.NOTICE_PROTRUDE_TIME, ClassCode.NOTICE_NOENTRY,
			// クラスコード：感度
			ClassCode.GTRG_LEVEL, ClassCode.GTRG_CROSS, ClassCode.MOD_ANGLE,
			// クラスコード：カメラ設定
			ClassCode.SURVEILLANCE_LEVEL, ClassCode.QUALITY_MODE,
			// クラスコード：自動取得設定
			ClassCode.POWER_OFF};

	/**
	 * Holds FILE_INFO, the base and car-type codes, and the four WIFI_PASS codes, which run 0x0155
	 * to 0x0158 in sequence.
	 */
	public static final ClassCode[] CARNUM_CODES = new ClassCode[] {
			// クラスコード：ファイル情報
			ClassCode.FILE_INFO,
			// クラスコード：基本設定
			ClassCode.BASE_CODE,
			// クラスコード：車種設定
			ClassCode.CAR_CODE,
			// クラスコード：wifi
			ClassCode.WIFI_PASS_01, ClassCode.WIFI_PASS_02,
			ClassCode.WIFI_PASS_03, ClassCode.WIFI_PASS_04

	};

	public static final ClassCode[] CARGROUP_CODES = new ClassCode[] {
			// クラスコード：ファイル情報
			ClassCode.FILE_INFO,
			// クラスコード：車輛情報登録
			ClassCode.CAR_MNG, };

	/** 検索条件 */
	public static final String WHERE_COND = "list_type = ? and row_id = ?";
}
