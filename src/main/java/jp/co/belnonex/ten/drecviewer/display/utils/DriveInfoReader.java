/*
 * Collects driving records from up to twenty numbered DINF files, keeping known-type records whose
 * UTC time lies between lastDate and now. Each kept record is counted per local day in count and
 * appended to result, which is then sorted by time; lastDateThisTime advances to the newest local
 * time seen. result and count are not cleared, so a second ReadDInf call appends to them.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.belnonex.ten.drecviewer.display.utils.DriveInfoUtilsConst.DriveInfoType;

public final class DriveInfoReader
{
	/**
	 * 日報ファイルの名前
	 */
	public static String DRIVE_INFO_FILENAME_PRE = "DINF";

	/**
	 * 日報結果リスト
	 */
	public List<DriveInfo> result = new ArrayList<DriveInfo>();

	/*
	 * ファイル読み込み時の日報情報を画面表示順にカウントする
	 */
	public SparseArray<DailyDrivingReport> count = new SparseArray<DailyDrivingReport>();

	// 読み込み対象とする日時の下限（UTC）
	public Calendar lastDate =
			DriveInfoUtilsConst.getReportDateTimeMinValueUTC();
	// 読み込んだ記録の最新日時（装置時間・ローカル）
	public Calendar lastDateThisTime =
			DriveInfoUtilsConst.getReportDateTimeMinValueUTC();

	/**
	 * 日報ファイル読込
	 * @param dirPath
	 * 				日報ファイルが格納されているパス
	 */
	public void ReadDInf(String dirPath) throws IOException {
		List<DinfFileInfo> listDInfFile = new ArrayList<DinfFileInfo>();

		SimpleDateFormat simpleDateformat;
		// Formatting lastModified with this pattern and parsing it back drops the milliseconds.
		simpleDateformat = new SimpleDateFormat(DriveInfoUtilsConst.DATE_TIME_FORMAT_PATTERN
												, Locale.US);
		ParsePosition pos = new ParsePosition(0);

		// ファイルが存在しているかチェックする
		for (int i = 1; i <= 20; i++)
		{
		// Names run DINF01.DAT to DINF20.DAT; the '@' backup is used only when the primary file is
		// missing.
		String fileName = DRIVE_INFO_FILENAME_PRE + String.format("%1$02d",  i) + ".DAT";
		String bkuFileName = DRIVE_INFO_FILENAME_PRE + String.format("%1$02d",  i) + "@.DAT";
		File drvFile = new File(dirPath, fileName);
		File drvBkuFile = new File(dirPath, bkuFileName);
		if (drvFile.exists())
			{
			DinfFileInfo objDInfFileInfo = new DinfFileInfo();
			objDInfFileInfo.path = drvFile.getPath();
			long lastModified = drvFile.lastModified();
			String date = simpleDateformat.format(Long.valueOf(lastModified));
			pos.setIndex(0);
			objDInfFileInfo.updatetime = simpleDateformat.parse(date, pos);
			listDInfFile.add(objDInfFileInfo);
			}
		else
			{
			if (drvBkuFile.exists())
				{
				DinfFileInfo objDInfFileInfo = new DinfFileInfo();
				objDInfFileInfo.path = drvBkuFile.getPath();
				long lastModified = drvBkuFile.lastModified();
				String date = simpleDateformat.format(Long.valueOf(lastModified));
				pos.setIndex(0);
				objDInfFileInfo.updatetime = simpleDateformat.parse(date, pos);
				listDInfFile.add(objDInfFileInfo);
				}
			}
		}

		int fileNun = 1;
		boolean bBkFile = false;
		boolean lastFileFlg = false;
		// One 2 MiB buffer is shared by all files; read uses only the bytes returned for the
		// current file, so leftovers from an earlier file are ignored.
		byte[] buf = new byte[2048 * 1024];

	    for (DinfFileInfo objDInfFileInfo : listDInfFile)
	    {
	    	// fileNun counts files actually read, so lastFileFlg marks the last entry only when
	    	// every earlier entry was read.
	    	if (fileNun == listDInfFile.size())
	    	{
	    		lastFileFlg = true;
	    	}
			File file = new File(objDInfFileInfo.path);
			if (file.exists())
	        {
		        // When the file read just before the last entry was a backup, the last entry is
		        // not read.
		        if (bBkFile == true && lastFileFlg == true) {
		            break;
		        }
		        bBkFile = objDInfFileInfo.path.indexOf('@') != -1;
		        read(objDInfFileInfo.path, this.lastDate, buf);

		        fileNun++;
	        }
	    }
	    // 記録時刻を昇順にソートします。
		Collections.sort(result, new DriveInfoComparator());

	}

	/**
	 * 日報ファイル読込
	 *
	 * @param path
	 *            ファイルパス
	 * @param date
	 *            読み込み対象とする日時の下限
	 * @param buf
	 *            結果が格納されるバッファ
	 * @throws IOException
	 */
	private void read(String path, Calendar date, byte[] buf)
			throws IOException
	{
		DriveInfo di = null;
		DriveInfo latest = null;
		InputStream is = null;

		try {
			is = new BufferedInputStream(new FileInputStream(path));
			int rsize = is.read(buf);

			long start = date.getTimeInMillis();
			long now = DateTimeBuilder.getInstance().now().getTime();

			// 1記録を32バイトで読み込んでいく
			for (int pos = 0x10; pos <= (rsize - 32); pos += 0x20)
			{
				di = new DriveInfo(pos, buf);
				if ((di.getType1() == -1) && (di.getType2() == -1))
					break;
				long dateLong = di.getDateTimeUTCMillis();

				if ((dateLong >= start) && (now >= dateLong))
				{
					if ((di.getType() != DriveInfoType.None)) {
						// 最も新しい記録を保持する
						if (latest == null || dateLong > latest.getDateTimeUTCMillis()) {
							latest = di;
						}
						onRead(di);
						result.add(di);
					}
				}
			}

			// lastDateThisTime only moves forward and shares the Calendar object cached in the
			// record.
			if (latest != null && latest.getTimeLocal().getTimeInMillis() > lastDateThisTime.getTimeInMillis()) {
				lastDateThisTime = latest.getTimeLocal();
			}
		} finally
		{
			if (is != null)
				is.close();
		}
	}

	/**
	 *
	 * 読み込み時の日報情報を画面表示順にカウントします。
	 * 　・急加速回数
	 * 　・急減速回数
	 * 　・急ハンドル回数
	 * 　・一定時速回数
	 * 　・一定距離回数
	 * @param reportData
	 */
	private void onRead(DriveInfo reportData) {
		int ymd = DriveInfoUtils.getYMD(reportData.getTimeLocal());
		DailyDrivingReport report = this.count.get(ymd);
		if (report == null) {
			report = new DailyDrivingReport();
			report.Date = DateTimeBuilder.getInstance().format(DriveInfoUtilsConst.DATE_FORMAT_PATTERN
					, reportData.getTimeLocal());
			this.count.put(ymd, report);
		}

		switch (reportData.getType()) {
		case Accel:
			report.AccelCount += 1;
			break;
		case Decel:
			report.BrakeCount += 1;
			break;
		case Distance:
			// Distance counts only with a second type byte of 0 or 1, Stable only with 0; other
			// types are not counted.
			if ((reportData.getType2() != 0x00) && (reportData.getType2() != 0x01)) break;
			report.DistanceCount += 1;
			break;
		case Swerve:
			report.HandleCount += 1;
			break;
		case Stable:
			if (reportData.getType2() != 0x00) break;
			report.StableCount += 1;
			break;
		default:
		}
	}

	/**
	 * リスト内のACC状態と、休憩、休止を考慮してACC状態を判断し、
	 * 残りのACCビット状態を無視する。
	 *
	 * @return List<DriveInfo>
	 */
	public List<DriveInfo> getAccCorrectedResult() {
		// データなし
		if (result.size() == 0) return result;

		// 最後のレコード時間を取得しておく
		long lastRecTime = result.get(result.size() - 1).getDateTimeUTCMillis();
		// 判定の基準として引き継ぐレコード
		DriveInfo checked = null;
		// 直前のレコード
		DriveInfo previous = null;
		// 各レコードに対して判定処理を実施する
		for (DriveInfo current : result) {
			// 直前がACCオンで現在がACCオフの場合は直前を基準とし、それ以外は引き継いだ基準を使う
			DriveInfo base = previous;
			// The previous record becomes the base only on a falling edge, previous bit on and
			// current bit off; otherwise the base carried from earlier records is used.
			if (previous == null || !previous.getAccBit() || current.getAccBit()) {
				base = checked;
			}
			// ACCビットがオフで、基準から5秒を超えているか、最終レコードまで5秒以内の場合はFALSE
			if (!current.getAccBit()
					&& (base == null
							|| ((current.getDateTimeUTCMillis() - base.getDateTimeUTCMillis()) / 1000L) > 5
							|| ((lastRecTime - base.getDateTimeUTCMillis()) / 1000L) <= 5))
			{
				// With records at 0 s (on), 3 s, 7 s and 20 s (off): 3 s uses base 0 s, is within
				// 5 s and the last record is over 5 s past the base, so it stays on; 7 s is 7 s
				// past the base and 20 s has no base, so both turn off. Seconds truncate, so 5999
				// ms counts as 5.
				current.setACC(false);
				checked = null;
			}else {
				current.setACC(true);
				checked = base;
			}
			previous = current;
		}
		// Records are changed in place and the same list is returned.
		return result;
	}
}
