/*
 * Application subclass that holds the screen status, password and app mode shared between screens.
 * In onCreate it initialises logging, settings, the connection control, date formatting, the
 * driving report helpers and the Maps SDK, then installs a crash handler. Activities report their
 * lifecycle through onPauseActivity, onResumeStartActivity and onResumeFinishActivity. A pause
 * starts a main-thread timer of applicationLifeInterval milliseconds, and unless a resume cancels
 * it first, the status turns to PAUSE and the registered GlobalsListener gets onAppSuspend. The
 * crash handler logs the throwable, schedules MainActivity to start again and ends the process.
 */
package jp.co.belnonex.ten.drecviewer.display.beans;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

import java.io.File;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControlListener;
import jp.co.belnonex.ten.drecviewer.display.activity.MainActivity;
import jp.co.belnonex.ten.drecviewer.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.drecviewer.display.utils.DrivingReportUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;

/**
 * 画面間連携用共通保存値
 */
public final class Globals extends MultiDexApplication implements ConnectDRControlListener{

	/** 画面制御ステータス */
	private AppStat stat = AppStat.CONTINUE;
	/** パスワード */
	private String password = null;
	/** アプリモード */
	private AppMode mode = AppMode.NONE;

	/**
	 * Set only by setListener, and stays null until a context that implements GlobalsListener
	 * registers.
	 */
	private GlobalsListener listener = null;

	/** アプリケーションライフサイクルステータス */
	private LifeStatus applicationLifeStatus = LifeStatus.CREATE;
	/** 生存確認時間 */
	private int applicationLifeInterval;
	/** ポーズ時間計測Handler */
	private Handler pauseHandler = new Handler( Looper.getMainLooper() );
	/** アプリケーションサスペンド処理 */
	private Runnable onPauseTimerTask = new Runnable() {
		// Runs on the main looper once the pause delay has passed without a resume call cancelling
		// it.
		@Override
		public void run() {
			// The status is set to PAUSE before the listener is notified, so the listener already
			// sees PAUSE through getApplicationLifeStatus.
			applicationLifeStatus = LifeStatus.PAUSE;

			if ( null != listener ) {
			    listener.onAppSuspend();
			}
		}
	};

    public static enum AppMode {
		/** 共通値なし */
		NONE,
		/** ファミリー通知モード */
		FAMILY_NOTICE_MODE,
		/** ドライビングレポートモード */
		PLAYBACK_REPORT_MODE
	}

    /**
     * 画面ステータス定義
     */
	public static enum AppStat {
		FINISH,
		CONTINUE,
        /** 画面妨害時遷移フラグ 処理続け */
		RESTART
	}

	/**
	 * 生存確認評価時定義
	 */
	public static enum LifeStatus {
		/** 生成中 */
		CREATE,
		/** 実行中 */
		RESUME,
		/** 中断 */
		PAUSE,
	}

	/**
	 * 画面ステータス取得
	 * @return
	 */
	public AppStat getStat() {
		return stat;
	}

	/**
	 * 画面ステータス設定
	 * @param stat
	 */
	public void setStat(AppStat stat) {
		this.stat = stat;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public AppMode getMode() {
		return mode;
	}

    public void setMode( AppMode mode ) {
        this.mode = mode;
    }

	@Override
	public void onCreate() {
		// The helpers below are initialised in this order once per process, before any activity is
		// created.
		super.onCreate();

		// ロガー初期化
		LogUtil.getInstance().initialize( this );

		// プロパティファイル初期化
		SettingProperties.getInstance().initialize( this.getAssets() );

		// 通信を初期化
        ConnectDRControl.getInstance().initialize( this );

		// DateTimeBuilder初期化
		DateTimeBuilder.getInstance().initialize( this.getResources() );

		// DrivingReportUtils初期化
		DrivingReportUtils.initialize(getResources());

		// MapsInitializer初期化
		MapsInitializer.initialize( this.getApplicationContext(), MapsInitializer.Renderer.LATEST,
				new OnMapsSdkInitializedCallback() {
					@Override
					public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
						// Map Rendereの記録
						LogUtil.getInstance().writeLog( "Map Renderer is [" + renderer.name() + "]." );
					}
				});

		// 画面切り替え時処理インターバル取得
		applicationLifeInterval = this.getResources().getInteger( R.integer.app_life_interval );

		// デフォルトのハンドラを一時的に退避
		final Thread.UncaughtExceptionHandler savedUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

		// デフォルトのハンドラに独自の処理を組み込み
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			// Guards against re-entry: a second uncaught exception that arrives while this one is
			// being handled returns at once, so only one restart is scheduled.
			private volatile boolean mCrashing = false;

			@Override
			public void uncaughtException(Thread thread, Throwable th) {

				if ( mCrashing ) return;

				mCrashing = true;

				// エラーログ出力
				LogUtil.getInstance().writeLog( th );

				// 再起動処理
				Intent intent = new Intent( Globals.this, MainActivity.class );
				// FLAG_CANCEL_CURRENT replaces any earlier pending restart with request code 1, so
				// only one restart is queued. FLAG_IMMUTABLE: targetSdk 31 and up must state the mutability.
				PendingIntent pendingIntent = PendingIntent.getActivity( Globals.this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );
				AlarmManager mgr = (AlarmManager) Globals.this.getSystemService(Context.ALARM_SERVICE);
				// RTC counts in wall-clock milliseconds, so the restart intent is due 100 ms after
				// this call.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);

				// プロセスを終了させる
				android.os.Process.killProcess(android.os.Process.myPid());

				// デフォルトのハンドラを呼び出す(ログ出力など)
				if ( null != savedUncaughtExceptionHandler ) {
					savedUncaughtExceptionHandler.uncaughtException(thread, th);
				}
			}
		});
	}

	/**
	 * Connection callbacks are accepted here but have no effect at the application level.
	 */
	@Override
	public void onResponseConnect( ConnectDRControl.ReturnConnectStatus a_ReturnType, ConnectDRControl.ConnectStatus a_Status) {
	}

	@Override
	public void onResponse( ConnectDRControl.RequestType a_RequestType, boolean a_ResultFlg, String a_ResultDetail, Object a_ExtraValue) {
	}

	@Override
	public void onRecieveEventNotice( Object a_EventNoticeDataObject) {
	}

	@Override
	public void onRecieveLiveImage( boolean a_FinalFlg, String a_Id, byte[] a_LiveImageBuf ) {
	}

	/**
	 * A context that does not implement GlobalsListener is ignored, and the previous listener, if
	 * any, is kept.
	 */
	public void setListener( Context ctx ) {
        if ( ctx instanceof GlobalsListener ) {
            listener = ( GlobalsListener ) ctx;
        }
    }

    /**
     * Starts as CREATE. It becomes RESUME on onResumeFinishActivity and PAUSE when the pause timer
     * fires, and nothing in this class sets it back to CREATE.
     */
    public LifeStatus getApplicationLifeStatus() {
		return applicationLifeStatus;
	}

	/**
	 * rezume start確認処理
	 */
	public void onResumeStartActivity() {
		// ポーズタイマー終了
		pauseHandler.removeCallbacks( onPauseTimerTask );
	}

	/**
	 * 生存確認status変更処理
	 */
	public void onResumeFinishActivity() {
		// ポーズタイマー終了
		pauseHandler.removeCallbacks( onPauseTimerTask );
		// 生存確認ON
		applicationLifeStatus = LifeStatus.RESUME;
	}

	/**
	 * 生存確認status変更処理
	 */
	public void onPauseActivity() {
		// ポーズタイマー開始(既存のタイマーは削除)
		pauseHandler.removeCallbacks( onPauseTimerTask );
		// Removing the old timer first means repeated pauses restart the countdown instead of
		// stacking timers. For example, with an interval of 500, pausing at 0 and again at 300
		// fires once, at 800.
		pauseHandler.postDelayed( onPauseTimerTask, applicationLifeInterval );
	}

    /**
     *  外部ストレージパスを取得する
     *
     *  @return 外部ストレージパス, NG:空の文字列(空欄)
     */
    public String getExternalStorageDirectory() {
        String path = "";

        // SDK_INT above 28 means API 29 or later, where the app-specific external directory is
        // used. getExternalFilesDir returns null when that storage is unavailable, and the method
        // then returns an empty string.
        if ( Build.VERSION.SDK_INT > 28 ) {
            File dir  = this.getExternalFilesDir( null );

            if ( null == dir ) {
                path = "";
            } else {
                path = dir.getAbsolutePath();
            }
        } else {
            // Up to API 28, the root of shared external storage is returned.
            path = Environment.getExternalStorageDirectory().getPath();
        }

        return path;
    }
}
