/*
 * Builds the fixed-size setting data images that FileUtil saves, starting from lists of GroupDat
 * records. Each record is keyed by a ClassCode and holds a 5-byte param. The addList overloads
 * turn setting beans and the Wi-Fi key into records, and convert takes them from a parsed
 * setinf.dat. outputDats puts the list into a map, where a later record with the same code
 * replaces an earlier one. It then writes the group, carnum and cargroup images in the order of
 * the Const code tables. The updtmng image comes last, because it needs checksums of those three
 * byte arrays plus the FILE_INFO record.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.belnonex.ten.drecviewer.common.utils.CommonUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.ClassCode;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.NoEntryNotifiLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.NotificationLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.ParkRecordingMode;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.QualityLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.VolumeLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.SetinfDatUtils.SetinfDat;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueBuzzVol;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueFileInfo;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueNotification;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueParkObs;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueSensor;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueTimer;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueVideoQty;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueWhiteLine;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;

/**
 * 【ライブラリ】グループDAT系ユーティリティ.
 */
public final class GroupDatUtils {

	/** ソース中のログタグ用. */
	private static final String TAG = GroupDatUtils.class.getSimpleName();

	/** 32K Byte サイズ */
	private static final int KBYT_32 = 32768;

	/** 96K Byte サイズ */
	private static final int KBYT_96 = KBYT_32 * 3;

	/** ＷＩＦＩ暗号化キーの有効バイト数. */
	private static final int LEN_WIFI_PASS = 5;

	/** ＷＩＦＩ暗号化キーの最大長(20文字). */
	private static final int MAXLEN_WIFI_PASS = 20;

	/** ＷＩＦＩ暗号化キー関連のCLASSCODE. */
	private static final ClassCode[] WIFI_PASS = {
		ClassCode.WIFI_PASS_01, ClassCode.WIFI_PASS_02,
		ClassCode.WIFI_PASS_03, ClassCode.WIFI_PASS_04,
	};

	/**
	 * 【ヘルパー】GroupDAT1件分のデータ.
	 */
	public static final class GroupDat {

		/** 電文長. */
		private static final int LENGTH = 2 + 5 + 1;

		/** calcXorByte/createBytsのデフォルトバイト. */
		private static final byte DEF_BYTE = (byte) 0xff;

		/** GroupClassCode. */
		private final ClassCode code;

		/** Paramデータ(5Byte). */
		private final ByteBuffer param;

		/** PARAMバイト数. */
		private static final int LEN_PARAM = 5;

		/**
		 * コンストラクタ.
		 * @param code ParamCode
		 * @param add  Param(余っているバイトは0xFFを入れる)
		 */
		public GroupDat(final ClassCode code, final byte... add) {
			// The param starts as five 0xFF bytes, so a shorter add leaves its tail at 0xFF. For
			// example, add = {0x00, 0x00} gives 00 00 FF FF FF. More than five bytes in add makes
			// put throw BufferOverflowException.
			param = ByteBuffer.allocate(LEN_PARAM);
			Arrays.fill(param.array(), DEF_BYTE);
			this.code = code;
			param.put(add);
			((Buffer) param).position(0);
		}

		/**
		 * CODE+PARAM+XORをMessageByteに変換した結果を返却.
		 * @return Message
		 */
		public ByteBuffer createBytes() {
			// Record layout is 8 bytes: the 2-byte class code in big-endian order (the ByteBuffer
			// default), the 5 param bytes, then the result of CommonUtils.calcXorBytes. That check
			// is computed over the whole 8-byte backing array while its last byte is still the
			// zero left by allocate.
			ByteBuffer ret = ByteBuffer.allocate(LENGTH);
			ret.putShort(code.value());
			// array() is the full 5-byte param whatever its position, so all five bytes are
			// copied, including any 0xFF padding.
			ret.put(param.array());
			ret.put(CommonUtils.calcXorBytes(ret.array()));
			((Buffer) ret).flip();
			// After flip the buffer has position 0 and limit 8, so callers can put it whole into a
			// larger buffer.
			return ret;
		}

		/**
		 * 引数を7Byteにして、最後にXOR演算結果を付けた8Byteの電文を返却.
		 * @param add Param(余っているバイトは0xFFを入れる)
		 * @return XOR結果付きの引数
		 */
		public static ByteBuffer createBytes(final byte... add) {

			// 引数のParamを7Byte化
			ByteBuffer bb1 = ByteBuffer.allocate(LENGTH - 1);
			// This static form has no class code. The caller's bytes fill the 7-byte body, padded
			// with 0xFF, and only the check is added. For example, four 0xFF bytes give seven 0xFF
			// bytes plus the check.
			Arrays.fill(bb1.array(), DEF_BYTE);
			bb1.put(add);
			((Buffer) bb1).position(0);

			// 電文化＆XOR演算
			ByteBuffer bb2 = ByteBuffer.allocate(LENGTH);
			bb2.put(bb1.array());
			// As in the instance method, the check runs over all 8 bytes while the last one is
			// still zero.
			bb2.put(CommonUtils.calcXorBytes(bb2.array()));
			((Buffer) bb2).flip();
			return bb2;
		}

		/**
		 * GroupClassCode返却.
		 * @return GroupClassCode
		 */
		public final ClassCode getCode() {
			return code;
		}

		/**
		 * PARAMのShort返却.
		 * @return PARAM
		 */
		public final short getShortParam() {
			((Buffer) param).rewind();
			// Reads the first two param bytes as one big-endian short. The rewind before it makes
			// repeated calls return the same value.
			return param.getShort();
		}

		/**
		 * PARAMのByte返却.
		 * @return PARAM
		 */
		public final byte getByteParam() {
			((Buffer) param).rewind();
			// Rewinding first means this always returns the leading param byte, not whatever
			// follows an earlier read.
			return param.get();
		}

		/**
		 * PARAMの指定バイト数分取得.
		 * @param num PARAMの指定バイト数
		 * @return PARAM
		 */
		public final byte[] getByteParam(final int num) {
			((Buffer) param).rewind();
			// Copies the first num param bytes. A num above 5 makes get throw
			// BufferUnderflowException, and num 0 gives an empty array.
			byte[] ret = new byte[num];
			for (int i = 0; i < num; i++) {
				ret[i] = param.get();
			}
			return ret;
		}

		/**
		 * PARAM返却.
		 * @return PARAM
		 */
		public final byte[] getParam() {
			((Buffer) param).rewind();
			// array() hands back the live backing array, so changes made by the caller alter this
			// record and what createBytes writes later.
			return param.array();
		}
	}

	//==============================================================
	// コンストラクタ
	//==============================================================
	/**
	 * プライベートコンストラクタ.
	 */
	private GroupDatUtils() {
		super();
	}

	//==================================================================
	// public static methods
	//==================================================================
	/**
	 * 【public】GroupDATを出力.
	 * @param dats GroupDatのリスト
	 * @param path 保存先ディレクトリのフルパス
	 * @return 常にfalse
	 */
	public static final boolean outputDats(final List<GroupDat> dats, final String path) {
		// Duplicate codes in dats collapse, and the last record for a code is the one written.
		try {
			// 設定情報リストを基に変換＆保存処理
			Map<ClassCode, GroupDat> map = new HashMap<ClassCode, GroupDat>();
			for (GroupDat dat : dats) {
				map.put(dat.getCode(), dat);
			}

			// The three images are built and saved before updtmng, because its content depends on
			// their bytes and on the FILE_INFO record.
			byte[] bytGroup  = createBytDataGroupDat(map);
			FileUtil.saveFileCommandPath(FileUtil.FileTypeSendData.GROUP_DL, bytGroup, path);
			byte[] bytCarNum = createBytDataCarNumDat(map);
			FileUtil.saveFileCommandPath(FileUtil.FileTypeSendData.CARNUM_DL, bytCarNum, path);
			byte[] bytCarGrp = createBytDataCarGroupDat(map);
			FileUtil.saveFileCommandPath(FileUtil.FileTypeSendData.CARGROUP_DL, bytCarGrp, path);
			byte[] bytUpdtMng = createBytDataUpdtMngDat(bytGroup, bytCarNum, bytCarGrp, map.get(ClassCode.FILE_INFO));
			FileUtil.saveFileCommandPath(FileUtil.FileTypeSendData.UPDT_MNG, bytUpdtMng, path);

		} catch (IOException e) {
			// An IOException from any save is only logged. Saving stops at that file and the
			// method still returns normally.
			Log.w(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * GroupDatのMapから成立GroupDATバイトデータを返却.
	 * @param map GroupDatsのMap
	 * @return group.datのバイトデータ
	 */
	public static final byte[] createBytDataGroupDat(final Map<ClassCode, GroupDat> map) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// 96KbyteByteBuffer初期化=0xFF
			ByteBuffer ret = ByteBuffer.allocate(KBYT_96);
			// The whole 98304-byte image starts as 0xFF, so the space after the last record stays
			// 0xFF.
			Arrays.fill(ret.array(), GroupDat.DEF_BYTE);
			((Buffer) ret).position(0);

			// GroupDat電文を順に打ち込み
			for (ClassCode code : Const.GROUP_CODES) {

				// OUTPUTは固定の電文を打ち込む.
				if (code == ClassCode.OUTPUT) {
					// OUTPUT always gets this fixed record, even when the map holds an OUTPUT
					// entry.
					ret.put(new byte[] {
							0x00,
							(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff
					});
					continue;
				}

				// Codes without a record are skipped without leaving a gap, so each record lands
				// right after the previous one. For example, with three codes where the second has
				// no record, the records fill bytes 0-7 and 8-15.
				GroupDat dat = map.get(code);
				if (null != dat) {
					ret.put(dat.createBytes().array());
				}
			}

			bos.write(ret.array());
			// The returned array always has the full buffer length, not just the bytes written.
			return bos.toByteArray();

		} catch (IOException e) {
			Log.w(TAG, e.getMessage(), e);
			return null;
		} finally {
			try {
				if (null != bos) {
					bos.close();
				}
			} catch (IOException e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * GroupDatのMapから成立CarNumDATバイトデータを返却.
	 * @param map GroupDatsのMap
	 * @return carnum.datのバイトデータ
	 */
	public static final byte[] createBytDataCarNumDat(final Map<ClassCode, GroupDat> map) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// 32KbyteByteBuffer初期化=0xFF
			ByteBuffer ret = ByteBuffer.allocate(KBYT_32);
			// Same scheme as the group image, but 32768 bytes, with codes from Const.CARNUM_CODES
			// and no fixed records.
			Arrays.fill(ret.array(), GroupDat.DEF_BYTE);
			((Buffer) ret).position(0);

			// GroupDat電文を順に打ち込み
			for (ClassCode code : Const.CARNUM_CODES) {
				GroupDat dat = map.get(code);
				if (null != dat) {
					ret.put(dat.createBytes().array());
				}
			}

			bos.write(ret.array());
			return bos.toByteArray();

		} catch (IOException e) {
			Log.w(TAG, e.getMessage(), e);
			return null;
		} finally {
			try {
				if (null != bos) {
					bos.close();
				}
			} catch (IOException e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}

	}

	/**
	 * GroupDatのMapから成立CarGroupDATバイトデータを返却.
	 * @param map GroupDatsのMap
	 * @return cargroup.datのバイトデータ
	 */
	public static final byte[] createBytDataCarGroupDat(final Map<ClassCode, GroupDat> map) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// 32KbyteByteBuffer初期化=0xFF
			ByteBuffer ret = ByteBuffer.allocate(KBYT_32);
			// Same scheme again, 32768 bytes, with codes from Const.CARGROUP_CODES.
			Arrays.fill(ret.array(), GroupDat.DEF_BYTE);
			((Buffer) ret).position(0);

			// GroupDat電文を順に打ち込み
			for (ClassCode code : Const.CARGROUP_CODES) {
				GroupDat dat = map.get(code);
				if (null != dat) {
					ret.put(dat.createBytes().array());
				}
			}

			bos.write(ret.array());
			return bos.toByteArray();

		} catch (IOException e) {
			Log.w(TAG, e.getMessage(), e);
			return null;
		} finally {
			try {
				if (null != bos) {
					bos.close();
				}
			} catch (IOException e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * updtmngバイトデータ作成メソッド.
	 * @param st1 group.datのバイトデータ
	 * @param st2 carnum.datのバイトデータ
	 * @param st3 cargroup.datのバイトデータ
	 * @param info ファイル情報
	 * @return updtmng.datのバイトデータ
	 */
	public static final byte[] createBytDataUpdtMngDat(final byte[] st1,
	        final byte[] st2, final byte[] st3, final GroupDat info) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// 32KByte確保＆メッセージ打ち込み
			ByteBuffer ret = ByteBuffer.allocate(KBYT_32);
			// info must be non-null, because both branches read its param and write its record
			// first.
			Arrays.fill(ret.array(), GroupDat.DEF_BYTE);
			((Buffer) ret).position(0);

			// ファイル情報がTARGET_FILE_INFO_SEPARATEと一致する場合
			if (Arrays.equals(info.getByteParam(2), Const.TARGET_FILE_INFO_SEPARATE.getByteParam(2))) {
				// This branch is taken only when the first two param bytes of info match those of
				// Const.TARGET_FILE_INFO_SEPARATE. It writes seven 8-byte records (56 bytes):
				// FILE_INFO, a fixed record, the checksums of cargroup and group, a 0xFF filler,
				// the carnum checksum, and a second filler. The rest stays 0xFF.
				ret.put(info.createBytes());
				// The six given bytes plus one 0xFF pad form the 7-byte body.
				ret.put(GroupDat.createBytes((byte) 0xff, (byte) 0x46, (byte) 0x54, (byte) 0x45, (byte) 0x4E, (byte) 0xff));
				// Checksums go in the order cargroup (st3) then group (st1), not in argument
				// order.
				ret.put(GroupDat.createBytes(CommonUtils.calcUpdtCheckSum(st3)));
				ret.put(GroupDat.createBytes(CommonUtils.calcUpdtCheckSum(st1)));
				ret.put(GroupDat.createBytes((byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff));
				ret.put(GroupDat.createBytes(CommonUtils.calcUpdtCheckSum(st2)));
				ret.put(GroupDat.createBytes((byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff));
			} else {
				// Otherwise five records (40 bytes) are written: the same first four, then the
				// carnum checksum, with no fillers.
				ret.put(info.createBytes());
				ret.put(GroupDat.createBytes((byte) 0xff, (byte) 0x46, (byte) 0x54, (byte) 0x45, (byte) 0x4E, (byte) 0xff));
				ret.put(GroupDat.createBytes(CommonUtils.calcUpdtCheckSum(st3)));
				ret.put(GroupDat.createBytes(CommonUtils.calcUpdtCheckSum(st1)));
				ret.put(GroupDat.createBytes(CommonUtils.calcUpdtCheckSum(st2)));
			}

			bos.write(ret.array());
			return bos.toByteArray();

		} catch (IOException e) {
			Log.w(TAG, e.getMessage(), e);
			return null;
		} finally {
			try {
				if (null != bos) {
					bos.close();
				}
			} catch (IOException e) {
				Log.w(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * setinf.dat解析クラス→group.dat等構成DATへのラッパー.
	 * @param dat 解析済setinf.datクラス
	 * @return 解析結果を元にしたGroupDatクラスをList化
	 */
	public static final List<GroupDat> convert(final SetinfDat dat) {
		// The list follows the settings map's iteration order. That does not affect outputDats,
		// which re-keys the records and writes them in Const table order.
		Map<ClassCode, GroupDat> map = dat.getSettings();
		return new ArrayList<GroupDat>(map.values());
	}

	/**
	 * 引数を解析＆登録処理.
	 * @param dats GroupDatのリスト
	 * @param info ファイル情報
	 * @return 引数のリスト
	 */
	public static final List<GroupDat> addList(final List<GroupDat> dats, final SettingValueFileInfo info) {

		// ファイル情報
		dats.add(new GroupDat(ClassCode.FILE_INFO, info.getFileInfo()));

		// 基準コード
		dats.add(new GroupDat(ClassCode.BASE_CODE, (byte) 0x00, (byte) 0x00));

		// 車両コード
		dats.add(new GroupDat(ClassCode.CAR_CODE, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));

		// 車両管理コード
		dats.add(new GroupDat(ClassCode.CAR_MNG, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));

		// Besides FILE_INFO, three codes are added with zero bytes: BASE_CODE with 2, CAR_CODE
		// with 4 and CAR_MNG with 5. Their params read 00 00 FF FF FF, 00 00 00 00 FF and 00 00 00
		// 00 00. The list is changed in place and returned for chaining.
		return dats;
	}

	/**
	 * 引数を解析＆登録処理.
	 * @param dats GroupDatのリスト
	 * @param videoQty 画質変更オブジェクト
	 * @return 引数のリスト
	 */
	public static final List<GroupDat> addList(final List<GroupDat> dats, final SettingValueVideoQty videoQty) {
		QualityLevel obj = videoQty.getQuality();
		// The level's value becomes the leading param byte or bytes, and the rest stay 0xFF.
		dats.add(new GroupDat(ClassCode.QUALITY_MODE, obj.getValue()));
		return dats;
	}

	/**
	 * 引数を解析＆登録処理.
	 * @param dats GroupDatのリスト
	 * @param buzzVol 各種ブザー音量設定を保持するオブジェクト
	 * @return 引数のリスト
	 */
	public static final List<GroupDat> addList(final List<GroupDat> dats, final SettingValueBuzzVol buzzVol) {
		VolumeLevel obj0 = buzzVol.getAction();
		VolumeLevel obj1 = buzzVol.getOperation();
		VolumeLevel obj2 = buzzVol.getError();
		VolumeLevel obj3 = buzzVol.getGuideance();

		// The list order differs from the getter order, but outputDats writes by Const table
		// order, so it does not matter.
		dats.add(new GroupDat(ClassCode.BUZZ_VOL_ACTION, obj0.getValue()));
		dats.add(new GroupDat(ClassCode.BUZZ_VOL_GUIDEANCE, obj3.getValue()));
		dats.add(new GroupDat(ClassCode.BUZZ_VOL_OPERATION, obj1.getValue()));
		dats.add(new GroupDat(ClassCode.BUZZ_VOL_ERROR, obj2.getValue()));
		return dats;
	}

	/**
	 * 引数を解析＆登録処理.
	 * @param dats GroupDatのリスト
	 * @param timer タイマー設定変更のオブジェクト
	 * @return 引数のリスト
	 */
	public static final List<GroupDat> addList(final List<GroupDat> dats, final SettingValueTimer timer) {
		short obj = timer.getPowerOff();
		// The power-off value is converted by CommonUtils.num2bytesBCD and stored as the leading
		// param bytes.
		byte[] bytes = CommonUtils.num2bytesBCD(obj);
		dats.add(new GroupDat(ClassCode.POWER_OFF, bytes));
		return dats;
	}

	/**
	 * 引数を解析＆登録処理.
	 * @param dats GroupDatのリスト
	 * @param sensor センサー設定変更のオブジェクト
	 * @param target ターゲットバイト
	 * @return 引数のリスト
	 */
	public static final List<GroupDat> addList(final List<GroupDat> dats, final SettingValueSensor sensor, final byte[] target) {
		short master = sensor.getMaster();
		short cross = sensor.getHorizontalAxis();
		short modAngle = sensor.getDirection();
		short guideance = sensor.getGuideance();
		dats.add(new GroupDat(ClassCode.GTRG_LEVEL, CommonUtils.num2bytesBCD(master)));
		dats.add(new GroupDat(ClassCode.GTRG_CROSS, CommonUtils.num2bytesBCD(cross)));

		// ターゲットがTARGET_FILE_INFO_SEPARATEと一致する場合のみ(負の値は絶対値+100で表す)
		if (Arrays.equals(target, Const.TARGET_FILE_INFO_SEPARATE.getByteParam(2))) {
			// A negative direction is sent as its magnitude plus 100, so -5 becomes 105 while 5
			// stays 5.
			short num = (modAngle < 0) ? (short) (Math.abs(modAngle) + 100) : modAngle;
			dats.add(new GroupDat(ClassCode.MOD_ANGLE, CommonUtils.num2bytesBCD(num)));
		}

		// One guidance value feeds all three notice codes.
		dats.add(new GroupDat(ClassCode.NOTICE_SWERVE, CommonUtils.num2bytesBCD(guideance)));
		dats.add(new GroupDat(ClassCode.NOTICE_ACEG, CommonUtils.num2bytesBCD(guideance)));
		dats.add(new GroupDat(ClassCode.NOTICE_DEEG, CommonUtils.num2bytesBCD(guideance)));

		return dats;
	}

	/**
	 * 引数を解析＆登録処理.
	 * @param dats GroupDatのリスト
	 * @param parkObs 駐車監視機能のオブジェクト
	 * @return 引数のリスト
	 */
	public static final List<GroupDat> addList(final List<GroupDat> dats, final SettingValueParkObs parkObs) {
		ParkRecordingMode PRmode = parkObs.isParkRec();
		short parkGDLevel = parkObs.getParkGDetectLevel();

		// PRがON以外の場合
		if (PRmode != ParkRecordingMode.ON) {
			// Any mode other than ON sends level 0, whatever level is stored.
			parkGDLevel = 0;
		}

		dats.add(new GroupDat(ClassCode.SURVEILLANCE_LEVEL, CommonUtils.num2bytesBCD(parkGDLevel)));

		return dats;
	}

	/**
	 * 引数を解析＆登録処理.
	 * @param dats GroupDatのリスト
	 * @param notice 通知設定のオブジェクト
	 * @return 引数のリスト
	 */
	public static final List<GroupDat> addList(final List<GroupDat> dats, final SettingValueNotification notice) {

		// 各設定値を取得
		NotificationLevel oWbl = notice.getWobble();
		int speed = notice.getFSpeed();
		NotificationLevel oPro = notice.getProtrude();
		NotificationLevel oDis = notice.getDistance();
		NotificationLevel oDep = notice.getDeparture();
		NoEntryNotifiLevel oNo = notice.getNoEntry();

		// time and hayasa are reused by the later switches. Each of those sets them in every
		// branch, so no earlier value leaks through.
		int waku = 0, hayasa = 0, time = 0;
		// Wobble table as waku/hayasa/time: LOW 3/2/3, STANDARD 3/3/4, HIGH 3/5/5. Any other level
		// leaves all three at 0. For OFF the protrude speed and LDW distance records are also left
		// out.
		switch (oWbl) {
		case LOW:
			waku = 3;
			hayasa = 2;
			time = 3;
			break;
		case STANDARD:
			waku = 3;
			hayasa = 3;
			time = 4;
			break;
		case HIGH:
			waku = 3;
			hayasa = 5;
			time = 5;
			break;
		default:
			break;
		}

		//回数は常に送信する
		dats.add(new GroupDat(ClassCode.NOTICE_WOBBLE_COUNT, (byte) waku));


		//OFF以外の場合はLDWに関連する設定値を送信
		if (oWbl != Const.NotificationLevel.OFF) {
			dats.add(new GroupDat(ClassCode.NOTICE_PROTRUDE_SPEED, (byte) hayasa));
			dats.add(new GroupDat(ClassCode.NOTICE_PROTRUDE_LDW_DISTANCE, (byte) time));
		}

		dats.add(new GroupDat(ClassCode.NOTICE_WOBBLE_SPEED, CommonUtils.num2bytesBCD((short) speed)));

		// The protrude time falls as the level rises: LOW 7, STANDARD 5, HIGH 3, otherwise 0.
		switch (oPro) {
		case LOW:
			time = 7;
			break;
		case STANDARD:
			time = 5;
			break;
		case HIGH:
			time = 3;
			break;
		default:
			time = 0;
			break;
		}
		dats.add(new GroupDat(ClassCode.NOTICE_PROTRUDE_TIME, (byte) time));

		// Distance times are LOW 15, STANDARD 20 and HIGH 25, each paired with the speed cast to
		// byte (its low 8 bits). Any other level gives 0 for both.
		switch (oDis) {
		case LOW:
			time = 15;
			hayasa = (byte) speed;
			break;
		case STANDARD:
			time = 20;
			hayasa = (byte) speed;
			break;
		case HIGH:
			time = 25;
			hayasa = (byte) speed;
			break;
		default:
			time = 0;
			hayasa = 0;
			break;
		}

		//OFF以外の場合は決められていた設定値を送信する
		if (oDis != Const.NotificationLevel.OFF) {
			dats.add(new GroupDat(ClassCode.NOTICE_DISTANCE_SET_TIME, (byte) time));
		}

		// NOTICE_DISTANCE_SPEED is always added, carrying 0 for other levels, while the set time
		// is dropped only for OFF.
		dats.add(new GroupDat(ClassCode.NOTICE_DISTANCE_SPEED, (byte) hayasa));

		// Departure levels map to LOW 1, STANDARD 2, HIGH 3, otherwise 0.
		switch (oDep) {
		case LOW:
			time = 1;
			break;
		case STANDARD:
			time = 2;
			break;
		case HIGH:
			time = 3;
			break;
		default:
			time = 0;
			break;
		}
		dats.add(new GroupDat(ClassCode.NOTICE_DEPARTURE, (byte) time));

		// Only ON maps to 1, and every other no-entry level sends 0.
		switch (oNo) {
		case ON:
			time = 1;
			break;
		default:
			time = 0;
			break;
		}
		dats.add(new GroupDat(ClassCode.NOTICE_NOENTRY, (byte) time));

		return dats;
	}

	/**
	 * 引数を解析＆登録処理.
	 * @param dats GroupDatsのリスト
	 * @param line ホワイトライン設定変更のオブジェクト
	 * @return 引数のリスト
	 */
	public static final List<GroupDat> addList(final List<GroupDat> dats, final SettingValueWhiteLine line) {
		byte[] bytes = line.getWhiteLine();
		// With no white-line bytes, the camera pitch record is omitted rather than sent as 0xFF.
		if (null != bytes) {
			dats.add(new GroupDat(ClassCode.GRP_CD_CAM_PITCH, bytes));
		}

		return dats;
	}

	/**
	 * WIFI暗号化キー変換メソッド.
	 * @param dats GroupDatのリスト
	 * @param wifiKey 文字列のWIFI暗号化キー
	 * @return 引数のリスト
	 */
	public static final List<GroupDat> addList(final List<GroupDat> dats, final String wifiKey) {

		// The key is laid into 20 zero bytes and cut into 20 / 5 = 4 chunks, one per WIFI_PASS
		// code, so unused key space is 0x00 rather than 0xFF. For example, a 7-byte key gives
		// chunk 1 of its first 5 bytes, chunk 2 of its last 2 plus three zeros, and chunks 3 and 4
		// of zeros.
		ByteBuffer bb = ByteBuffer.allocate(MAXLEN_WIFI_PASS);
		byte[] bs = bb.array();
		Arrays.fill(bs, (byte) 0x00);
		// getBytes uses the platform default charset. A key longer than 20 bytes makes put throw
		// BufferOverflowException.
		bb.put(wifiKey.getBytes());
		((Buffer) bb).position(0);

		byte[] buf = null;
		ClassCode code = null;
		// The loop count comes from capacity / LEN_WIFI_PASS and must not exceed the four entries
		// of WIFI_PASS.
		for (int i = 0, max = bb.capacity() / LEN_WIFI_PASS; i < max; i++) {

			buf = new byte[LEN_WIFI_PASS];
			bb.get(buf);
			code = WIFI_PASS[i];

			dats.add(new GroupDat(code, buf));
		}

		return dats;
	}

}
