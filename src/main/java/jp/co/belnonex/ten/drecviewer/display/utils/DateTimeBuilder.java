/*
 * Keeps one shared display time zone and a daylight-saving flag, and turns epoch milliseconds,
 * year-month-day values and text into Calendar, Date and formatted strings in that zone. timeZone
 * starts null, so initialize or setTimeZone must run before the calendar and format methods. The
 * millisecond and day-based methods go through getCal, which adds the zone's DST savings while dst
 * is true.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import android.content.res.Resources;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.co.belnonex.ten.drecviewer.R;

public final class DateTimeBuilder {
	/*
	 * UTC
	 */
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * 日付文字列形式
	 */
	private static final String FMT_CONV_DATE = "yyyy-MM-dd'T'HH:mm:ss";

	/*
	 * インスタンス
	 */
	private static final DateTimeBuilder INSTANCE = new DateTimeBuilder();

	/**
	 * 時間帯
	 */
	private TimeZone timeZone;
	/**
	 * When true, getCal moves each computed instant forward by timeZone.getDSTSavings(), which is
	 * zero for zones without daylight saving.
	 */
	private boolean dst = false;

	/**
	 * The private constructor leaves INSTANCE as the only object, so timeZone and dst are shared
	 * by all callers.
	 */
	private DateTimeBuilder() {
	}

	public static final DateTimeBuilder getInstance() {
		return INSTANCE;
	}

	public final void initialize(Resources res) {
		this.timeZone = TimeZone.getTimeZone(res.getString(R.string.default_timezone));
	}

	public TimeZone getTimeZoneUTC() {
		return UTC;
	}

	public TimeZone getTimeZone() {
		return this.timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public boolean isDst() {
		return dst;
	}

	public void setDst(boolean dst) {
		this.dst = dst;
	}

	public final Date now() {
		return getDate(System.currentTimeMillis());
	}

	/**
	 * Returns time unchanged while dst is false, otherwise time plus the zone's DST savings, such
	 * as 3600000 ms for a one-hour saving.
	 */
	public final long getMillis(long time) {
		return getDate(time).getTime();
	}

	public final Date getDate(long time) {
		return getCal(time).getTime();
	}

	public final Date getDate(int year, int month, int date) {
		return getCal(year, month, date).getTime();
	}

	public final Calendar getCal() {
		return Calendar.getInstance(this.timeZone);
	}

	public final Calendar getCal(long time) {
		Calendar cal = Calendar.getInstance(this.timeZone);
		cal.setTimeInMillis(time);
		if (this.dst) {
			cal.add(Calendar.MILLISECOND, this.timeZone.getDSTSavings());
		}
		return cal;
	}

	/**
	 * mon is 1-based and becomes Calendar's 0-based month; hour, minute, second and millisecond
	 * keep the values of the moment of the call.
	 */
	public final Calendar getCal(int year, int mon, int day) {
		Calendar c = Calendar.getInstance(this.timeZone);
		c.set(year, (mon - 1), day);

		if (this.dst) {
			c.add(Calendar.MILLISECOND, this.timeZone.getDSTSavings());
		}
		return c;
	}

	/**
	 * Goes through getDate, so the dst shift applies here but not in the Calendar and Date
	 * overloads.
	 */
	public final String format(String fmt, long time) {
		return format(fmt, getDate(time));
	}

	public final String format(String fmt, Calendar cal) {
		return format(fmt, cal.getTime());
	}

	/**
	 * The instant is read in timeZone, whatever zone a Calendar passed to the overload above
	 * carries.
	 */
	public final String format(String fmt, Date date) {
		SimpleDateFormat f = new SimpleDateFormat(fmt);
		f.setTimeZone(this.timeZone);
		return f.format(date);
	}

	/**
	 * Both instants pass through getCal and are compared as year, month and day fields in
	 * timeZone, not as 24-hour spans.
	 */
	public final boolean isToday(long base, long target) {
		return isCompareCaledar(getCal(base), getCal(target));
	}

	public final boolean isYesterday(long base, long target) {
		Calendar b = getCal(base);
		Calendar t = getCal(target);

		// Adding -1 to DAY_OF_MONTH rolls over months and years, so a base of March 1 is compared
		// with the last day of February.
		b.add(Calendar.DAY_OF_MONTH, -1);
		return isCompareCaledar(b, t);
	}

	/**
	 * 2つのカレンダーが同じ日付か判定する
	 * 
	 * @param c1 比較対象1
	 * @param c2 比較対象2
	 * @return true:同じ日付
	 *         false:異なる
	 */
	private final boolean isCompareCaledar(Calendar c1, Calendar c2) {
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DATE) == c2.get(Calendar.DATE);
	}

	/**
	 * UTCからタイムゾーンの時刻に変換する
	 * 
	 * @param utcdate
	 * @return タイムゾーンの時刻
	 */
	public final Date utc2Tz(Date utcdate) {
		// 時間は以下の計算でOK
		// 指定日付時刻→内部コードを求める
		// 内部コード+タイムゾーンずれた分=タイムゾーンの時刻内部コード
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(FMT_CONV_DATE);
			// 時差でずらす (UTC→タイムゾーン)
			sdf.setTimeZone(this.timeZone);
			String bfUt2CalStr = sdf.format(utcdate);
			// タイムゾーンの時刻をUTCとして返す
			sdf.setTimeZone(UTC);
			// The pattern has no milliseconds, so they are lost. For a zone at UTC+9, 00:00:00 UTC
			// is written as 09:00:00 and read back as UTC, giving an instant nine hours later;
			// null comes back only when parsing fails.
			return sdf.parse(bfUt2CalStr);
		}
		catch (ParseException pe)
		{
			Log.e(getClass().getSimpleName(), pe.getMessage(), pe);
		}
		return null;
	}

	/**
	 * タイムゾーンからUTCに変換する
	 * 
	 * @param date
	 * @return 変換後の時刻
	 */
	public final Date tz2utc(Date date) {
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(FMT_CONV_DATE);

			// 時差でずらす (タイムゾーン→UTC)
			sdf.setTimeZone(UTC);
			String bfCal2UtStr = sdf.format(date);
			// タイムゾーンの時刻に戻る
			sdf.setTimeZone(this.timeZone);
			// The reverse of utc2Tz: 09:00:00 UTC is written as 09:00:00 and read in a UTC+9 zone
			// as 00:00:00 UTC, nine hours earlier.
			return sdf.parse(bfCal2UtStr);
		}
		catch (ParseException pe)
		{
			Log.e(getClass().getSimpleName(), pe.getMessage(), pe);
		}
		return null;
	}
	/**
	* カレンダーからタイムゾーンを意識した日時に変換する
	* 
	* @param cal
	* @return タイムゾーンの時刻
	*/
	public final Date cal2CalTzDate(Calendar cal) {
		// 時間は以下の計算でOK
		// 指定日付時刻→内部コードを求める
		// 内部コード+タイムゾーンずれた分=タイムゾーンの時刻内部コード
		return utc2Tz(cal.getTime());
	}

	public final Calendar txt2Cal(String fmt, String text) {
		Calendar c = null;
		SimpleDateFormat sdf;
		try {
			sdf = new SimpleDateFormat(fmt);
			sdf.setTimeZone(DateTimeBuilder.getInstance().getTimeZone());
			Date date = null;
			// Text is parsed in the display time zone. The later setTimeZone changes how
			// the fields read, not the instant. Returns null on a parse failure.
			c = Calendar.getInstance();
			date = sdf.parse(text);
			c.setTime(date);
			TimeZone tz = DateTimeBuilder.getInstance().getTimeZone();
			c.setTimeZone(tz);
		} catch (ParseException e) {
			e.printStackTrace();
			c = null;
		}
		return c;
	}
}
