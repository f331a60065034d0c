/*
 * Constants for the driving report: date patterns, the earliest report date, event type and check
 * item codes, and an update callback interface. The earliest report date is parsed once in the
 * DateTimeBuilder zone, so that zone must be set before the first call.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import java.util.Calendar;

public final class DriveInfoUtilsConst
{

	public static final String TAG_NAME = "DrivingReport_";

	/**
	 * 対象とする日付の最小値です。
	 */
	public static final String TARGET_DATE_MIN_VALUE = "2016/01/01 00:00:00";
	/**
	 * Cache for getReportDateTimeMinValueUTC; callers only receive clones of it.
	 */
	private static Calendar reportMinValueUTC;

	/**
	 * 日付表示フォーマット
	 */
	public static final String DATE_FORMAT_PATTERN = "yyyy/MM/dd";

	/**
	 * 日時表示フォーマット
	 */
	public static final String DATE_TIME_FORMAT_PATTERN = DATE_FORMAT_PATTERN + " HH:mm:ss";

	/* 選択項目種別 */
	public enum CheckItem
	{
		Accel(0x01),
		Brake(0x02),
		Handle(0x03),
		Distance(0x04),
		Stable(0x05);

		private final int i;

		CheckItem(int i) {
			this.i = i;
		}

		public int getInt() {
			return i;
		}
	};

	/**
	 * 各種イベントタイプ定義
	 *
	 */
	public enum DriveInfoType {
		None    ((byte) 0x00),
		Boot    ((byte) 0x01),
		Accel   ((byte) 0x12),
		Decel   ((byte) 0x13),
		Swerve  ((byte) 0x16),
		Accessory((byte) 0x25),
		Distance((byte) 0x67),
		Stable	((byte) 0x68),
		/**
		 * (byte)(0x80 - 0x100) is -128, the signed byte for a raw record value of 0x80.
		 */
		Periodic((byte) (0x80 - 0x100));

	    private final byte b;

		private DriveInfoType(byte b){
			this.b = b;
		}

		public int getValue(){
			return b;
		}

		public static DriveInfoType getType(byte value, DriveInfoType defaultValue)
		{
			for (DriveInfoType type : values()) {
				if (type.getValue() == value)
				{
					return type;
				}
			}

			return defaultValue;
		}
	}

	private DriveInfoUtilsConst()
	{
	}

	/**
	* 日付最小値を取得する（UTC）
	*
	* @return Calendar
	*/
	public static Calendar getDateTimeMinValueUTC()
	{
		// Epoch zero; the Calendar uses the device default zone but holds the same instant in
		// every zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0L);
		return cal;
	}

	/**
	 * 統計開始日を取得する（UTC）
	 *
	 * @return Calendar
	 */
	public static Calendar getReportDateTimeMinValueUTC()
	{
		if (reportMinValueUTC == null) {
			reportMinValueUTC =
					DateTimeBuilder.getInstance().txt2Cal(DATE_TIME_FORMAT_PATTERN, TARGET_DATE_MIN_VALUE);
			// Switching to UTC changes only how the fields read, not the parsed instant.
			reportMinValueUTC.setTimeZone(DateTimeBuilder.getInstance().getTimeZoneUTC());
		}
		return (Calendar)reportMinValueUTC.clone();
	}

	/**
	 * 更新通知のコールバック
	 */
	public static interface DrivingReportXMLCallbackHandler {
		/**
		 * 更新時に呼ばれます。
		 *
		 * @param cal
		 */
		public abstract void onUpdate(Calendar cal);
	}
}
