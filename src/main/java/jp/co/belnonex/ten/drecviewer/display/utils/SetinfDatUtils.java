/*
 * Parses a binary settings file into a map of fixed-size parameter records keyed by class code,
 * then turns those records into the setting beans the display uses. load(SettingFileInfo) opens
 * the saved file and passes the stream to load(InputStream), which reads it into a ByteBuffer for
 * createSetinfDat; every failure is logged and yields null. createSetinfDat reads a 24-byte
 * header, then 8-byte records, keeping each record whose class code is known and whose checksum
 * byte matches. The returned SetinfDat owns the map, and each of its create methods reads one or
 * more class codes from it and fills only the bean fields whose record was present.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import jp.co.belnonex.ten.drecviewer.common.utils.CommonUtils;
import jp.co.belnonex.ten.drecviewer.common.wifi.beans.SettingFileInfo;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.ClassCode;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.NoEntryNotifiLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.NotificationLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.ParkRecordingMode;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.QualityLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.VolumeLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.GroupDatUtils.GroupDat;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueBuzzVol;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueFileInfo;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueNotification;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueParkObs;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueSensor;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueTimer;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueVideoQty;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueWhiteLine;

public final class SetinfDatUtils {
	/** パラメータのバイト長 */
	private static final int LEN_PARAM = 5;
	/** 予備のバイト長 */
	private static final int LEN_RESERVE = 7;

	/**
	 * 初期化禁止
	 */
	private SetinfDatUtils() {
	}

	/**
	 * 設定ファイル読み込み
	 * @param 設定ファイル情報
	 * @return 設定情報
	 */
	public static final SetinfDat load(SettingFileInfo settingFileInfo) {
		// Any exception, including a missing file or a null settingFileInfo, is logged and turns
		// into the null return below, so callers must check for null.
		try {
			FileInputStream fileinputstream = new FileInputStream(new File(settingFileInfo.getSaveFileFullPath()));
			// From here load(InputStream) owns the opened stream and closes it before returning,
			// whether parsing succeeds or fails.
			return load(new BufferedInputStream(fileinputstream));
		} catch (Exception e) {
			LogUtil.getInstance().writeLog(e);
		}
		return null;
	}

	/**
	 * 設定ファイル読み込み
	 * @param 入力ストリーム
	 * @return 設定情報
	 */
	public static final SetinfDat load(InputStream inputStream) {
		BufferedInputStream bufferedInputStream = null;
		SetinfDat setinfDat;
		try {
			bufferedInputStream = new BufferedInputStream(inputStream);
			// ここでファイルを読み込む
			ByteBuffer byteBuffer = ByteBuffer.allocate(bufferedInputStream.available());
			// The buffer is sized by available() and filled by one read into its backing array;
			// ByteBuffer reads then use its default big-endian order.
			bufferedInputStream.read(byteBuffer.array());
			// バッファーを頭に戻す
			((Buffer) byteBuffer).rewind();

			setinfDat = createSetinfDat(byteBuffer);
		} catch (Exception e) {
			// On a read or parse failure the stream is closed first; if that close also fails,
			// only the close exception is logged and null is returned, otherwise the original
			// exception is logged.
			try {
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
			} catch (Exception closeException) {
				LogUtil.getInstance().writeLog(closeException);
				return null;
			}
			LogUtil.getInstance().writeLog(e);
			return null;
		}
		// クローズに失敗した場合は設定情報を返さない
		try {
			// Reached only when parsing succeeded, so bufferedInputStream is non-null here.
			bufferedInputStream.close();
			return setinfDat;
		} catch (Exception e) {
			LogUtil.getInstance().writeLog(e);
		}
		return null;
	}

	/**
	 * 設定情報作成
	 * @param byteBuffer
	 * @return
	 */
	private static final SetinfDat createSetinfDat(ByteBuffer byteBuffer) {
		// Header layout, 24 bytes in all: 8-byte mills, 1-byte record count, 7 reserved bytes,
		// 8-byte ID. A buffer shorter than that throws BufferUnderflowException, which load
		// catches and turns into null.
		long mills    = byteBuffer.getLong();
		// The count byte is given a leading zero byte before conversion, so the high byte of the
		// two-byte value is always zero.
		int  count    = CommonUtils.bytes2Integer(new byte[]{0x00, byteBuffer.get()});
		byte reserve[] = new byte[LEN_RESERVE];
		byteBuffer.get(reserve);
		long ID		  = byteBuffer.getLong();

		StringBuilder sb = new StringBuilder();
		sb.append("mills:").append(mills);
		sb.append(", count:").append(count);
		sb.append(", reserve:").append(CommonUtils.bytes2Integer(reserve));
		sb.append(", ID:").append(ID);

		// The header fields are only logged; none of them is stored in the returned SetinfDat.
		LogUtil.getInstance().writeLog(sb.toString());

		SetinfDat setinfDat = new SetinfDat();

		Map<Const.ClassCode, GroupDat> settings = setinfDat.getSettings();

		short classCodeShort;
		ClassCode classCode = null;
		byte[] data = new byte[LEN_PARAM];
		// 1レコード8バイト(クラスコード2B、パラメータ5B、チェックサム1B)
		for (int i = 0; i < count && (byteBuffer.position() + 8) <= byteBuffer.limit(); i++) {
			// The loop stops after count records or when fewer than 8 bytes remain, so a truncated
			// file yields the records read so far instead of an exception; e.g. count 10 with 50
			// bytes after the header gives 6 records and leaves 2 bytes unread.
			byte checkSum; // チェックサム
			// ここでデータ解析
			classCodeShort = byteBuffer.getShort();
			byteBuffer.get(data);
			checkSum = byteBuffer.get();
			// An unknown code makes searchClassCode return null, and that record is then dropped
			// without any log entry.
			classCode = ClassCode.searchClassCode(classCodeShort);
			GroupDat groupDat = new GroupDat(classCode, data);
			if (classCode != null) {
				if (checkSum(groupDat, checkSum)) {
					// A later record with the same class code replaces the earlier one in the map.
					settings.put(classCode, groupDat);
				} else {
					LogUtil.getInstance().writeLog("failed to checksum : " + classCode.name());
				}
			}
		}

		return setinfDat;
	}

	/**
	 * チェックサム確認
	 * @param groupDat
	 * @param checkSum
	 * @return
	 */
	private static final boolean checkSum(GroupDat groupDat, byte checkSum) {
		// The stored checksum is compared with the last byte of the buffer GroupDat.createBytes
		// builds for this code and parameters; moving the position to capacity minus one makes
		// get() return that final byte.
		ByteBuffer byteBuffer = groupDat.createBytes();
		((Buffer) byteBuffer).position(byteBuffer.capacity() - 1);
		byte c = byteBuffer.get();
		return (c == checkSum);
	}

	public static final class SetinfDat {
		/**
		 * One GroupDat per class code; getSettings returns this live map, which createSetinfDat
		 * fills directly.
		 */
		private final Map<Const.ClassCode, GroupDat> settings = new HashMap<Const.ClassCode, GroupDat>();

		public Map<Const.ClassCode, GroupDat> getSettings() {
			return settings;
		}

		/**
		 * ファイル情報設定値作成
		 * @return
		 */
		public SettingValueFileInfo createSettingValueFileInfo() {
			// Without a FILE_INFO record the bean is returned with its defaults; the same pattern
			// holds for every create method below.
			GroupDat fileInfo = getSettings().get(Const.ClassCode.FILE_INFO);
			SettingValueFileInfo svfi = new SettingValueFileInfo();
			if (fileInfo != null)
				svfi.setFileInfo(fileInfo.getByteParam(2));
			return svfi;
		}

		/**
		 * ビデオ品質設定値作成
		 * @return
		 */
		public SettingValueVideoQty createSettingValueVideoQty() {
			GroupDat qualityGroupDat = getSettings().get(Const.ClassCode.QUALITY_MODE);
			SettingValueVideoQty svvq = new SettingValueVideoQty();
			// The raw byte is mapped through QualityLevel.getType with HIGH passed as the second
			// argument.
			if (qualityGroupDat != null)
				svvq.setQuality(QualityLevel.getType(qualityGroupDat.getByteParam(),
						QualityLevel.HIGH));
			return svvq;
		}

		/**
		 * ブザー音量設定値作成
		 * @return
		 */
		public SettingValueBuzzVol createSettingValueBuzzVol() {
			GroupDat actionVolume    = getSettings().get(Const.ClassCode.BUZZ_VOL_ACTION);
			GroupDat guidanceVolume  = getSettings().get(Const.ClassCode.BUZZ_VOL_GUIDEANCE);
			GroupDat operationVolume = getSettings().get(Const.ClassCode.BUZZ_VOL_OPERATION);
			GroupDat errorVolume     = getSettings().get(Const.ClassCode.BUZZ_VOL_ERROR);

			SettingValueBuzzVol svbv = new SettingValueBuzzVol();
			// Each of the four volumes is mapped on its own, so a missing record leaves only that
			// field untouched.
			if (actionVolume != null)
				svbv.setAction(VolumeLevel.getType(actionVolume.getByteParam(), VolumeLevel.HIGH));

			if (guidanceVolume != null)
				svbv.setGuidance(VolumeLevel.getType(guidanceVolume.getByteParam(),
						VolumeLevel.HIGH));

			if (operationVolume != null)
				svbv.setOperation(VolumeLevel.getType(operationVolume.getByteParam(),
						VolumeLevel.HIGH));

			if (errorVolume != null)
				svbv.setError(VolumeLevel.getType(errorVolume.getByteParam(), VolumeLevel.HIGH));

			return svbv;
		}

		/**
		 * 電源OFF設定値作成
		 * @return
		 */
		public SettingValueTimer createSettingValueTimer() {
			GroupDat powerOffGroupDat = getSettings().get(Const.ClassCode.POWER_OFF);
			SettingValueTimer svt = new SettingValueTimer();
			// The power-off parameter is read as a short and converted with short2BCD before it is
			// stored.
			if (powerOffGroupDat != null)
				svt.setPowerOff(CommonUtils.short2BCD(powerOffGroupDat.getShortParam()));
			return svt;
		}

		/**
		 * センサー設定値作成
		 * @return
		 */
		public SettingValueSensor createSettingValueSensor() {
			GroupDat masterGroupDat        = getSettings().get(Const.ClassCode.GTRG_LEVEL);
			GroupDat horizontalAxisDat     = getSettings().get(Const.ClassCode.GTRG_CROSS);
			GroupDat directionGroupDat     = getSettings().get(Const.ClassCode.MOD_ANGLE);
			GroupDat sensorGuidanceDat     = getSettings().get(Const.ClassCode.NOTICE_SWERVE);
			SettingValueSensor svs = new SettingValueSensor();
			if (masterGroupDat != null)
				svs.setMaster(CommonUtils.short2BCD(masterGroupDat.getShortParam()));

			if (horizontalAxisDat != null)
				svs.setHorizontalAxis(CommonUtils.short2BCD(horizontalAxisDat.getShortParam()));

			// Example: wkDirection 0x105 masks to 0x05, which short2BCD converts, and since 0x105
			// & 0x100 is 0x100 the result is negated; 0x005 gives the same magnitude unnegated.
			// Bits above 0x1FF play no part.
			if (directionGroupDat != null) {
				short wkDirection = directionGroupDat.getShortParam();
				// 0x100のビットは正負を表す
				short direction = CommonUtils.short2BCD((short) (wkDirection & 0xff));
				svs.setDirection(((wkDirection & 0x100) == 0x100) ? (short) (direction * -1)
						: direction);
			}

			if (sensorGuidanceDat != null)
				svs.setGuideance(CommonUtils.short2BCD(sensorGuidanceDat.getShortParam()));

			return svs;
		}

		/**
		 * 駐車監視設定値作成
		 * @return
		 */
		public SettingValueParkObs createSettingValueParkObs() {
			GroupDat parkObsGroupDat = getSettings().get(Const.ClassCode.SURVEILLANCE_LEVEL);
			SettingValueParkObs svp = new SettingValueParkObs();
			if (parkObsGroupDat != null) {
				// A converted level of zero means parking recording is off: getType receives
				// false, and the stored detect level is replaced by 0x23 so the bean never holds
				// zero. Any nonzero level gives getType true and is stored unchanged.
				short parkGLevel = CommonUtils.short2BCD(parkObsGroupDat.getShortParam());
				ParkRecordingMode parkRec = ParkRecordingMode.getType(parkGLevel != 0x00,
						ParkRecordingMode.ON);
				if (parkGLevel == 0x00)
					parkGLevel = (short)0x23;
				svp.setParkRec(parkRec);
				svp.setParkGDetectLevel(parkGLevel);
			}
			return svp;
		}

		/**
		 * 通知設定値作成
		 * @return
		 */
		public SettingValueNotification createSettingValueNotification() {
			GroupDat wobbleFGroupDat = getSettings().get(Const.ClassCode.NOTICE_WOBBLE_COUNT);
			GroupDat wobbleFSpeedGroupDat = getSettings().get(Const.ClassCode.NOTICE_PROTRUDE_SPEED);
			GroupDat wobbleSGroupDat = getSettings().get(Const.ClassCode.NOTICE_PROTRUDE_TIME);
			GroupDat distanceSGroupDat = getSettings().get(Const.ClassCode.NOTICE_DISTANCE_SET_TIME); //通知距離
			GroupDat distanceSpeedGroupDat = getSettings().get(Const.ClassCode.NOTICE_DISTANCE_SPEED);
			GroupDat departureGroupDat = getSettings().get(Const.ClassCode.NOTICE_DEPARTURE);
			GroupDat noEntryGroupDat = getSettings().get(Const.ClassCode.NOTICE_NOENTRY);
			GroupDat wobbleSpeedGroupDat = getSettings().get(Const.ClassCode.NOTICE_WOBBLE_SPEED);
			SettingValueNotification svn = new SettingValueNotification();
			// When the count is nonzero but no NOTICE_PROTRUDE_SPEED record exists, wobble is left
			// unset.
			if (wobbleFGroupDat != null && (wobbleFGroupDat.getByteParam() == 0 || wobbleFSpeedGroupDat != null)) {
				byte wobbleFCount    = wobbleFGroupDat.getByteParam();
				// A zero count forces OFF whatever the speed, and then no speed record is needed.
				// Otherwise speed 0x05 is HIGH, 0x02 is LOW, and any other nonzero value is STANDARD.
				byte wobbleFTandard = (wobbleFCount == 0) ? 0x00 : wobbleFSpeedGroupDat.getByteParam();
				NotificationLevel wobble = (wobbleFTandard == 0x00) ? NotificationLevel.OFF
						: ((wobbleFTandard == 0x05) ? NotificationLevel.HIGH
								: ((wobbleFTandard == 0x02) ? NotificationLevel.LOW
										: ((wobbleFTandard == 0x03) ? NotificationLevel.STANDARD
												: NotificationLevel.STANDARD)));
				svn.setWobble(wobble);
			}

			// The protrude time scale runs opposite to the speed ones: 0x03 is HIGH, 0x05
			// STANDARD, 0x07 LOW, 0x00 OFF, and any other value STANDARD; bytes are signed, so
			// 0x80 compares as -128 and also falls to STANDARD.
			if (wobbleSGroupDat != null) {
				byte wobbleSSpeed = wobbleSGroupDat.getByteParam();
				NotificationLevel protrude = (wobbleSSpeed == 0x00) ? NotificationLevel.OFF
						: ((wobbleSSpeed == 0x03) ? NotificationLevel.HIGH
								: ((wobbleSSpeed == 0x05) ? NotificationLevel.STANDARD
										: ((wobbleSSpeed == 0x07) ? NotificationLevel.LOW
												: NotificationLevel.STANDARD)));
				svn.setProtrude(protrude);
			}

			// Example: a set time of 0x19 gives OFF when NOTICE_DISTANCE_SPEED is 0x00, and HIGH
			// when that speed is 0x01 or its record is absent.
			if (distanceSGroupDat != null) {
				byte distanceSGroup = distanceSGroupDat.getByteParam();
				// A zero NOTICE_DISTANCE_SPEED forces OFF; without that record the set time decides.
				// Otherwise 0x19 is HIGH, 0x14 is STANDARD, 0x0F is LOW, and anything else is STANDARD.
				distanceSGroup = (distanceSpeedGroupDat != null && distanceSpeedGroupDat.getByteParam() == 0x00) ? 0x00 : distanceSGroup;
				NotificationLevel distanceS = (distanceSGroup == 0x00) ? NotificationLevel.OFF
						: ((distanceSGroup == 0x19) ? NotificationLevel.HIGH
								: ((distanceSGroup == 0x14) ? NotificationLevel.STANDARD
										: ((distanceSGroup == 0x0F) ? NotificationLevel.LOW
												: NotificationLevel.STANDARD)));
				svn.setDistance(distanceS);
			}

			if (departureGroupDat != null) {
				byte byteParam = departureGroupDat.getByteParam();
				// Departure rises with the byte: 0x01 LOW, 0x02 STANDARD, 0x03 HIGH, 0x00 OFF, and
				// anything else STANDARD.
				NotificationLevel departure = (byteParam == 0x00) ? NotificationLevel.OFF
						: ((byteParam == 0x01) ? NotificationLevel.LOW
								: ((byteParam == 0x02) ? NotificationLevel.STANDARD
										: ((byteParam == 0x03) ? NotificationLevel.HIGH
												: NotificationLevel.STANDARD)));
				svn.setDeparture(departure);
			}

			if (noEntryGroupDat != null) {
				byte byteParam = noEntryGroupDat.getByteParam();
				// Only 0x00 turns the no-entry notice OFF; every other byte, not just 0x01, gives
				// ON.
				NoEntryNotifiLevel noEntry = (byteParam == 0x00) ? NoEntryNotifiLevel.OFF
						: ((byteParam == 0x01) ? NoEntryNotifiLevel.ON : NoEntryNotifiLevel.ON);
				svn.setNoEntry(noEntry);
			}

			if (wobbleSpeedGroupDat != null) {
				short fSpeed = wobbleSpeedGroupDat.getShortParam();
				// Only the low byte of the short is converted. SSpeed copies this value only when
				// a NOTICE_DISTANCE_SET_TIME record exists and is 0 otherwise, and neither speed
				// is set when NOTICE_WOBBLE_SPEED is absent.
				fSpeed = CommonUtils.short2BCD((short) (fSpeed & 0xff));
				svn.setFSpeed(fSpeed);

				if (distanceSGroupDat != null)
					svn.setSSpeed(fSpeed);
				else
					svn.setSSpeed(0);
			}

			return svn;
		}

		/**
		 * 白線補正設定値作成
		 * @return
		 */
		public SettingValueWhiteLine createSettingValueWhiteLine() {
			GroupDat camPitchDat       = getSettings().get(Const.ClassCode.GRP_CD_CAM_PITCH);
			GroupDat camCalibrationDat = getSettings().get(Const.ClassCode.GRP_CD_CAM_CALIBRATION);
			SettingValueWhiteLine svw = new SettingValueWhiteLine();
			if (camPitchDat != null) {
				// The white-line value comes from getByteParam(4) of the camera pitch record, and
				// a calibration record whose byte parameter is 0x01 then clears it to null.
				// Without a pitch record the calibration record is ignored.
				svw.setWhiteLine(camPitchDat.getByteParam(4));
				if (camCalibrationDat != null && camCalibrationDat.getByteParam() == 0x01)
					svw.setWhiteLine(null);
			}

			return svw;
		}
	}
}
