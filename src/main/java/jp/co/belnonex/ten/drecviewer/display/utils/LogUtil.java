/*
 * Writes debug log entries to a per-day text file and to Logcat through one shared instance.
 * initialize must run first: it stores the Application, which has to be a Globals, and derives the
 * log directory from its external storage path. Until then, isDebuggable has no Application to
 * query. Both writeLog methods do nothing unless the app is debuggable and a directory is set.
 * Otherwise they append one timestamped entry to a UTF-8 file whose name holds the day as
 * yyyyMMdd.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.belnonex.ten.drecviewer.display.beans.Globals;

/**
 * ログ出力.
 */
public final class LogUtil {
	/** Application */
	public Application app = null;

	/** ログディレクトリ */
	private String logDir = null;

	/** コンストラクタ */
	private LogUtil () {
	}

	/** 本クラスのインスタンス */
	private static final LogUtil INSTANCE = new LogUtil();

	/**
	 * 本クラスのインスタンスを取得
	 * @return インスタンス
	 */
	public static final LogUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * 初期化.
	 * @param app Application
	 */
	public final void initialize(Application app) {
		this.app = app;

		// An empty storage path leaves logDir null, which makes both writeLog methods return
		// without writing.
		String path = ((Globals) app).getExternalStorageDirectory();
		if (!path.isEmpty()) {
			this.logDir = path + "/DRT-AN1_Viewer";
		}
	}

	/**
	 * デバッグ時の「DEBUGGABLE」判定.
	 * @return 結果
	 */
	public boolean isDebuggable() {
        PackageManager packageManager = this.app.getPackageManager();
        ApplicationInfo appInfo;
        try {
            // A package that cannot be found counts as not debuggable.
            appInfo = packageManager.getApplicationInfo(this.app.getPackageName(), 0 );
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }

        return ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
	}

	/**
	 * ログ出力.
	 * @param log ログ
	 */
	public void writeLog(final String log) {
		if (!isDebuggable()) return;

		if (this.logDir == null) {
			return;
		}

		BufferedWriter bw = null;

		try {
			File logDirectory = new File(this.logDir);

			// ログ保存先ディレクトリが存在しない場合はディレクトリを作成
			if (!logDirectory.exists()) {
				// The result of mkdirs is not checked. If the directory still is missing, opening
				// the file throws IOException, which is logged.
				logDirectory.mkdirs();
			}

			// ログ出力
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss,SS");
			Date date = new java.util.Date();
			// Append mode keeps earlier entries from the same day, and a new file starts when the
			// date part of the name changes.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.logDir + "/log" + sdf1.format(date) + ".txt", true), "UTF-8"));
			// Index 0 of this trace is this method itself, so index 1 is the caller whose method,
			// file and line prefix the entry.
			StackTraceElement[] stTraceElements = (new Throwable()).getStackTrace();

			StringBuilder outLog = new StringBuilder();
			outLog.append(stTraceElements[1].getMethodName()).append("(").append(stTraceElements[1].getFileName()).append(":").append(stTraceElements[1].getLineNumber()).append(") ").append(log);
			bw.append(sdf2.format(date) + "\t" + outLog + "\n");
			bw.flush();

			Log.d("log", sdf2.format(date) + "\t" + outLog);
		} catch (IOException e) {
			Log.d("log", e.toString(), e);
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				Log.d("log", e.toString(), e);
			}
		}
	}

	/**
	 * ExceptionのStackTraceをログ出力.
	 * @param th Exception
	 */
	public void writeLog(final Throwable th) {
		if (!isDebuggable()) return;

		if (this.logDir == null) {
			return;
		}

		BufferedWriter bw = null;

		try {
			File logDirectory = new File(this.logDir);

			// ログ保存先ディレクトリが存在しない場合はディレクトリを作成
			if (!logDirectory.exists()) {
				logDirectory.mkdirs();
			}

			// ログ出力
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss,SS");
			Date date = new java.util.Date();
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.logDir + "/log" + sdf1.format(date) + ".txt", true), "UTF-8"));

			StringBuilder outLog = new StringBuilder();
			// The entry is the throwable's text and message, followed by each stack frame on its
			// own line.
			outLog.append(th.toString() + ":" + th.getMessage());
			StackTraceElement[] stTraceElements = th.getStackTrace();
			for (StackTraceElement ste : stTraceElements) {
				outLog.append("\n");
				outLog.append(ste.toString());
			}

			bw.append(sdf2.format(date) + "\t" + outLog + "\n");
			bw.flush();

			// Throwable entries are echoed at error level, while string entries use debug level.
			Log.e("log", sdf2.format(date) + "\t" + outLog);
		} catch (IOException e) {
			// 出力失敗は無視する
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				// クローズ失敗は無視する
			}
		}
	}

	/** デフォルトメッセージ「START:」 */
	public static final String TXT_START = "START:";
	/** デフォルトメッセージ「END:」 */
	public static final String TXT_END = "END:";

}
