/*
 * Lets the user view and edit a connected recorder's settings. It requests a setting-info file
 * through ConnectDRControl, parses it with SetinfDatUtils into SettingValue beans, and fills seven
 * expandable sections of radio buttons, switches and sliders; responses arrive through the
 * ConnectDRControlListener callbacks, and the view work is posted to a main-looper Handler. On
 * save or reset the values become a GroupDat list, are written as DAT files under the app root
 * path, and are uploaded as a chain of four file types, each started from the success callback of
 * the one before. The inner ValueRange converts between slider positions and device values, and
 * its ends may run high to low. The field valFileInfo is set when a file is displayed; it decides
 * which sections show and which groups are sent, so a file must be loaded before saving or
 * resetting.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import static jp.co.belnonex.ten.drecviewer.display.utils.Const.TARGET_FILE_INFO_ALLINONE;
import static jp.co.belnonex.ten.drecviewer.display.utils.Const.TARGET_FILE_INFO_SEPARATE;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity.DialogType;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.common.utils.CommonUtils;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.ConnectStatus;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.RequestType;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.ReturnConnectStatus;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.ReturnStatus;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControlListener;
import jp.co.belnonex.ten.drecviewer.common.wifi.beans.SettingFileInfo;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv007Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv016Activity;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv007ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.NoEntryNotifiLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.NotificationLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.ParkRecordingMode;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.QualityLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.VolumeLevel;
import jp.co.belnonex.ten.drecviewer.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.GroupDatUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.GroupDatUtils.GroupDat;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;
import jp.co.belnonex.ten.drecviewer.display.utils.SetinfDatUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.SetinfDatUtils.SetinfDat;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv008ClildExpandableListAdapter.SettingType;
import jp.co.belnonex.ten.drecviewer.display.view.custom.FtenCustomExpListView;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueBuzzVol;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueFileInfo;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueNotification;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueParkObs;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueSensor;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueTimer;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueVideoQty;
import jp.co.belnonex.ten.drecviewer.display.view.custom.beans.SettingValueWhiteLine;
import jp.co.belnonex.ten.driversupport.API.returndata.SETTING_FILE_DATA;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil.FileType;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil.FileTypeSendData;

/**
 * The connection listener is added in initialize and onResume and removed in onPause and
 * onDestroy. The save path and the reset path both end in sendRequestGroupDat, and settingFinish
 * marks the app state RESTART before it closes the screen.
 */
public final class Dcv008Fragment extends AbstractFragment implements
		ConnectDRControlListener {

	/**
	 * Slider value that the parking Standard radio jumps to, and the only value at which that
	 * radio is shown checked; on the reversed 60-to-20 range it sits at (35 - 60) / (20 - 60) =
	 * 62.5 percent of the bar.
	 */
	private static final int BTN_PARK_SURV_SENSITIVITY_STANDARD = 35;

	/**
	 * Parking High level; on the same reversed range it sits at (25 - 60) / (20 - 60) = 87.5
	 * percent of the bar.
	 */
	private static final int BTN_PARK_SURV_SENSITIVITY_HIGH = 25;

	/**
	 * Master Standard level; on the reversed 70-to-30 range it sits at (50 - 70) / (30 - 70) = 50
	 * percent of the bar.
	 */
	private static final int BTN_SENSOR_MASTER_STANDARD = 50;

	/**
	 * Master High level, at (45 - 70) / (30 - 70) = 62.5 percent of the bar.
	 */
	private static final int BTN_SENSOR_MASTER_HIGH = 45;

	/** 電源オフ設定 値範囲 */
	private final ValueRange RANGE_POWER_OFF = new ValueRange(0, 30);

	/** センサ感度設定 マスタ設定 値範囲 */
	private final ValueRange RANGE_SENSOR_MASTER = new ValueRange(70, 30);
	/** センサ感度設定 水平軸 値範囲 */
	private final ValueRange RANGE_SENSOR_HORIZONTAL_AXIS = new ValueRange(10, 50);
	/** センサ感度設定 進行方向 値範囲 */
	private final ValueRange RANGE_SENSOR_DIRECTION = new ValueRange(-45, 45);
	/** センサ感度設定 誘導 値範囲 */
	private final ValueRange RANGE_SENSOR_GUIDEANCE = new ValueRange(300, 10);

	/** 駐車監視設定 感度 値範囲 */
	private final ValueRange RANGE_PARK_SURV_SENSITIVITY = new ValueRange(60, 20);

	/** 白線ライン補正 */
	private final ValueRange RANGE_WHITE_LINE = new ValueRange(-30, 30);

	/** 車線逸脱報知開始速度調整 */
	private final ValueRange RANGE_NOTIFICATION_SPEED = new ValueRange(50, 80);

	/** アクティビティ */
	private AbstractActivity activity = null;
	/** メインスレッドハンドラ */
	private Handler mainLopper = null;
	/** 初期化 */
	private boolean isTimerInit = false;

	/** 録画画質設定のView */
	private FtenCustomExpListView viewVideoQty = null;
	/** ブザー音量設定View */
	private FtenCustomExpListView viewBuzzVol = null;
	/** タイマ設定View */
	private FtenCustomExpListView viewTimer = null;
	/** センサ感度設定View */
	private FtenCustomExpListView viewSensorSense = null;
	/** 駐車監視設定View */
	private FtenCustomExpListView viewParkObs = null;
	/** 報知設定View */
	private FtenCustomExpListView viewNotifi = null;
	/** 白線設定View */
	private FtenCustomExpListView viewWhiteLine = null;

	/**
	 * The last file-info bean passed to displayFileInfo. Its bytes choose the all-in-one or
	 * separate layout, are copied into every save and pick the reset asset. It is null until a
	 * valid file has been displayed.
	 */
	private SettingValueFileInfo valFileInfo = null;
	/**
	 * The password to embed in the uploaded DATs and persist after success. It comes from the
	 * password-change screen's result, or, when it is still null at save time, from the stored app
	 * setting.
	 */
	private String valuePassword = null;

	/**
	 * Set true only after all four uploads have answered with success; set false in initialize and
	 * again whenever a file loads.
	 */
	private boolean isDoneSetting = false;
	/**
	 * Each isSend flag records that ConnectDRControl accepted the upload request for its type in
	 * the current chain. onResponse sends the first type whose flag is still false, in the order
	 * group, car number, car group, update management.
	 */
	private boolean isSendGroup = false;
	private boolean isSendCargroup = false;
	private boolean isSendCarnum = false;
	private boolean isSendUpdtMng = false;

	/**
	 * Runs on every show of the fragment. The one-time setup is guarded by activity being null.
	 */
	@Override
	protected void initialize() {
		if (activity == null) {
			// Most later work reaches dialogs, resources and navigation through this reference;
			// onDestroy clears it.
			activity = (AbstractActivity) getActivity();

			// The seven sections are wired before any data arrives, and their controls get values
			// only when getSettingFile's posted runnable runs. Each lookup goes through getView(),
			// so the layout must already be inflated.
			initListViewVideoQty();
			initListViewBuzzerVol();
			initListViewTimer();
			initListViewSensorSense();
			initListViewParkingSurv();
			initListViewNotification();
			initListViewWhiteLine();

			// This handler lets getSettingFile, which is reached from onResponse, apply its view
			// changes on the UI thread.
			mainLopper = new Handler(Looper.getMainLooper());

			// 接続管理クラスにレスナー追加
			ConnectDRControl.getInstance().addControlListener(this);

			// プログレスダイアログ表示
			activity.updateDialog(DialogType.PROC_WAIT, true);

			// 設定情報明細取得
			requestSettingFile();

			// A fresh screen starts with no pending password change, so a save falls back to the
			// stored password unless the change screen returns a new one.
			isDoneSetting = false;
			valuePassword = null;
		}

	}

	/**
	 * 戻り値保存
	 * 
	 * @param value
	 */
	private void saveExtraValue(final Dcv007ExtraValue value) {
		// Only a PASSWORD result is kept. Any other result type leaves valuePassword unchanged.
		switch (value.getType()) {
		case PASSWORD:
			// パスワード
			valuePassword = value.getPassWord();
			break;

		default:
			break;
		}
	}

	/**
	 * パスワード保存
	 */
	private void saveNewPassword() {
		// Writes valuePassword to the database and to the application's Globals. It runs when the
		// final upload succeeds and again in settingFinish.
		AppSettingDao dao = new AppSettingDao(activity);
		dao.updatePassword(valuePassword);
		Globals globals = (Globals) activity.getApplication();
		globals.setPassword(valuePassword);
	}

	/**
	 * 録画画質　初期化
	 */
	private final void initListViewVideoQty() {
		// Every initListView method follows the same steps: an adapter for one SettingType, the
		// matching list view from the inflated layout, scrolling cache off, group 0 expanded and
		// the indicator placed at the right.
		Dcv008ClildExpandableListAdapter adapter = new Dcv008ClildExpandableListAdapter(
				this, SettingType.VIDEO_QTY);

		viewVideoQty = (FtenCustomExpListView) getView().findViewById(
				R.id.lv_video_qty);

		viewVideoQty.setAdapter(adapter);

		viewVideoQty.setScrollingCacheEnabled(false);
		// Opens the section's only group so its setting rows show without a tap.
		viewVideoQty.expandGroup(0);
		DisplayUtils.setIndicatorBoundsRight(activity, viewVideoQty, 25, 5);
	}

	/**
	 * ブザー音量　初期化
	 */
	private final void initListViewBuzzerVol() {
		// Buzzer section; its four radio groups are written and read by the setCheckedSound and
		// getCheckedSound pairs.
		Dcv008ClildExpandableListAdapter adapter = new Dcv008ClildExpandableListAdapter(
				this, SettingType.BUZZER);

		viewBuzzVol = (FtenCustomExpListView) getView().findViewById(
				R.id.lv_buzz_vol);

		viewBuzzVol.setAdapter(adapter);

		viewBuzzVol.setScrollingCacheEnabled(false);
		viewBuzzVol.expandGroup(0);
		DisplayUtils.setIndicatorBoundsRight(activity, viewBuzzVol, 25, 5);
	}

	/*
	 * タイマ　初期化
	 */
	private final void initListViewTimer() {
		// Timer section, which holds the power-off slider; displayFileInfo hides it for all-in-one
		// units.
		Dcv008ClildExpandableListAdapter adapter = new Dcv008ClildExpandableListAdapter(
				this, SettingType.TIMER);

		viewTimer = (FtenCustomExpListView) getView().findViewById(
				R.id.lv_timer);

		viewTimer.setAdapter(adapter);

		viewTimer.setScrollingCacheEnabled(false);
		viewTimer.expandGroup(0);
		DisplayUtils.setIndicatorBoundsRight(activity, viewTimer, 25, 5);
	}

	/**
	 * センサー感度　初期化
	 */
	private final void initListViewSensorSense() {
		// Sensor section with the master, horizontal-axis, direction and guidance sliders; the
		// direction row is hidden for all-in-one units.
		Dcv008ClildExpandableListAdapter adapter = new Dcv008ClildExpandableListAdapter(
				this, SettingType.SENSOR);

		viewSensorSense = (FtenCustomExpListView) getView().findViewById(
				R.id.lv_sensor);

		viewSensorSense.setAdapter(adapter);

		viewSensorSense.setScrollingCacheEnabled(false);
		viewSensorSense.expandGroup(0);
		DisplayUtils.setIndicatorBoundsRight(activity, viewSensorSense, 25, 5);
	}

	/**
	 * 駐車監視設定　初期化
	 */
	private final void initListViewParkingSurv() {
		// Parking section with the park-recording switch and the sensitivity slider; it is hidden
		// for all-in-one units.
		Dcv008ClildExpandableListAdapter adapter = new Dcv008ClildExpandableListAdapter(
				this, SettingType.PARK_OBS);

		viewParkObs = (FtenCustomExpListView) getView().findViewById(
				R.id.lv_park_surveillance);

		viewParkObs.setAdapter(adapter);

		viewParkObs.setScrollingCacheEnabled(false);
		viewParkObs.expandGroup(0);
		DisplayUtils.setIndicatorBoundsRight(activity, viewParkObs, 25, 5);
	}

	/**
	 * 報知　初期化
	 */
	private final void initListViewNotification() {
		// Notification section with four level radio groups, the no-entry switch and the
		// start-speed slider.
		Dcv008ClildExpandableListAdapter adapter = new Dcv008ClildExpandableListAdapter(
				this, SettingType.NOTIFICATION);

		viewNotifi = (FtenCustomExpListView) getView().findViewById(
				R.id.lv_notification);

		viewNotifi.setAdapter(adapter);

		viewNotifi.setScrollingCacheEnabled(false);
		viewNotifi.expandGroup(0);
		DisplayUtils.setIndicatorBoundsRight(activity, viewNotifi, 25, 5);
	}

	/**
	 * 白線設定　初期化
	 */
	private final void initListViewWhiteLine() {
		// White-line section; displayFileInfo hides it for both unit kinds, yet createFileGroupDat
		// still gathers and sends its value.
		Dcv008ClildExpandableListAdapter adapter = new Dcv008ClildExpandableListAdapter(
				this, SettingType.WHITE_LINE);

		viewWhiteLine = (FtenCustomExpListView) getView().findViewById(
				R.id.lv_whiteline);

		viewWhiteLine.setAdapter(adapter);

		viewWhiteLine.setScrollingCacheEnabled(false);
		viewWhiteLine.expandGroup(0);
		DisplayUtils.setIndicatorBoundsRight(activity, viewWhiteLine, 25, 5);
	}

	/**
	 * 設定情報明細取得要求
	 */
	private void requestSettingFile() {
		// The flag is set before the mode check, so it stays true even when no request goes out.
		// While it is true, the park-recording switch does not move the power-off timer.
		isTimerInit = true;

		// The file is requested only while the connection is in MAINTENANCE_MODE. Otherwise
		// nothing is sent, and onResponseConnect calls this method again after a successful
		// connection.
		if (ConnectDRControl.getConnectStatus() != ConnectDRControl.ConnectStatus.MAINTENANCE_MODE) {
			return;
		}
		// プログレスダイアログ表示
		activity.updateDialog(DialogType.PROC_WAIT, true);

		// [再試行]押下時の処理を設定
		DRCommunicationErrorHandlerUtils.CallbackHandler retry = new DRCommunicationErrorHandlerUtils.CallbackHandler() {

			// Retry closes the progress dialog and re-enters this method, which checks the mode
			// again and shows the dialog again.
			@Override
			public void onContinue() {
				// プログレスダイアログクローズ
				activity.updateDialog(DialogType.DISMISS_PROC, true);
				// 再取得
				requestSettingFile();
			}

		};

		// [中止]押下時の処理を設定
		DRCommunicationErrorHandlerUtils.CallbackHandler finish = new DRCommunicationErrorHandlerUtils.CallbackHandler() {

			// Abort closes only this screen. Upload failures in sendRequestDat end the whole
			// application instead.
			@Override
			public void onContinue() {
				// プログレスダイアログクローズ
				activity.updateDialog(DialogType.DISMISS_PROC, true);
				// 画面終了
				activity.finish();
			}
		};

		ConnectDRControl ctrl = ConnectDRControl.getInstance();
		// The file is requested into the app root path; onResponse reports the saved file's full
		// path.
		File exdisk = new File(activity.getAppRootPath());

		// 設定情報明細ファイル取得
		ReturnStatus status = ctrl.requestGetSettingInfo(FileType.SET_INF,
				exdisk);
		// A non-OK status from the request call is handled here with retry or abort. On OK the
		// progress dialog stays up until onResponse delivers the file.
		if (status != ReturnStatus.OK) {
			// 設定情報取得失敗
			activity.updateAlertDialog(null,
					activity.getString(R.string.dcv008_msg_fail_setting_info),
					retry, finish, true);
		}
	}

	/**
	 * 設定情報明細GET：取得データ設定
	 * 
	 * @param settingFileInfo
	 *            設定情報明細
	 */
	private void getSettingFile(final SettingFileInfo settingFileInfo) {

		// Parses the received file; a null result goes to the final else branch, which shows the
		// failure message and closes the screen.
		final SetinfDat setinfDat = SetinfDatUtils.load(settingFileInfo);
		if (setinfDat != null) {
			try {

				// A newly loaded file discards any password picked up before it.
				isDoneSetting = false;
				valuePassword = null;

				// All beans are built before the post, so an exception from parsing is caught
				// below; only the view work runs on the main thread.
				final SettingValueFileInfo valFileInfo = setinfDat
						.createSettingValueFileInfo();
				final SettingValueVideoQty valVideoQty = setinfDat
						.createSettingValueVideoQty();
				final SettingValueBuzzVol valBuzzVol = setinfDat
						.createSettingValueBuzzVol();
				final SettingValueTimer valTimer = setinfDat
						.createSettingValueTimer();
				final SettingValueSensor valSensor = setinfDat
						.createSettingValueSensor();
				final SettingValueParkObs valParkObs = setinfDat
						.createSettingValueParkObs();
				final SettingValueNotification valNotifi = setinfDat
						.createSettingValueNotification();
				final SettingValueWhiteLine valWhiteLine = setinfDat
						.createSettingValueWhiteLine();

				// onDestroy removes this runnable if it has not run yet, so it cannot reach views
				// after destruction.
				mainLopper.post(new Runnable() {

					@Override
					public void run() {
						// A file whose file-info bytes match neither the all-in-one marker nor the
						// separate marker is rejected; the screen closes when the user confirms
						// the message.
						if (isCheckFileInfo(valFileInfo)) {
							// ファイル情報
							displayFileInfo(valFileInfo);
							// 録画画質設定
							displayVideoQuality(valVideoQty);
							// ブザー音量設定
							displayBuzzerVolume(valBuzzVol);
							// タイマ設定
							displayTimer(valTimer);
							// センサ感度設定
							displaySensorSensitivity(valSensor);
							// 駐車監視設定
							displayParkingObs(valParkObs);
							// 報知設定
							displyaNotification(valNotifi);
							// 白線設定
							displayWhiteLine(valWhiteLine);
							// 報知開始エリア
							displayNotificationSpeed(valNotifi);
							// その他設定
							displyaAppSetting();
							// インジケータ位置調整
							setIndicatorLayoutRight();

							// Cleared only after every section is filled, so the park switch set
							// during loading cannot change the loaded power-off value. After this,
							// a user toggle of the switch can.
							isTimerInit = false;

							// プログレスダイアログ消す
							activity.updateDialog(DialogType.DISMISS_PROC, true);

						} else {
							// プログレスダイアログ消す
							activity.updateDialog(DialogType.DISMISS_PROC, true);

							// メッセージ表示
							// 「OK」押下時の処理を設定
							DRCommunicationErrorHandlerUtils.CallbackHandler finish = new DRCommunicationErrorHandlerUtils.CallbackHandler() {
								@Override
								public void onContinue() {
									// 画面終了
									activity.finish();
								}

							};

							String msg = activity
									.getString(R.string.dcv008_msg_fail_read_setting_info);

							// メッセージダイアログ表示
							activity.updateAlertDialog(null, msg, finish, true);

						}
					}
				});

			} catch (Exception ex) {
				// Any exception while building the beans is logged and the user is told the file
				// could not be read; confirming closes the screen. These dialog calls run in the
				// caller's thread, not through the handler.
				Log.w(this.getClass().getSimpleName(), ex);

				// プログレスダイアログ消す
				activity.updateDialog(DialogType.DISMISS_PROC, true);

				// 「OK」押下時の処理を設定
				DRCommunicationErrorHandlerUtils.CallbackHandler finish = new DRCommunicationErrorHandlerUtils.CallbackHandler() {
					@Override
					public void onContinue() {
						// 画面終了
						activity.finish();
					}
				};

				// メッセージダイアログ表示
				activity.updateAlertDialog(null,
						activity.getString(R.string.dcv008_msg_fail_read_setting_info),
						finish, true);
			}
		} else {
			// プログレスダイアログ消す
			activity.updateDialog(DialogType.DISMISS_PROC, true);

			// 「OK」押下時の処理を設定
			DRCommunicationErrorHandlerUtils.CallbackHandler finish = new DRCommunicationErrorHandlerUtils.CallbackHandler() {
				@Override
				public void onContinue() {
					// プログレスダイアログクローズ
					activity.updateDialog(DialogType.DISMISS_PROC, true);
					// 画面終了
					activity.finish();
				}

			};

			String msg = getString(R.string.dcv008_msg_fail_setting_info);

			// メッセージダイアログ表示
			activity.updateAlertDialog(null, msg, finish, true);
		}

	}

	/**
	 * ファイル情報チェック
	 * 
	 * @param values
	 *            SettingValueFileInfo
	 * @return
	 */
	private boolean isCheckFileInfo(SettingValueFileInfo values) {
		// 一体型の時
		if (Arrays.equals(values.getFileInfo(),
				TARGET_FILE_INFO_ALLINONE.getByteParam(2))
				// 分割型の時
				|| Arrays.equals(values.getFileInfo(),
						TARGET_FILE_INFO_SEPARATE.getByteParam(2))) {
			// True for either known unit kind. Arrays.equals compares length and every byte, so an
			// array that is longer, shorter or different in any byte fails.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * その他設定
	 */
	private void displyaAppSetting() {
		// Listeners are attached only after a valid file has been shown, so the reset, password
		// and family-notice buttons do nothing until then. The buttons are found in the activity,
		// not in a list view.
		Button btnReset = (Button) activity.findViewById(R.id.btn_default);
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickReset();
			}
		});

		Button btnPassword = (Button) activity.findViewById(R.id.btn_password);
		btnPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickPassWord();
			}
		});

		Button btnFammily = (Button) activity
				.findViewById(R.id.btn_family_notice);
		btnFammily.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickFamilyNotice();
			}
		});
	}

	/**
	 * ファイル情報　設定
	 * 
	 * @param value
	 *            ファイル情報オブジェクト
	 */
	private void displayFileInfo(SettingValueFileInfo value) {

		// Kept for createSettingValueFileInfo and onClickReset. Both dereference it, so both
		// depend on this method having run.
		valFileInfo = value;

		Button btnFammily = (Button) activity
				.findViewById(R.id.btn_family_notice);

		// 一体型の時
		if (Arrays.equals(valFileInfo.getFileInfo(),
				TARGET_FILE_INFO_ALLINONE.getByteParam(2))) {
			// All-in-one units hide the timer, the direction row, the parking section, the
			// white-line section and the family-notice button. The hidden controls still hold
			// values: createFileGroupDat reads them all but sends timer and parking only for
			// separate units.
			viewTimer.setVisibility(View.GONE);
			viewSensorSense.findChildViewById(R.id.layout_direction)
					.setVisibility(View.GONE);
			viewParkObs.setVisibility(View.GONE);
			viewWhiteLine.setVisibility(View.GONE);
			btnFammily.setVisibility(View.GONE);
		} else {
			// 分割型の時
			viewTimer.setVisibility(View.VISIBLE);
			viewSensorSense.findChildViewById(R.id.layout_direction)
					.setVisibility(View.VISIBLE);
			viewParkObs.setVisibility(View.VISIBLE);
			// The white-line section is hidden in this branch too, so it never shows for either
			// unit kind.
			viewWhiteLine.setVisibility(View.GONE);
			btnFammily.setVisibility(View.VISIBLE);
		}
	}

	/*-------------------------------------------------------------
	 * 録画画質設定
	 -------------------------------------------------------------*/

	/**
	 * 録画画質設定　設定
	 * 
	 * @param valVideoQty
	 */
	private void displayVideoQuality(SettingValueVideoQty valVideoQty) {

		// 録画画質
		setCheckedVideoQuality(valVideoQty.getQuality());
	}

	/**
	 * 録画画質　一覧設定
	 * 
	 * @param quality
	 *            録画画質
	 */
	private void setCheckedVideoQuality(QualityLevel quality) {

		// 録画画質一覧取得
		RadioButton rbStandard = (RadioButton) viewVideoQty
				.findChildViewById(R.id.radio_video_standard);
		RadioButton rbHigh = (RadioButton) viewVideoQty
				.findChildViewById(R.id.radio_video_high);

		// STANDARD checks Standard; HIGH and any other level check High, so an unexpected value
		// from the file shows as High.
		switch (quality) {
		case STANDARD:
			rbStandard.setChecked(true);
			break;

		case HIGH:
		default:
			rbHigh.setChecked(true);
			break;
		}
	}

	/**
	 * 録画画質　一覧チェック取得
	 * 
	 * @return 録画画質
	 */
	private QualityLevel getCheckedVideoQuality() {
		RadioGroup rg = (RadioGroup) viewVideoQty
				.findChildViewById(R.id.radio_group_video_type);
		// getCheckedRadioButtonId returns -1 when nothing is checked; that falls to the default
		// and reads as HIGH.
		int resId = rg.getCheckedRadioButtonId();

		switch (resId) {
		case R.id.radio_video_standard:
			return QualityLevel.STANDARD;

		default:
			return QualityLevel.HIGH;
		}
	}

	/*-------------------------------------------------------------
	 * ブザー音量設定
	 -------------------------------------------------------------*/

	/**
	 * ブザー音量設定　設定
	 * 
	 * @param valBuzzVol
	 *            ブザー音量
	 */
	private void displayBuzzerVolume(SettingValueBuzzVol valBuzzVol) {

		// 報知時
		setCheckedSoundNotification(valBuzzVol.getAction());

		// 操作時
		setCheckedSoundSystem(valBuzzVol.getOperation());

		// エラー時
		setCheckedSoundError(valBuzzVol.getError());

		// 誘導時
		setCheckedSoundGuideance(valBuzzVol.getGuideance());
	}

	/**
	 * 報知時　設定
	 * 
	 * @param volumeLevel
	 *            音量レベル
	 */
	private void setCheckedSoundNotification(VolumeLevel volumeLevel) {

		// 報知時一覧取得
		RadioButton rbOff = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_notification_off);
		RadioButton rbLow = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_notification_low);
		RadioButton rbHigh = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_notification_high);

		// OFF and LOW check their own buttons; HIGH and any other level check High. The operation,
		// error and guidance setters below repeat this mapping on their own groups.
		switch (volumeLevel) {
		case LOW:
			rbLow.setChecked(true);
			break;

		case OFF:
			rbOff.setChecked(true);
			break;

		case HIGH:
		default:
			rbHigh.setChecked(true);
			break;
		}
	}

	/**
	 * 報知時　一覧チェック状態取得
	 * 
	 * @return 押下状態
	 */
	private VolumeLevel getCheckedSoundNotification() {
		VolumeLevel volumeLevel;
		RadioGroup rg = (RadioGroup) viewBuzzVol
				.findChildViewById(R.id.radio_group_sound_notification);

		int resId = rg.getCheckedRadioButtonId();

		// The reverse of the setter: the low and off ids map back, and any other id, including -1
		// for no selection, is HIGH. The three getters below follow the same rule.
		switch (resId) {
		case R.id.radio_sound_notification_low:
			volumeLevel = VolumeLevel.LOW;
			break;

		case R.id.radio_sound_notification_off:
			volumeLevel = VolumeLevel.OFF;
			break;

		default:
			volumeLevel = VolumeLevel.HIGH;
			break;
		}
		return volumeLevel;
	}

	/**
	 * 操作時　設定
	 * 
	 * @param volumeLevel
	 *            音量レベル
	 */
	private void setCheckedSoundSystem(VolumeLevel volumeLevel) {

		// 操作時一覧取得
		RadioButton rbOff = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_system_off);
		RadioButton rbLow = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_system_low);
		RadioButton rbHigh = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_system_high);

		switch (volumeLevel) {
		case LOW:
			rbLow.setChecked(true);
			break;

		case OFF:
			rbOff.setChecked(true);
			break;

		case HIGH:
		default:
			rbHigh.setChecked(true);
			break;
		}
	}

	/**
	 * 操作時　一覧チェック状態取得
	 * 
	 * @return 押下状態
	 */
	private VolumeLevel getCheckedSoundSystem() {
		VolumeLevel volumeLevel;
		RadioGroup rg = (RadioGroup) viewBuzzVol
				.findChildViewById(R.id.radio_group_sound_system);

		int resId = rg.getCheckedRadioButtonId();

		switch (resId) {
		case R.id.radio_sound_system_low:
			volumeLevel = VolumeLevel.LOW;
			break;

		case R.id.radio_sound_system_off:
			volumeLevel = VolumeLevel.OFF;
			break;

		default:
			volumeLevel = VolumeLevel.HIGH;
			break;
		}
		return volumeLevel;
	}

	/**
	 * エラー時　設定
	 * 
	 * @param volumeLevel
	 *            音量レベル
	 */
	private void setCheckedSoundError(VolumeLevel volumeLevel) {

		// エラー時一覧取得
		RadioButton rbOff = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_error_off);
		RadioButton rbLow = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_error_low);
		RadioButton rbHigh = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_error_high);

		switch (volumeLevel) {
		case LOW:
			rbLow.setChecked(true);
			break;

		case OFF:
			rbOff.setChecked(true);
			break;

		case HIGH:
		default:
			rbHigh.setChecked(true);
			break;
		}
	}

	/**
	 * エラー時　一覧チェック状態取得
	 * 
	 * @return 押下状態
	 */
	private VolumeLevel getCheckedSoundError() {
		VolumeLevel volumeLevel;
		RadioGroup rg = (RadioGroup) viewBuzzVol
				.findChildViewById(R.id.radio_group_sound_error);

		int resId = rg.getCheckedRadioButtonId();

		switch (resId) {
		case R.id.radio_sound_error_low:
			volumeLevel = VolumeLevel.LOW;
			break;

		case R.id.radio_sound_error_off:
			volumeLevel = VolumeLevel.OFF;
			break;

		default:
			volumeLevel = VolumeLevel.HIGH;
			break;
		}
		return volumeLevel;
	}

	/**
	 * 誘導時　設定
	 * 
	 * @param volumeLevel
	 *            音量レベル
	 */
	private void setCheckedSoundGuideance(VolumeLevel volumeLevel) {

		// 誘導時一覧取得
		RadioButton rbOff = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_guideance_off);
		RadioButton rbLow = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_guideance_low);
		RadioButton rbHigh = (RadioButton) viewBuzzVol
				.findChildViewById(R.id.radio_sound_guideance_high);

		switch (volumeLevel) {
		case LOW:
			rbLow.setChecked(true);
			break;

		case OFF:
			rbOff.setChecked(true);
			break;

		case HIGH:
		default:
			rbHigh.setChecked(true);
			break;
		}
	}

	/**
	 * 誘導時　一覧チェック状態取得
	 * 
	 * @return 押下状態
	 */
	private VolumeLevel getCheckedSoundGuideance() {
		VolumeLevel volumeLevel;
		RadioGroup rg = (RadioGroup) viewBuzzVol
				.findChildViewById(R.id.radio_group_sound_guideance);

		int resId = rg.getCheckedRadioButtonId();

		switch (resId) {
		case R.id.radio_sound_guideance_low:
			volumeLevel = VolumeLevel.LOW;
			break;

		case R.id.radio_sound_guideance_off:
			volumeLevel = VolumeLevel.OFF;
			break;

		default:
			volumeLevel = VolumeLevel.HIGH;
			break;
		}
		return volumeLevel;
	}

	/*-------------------------------------------------------------
	 * タイマ設定
	 -------------------------------------------------------------*/

	/**
	 * タイマ設定　設定
	 * 
	 * @param valTimer
	 *            SettingValueTimer
	 */
	private void displayTimer(SettingValueTimer valTimer) {

		// 電源オフ設定
		// シークと連動でTextViewとスライダーの値を変更する
		final TextView txtPowerOff = (TextView) viewTimer
				.findChildViewById(R.id.lbl_power_off_value);
		SeekBar sbSlider = (SeekBar) viewTimer
				.findChildViewById(R.id.seek_power_off_time);
		// The listener snaps every slider value to 0, 1, 10, 20 or 30 and writes the snapped value
		// to the label. It is attached before the loaded value is applied, so that value is
		// snapped too when setting it moves the thumb. Setting a different position fires the
		// listener again; an unchanged position does not.
		sbSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// シークバーの位置から値を取得
				int wkProgress = RANGE_POWER_OFF.getValue(seekBar);

				// Worked cases: 2 to 5 give 1; 6 to 15 except 10 give 10, so 15 rounds down; 16 to
				// 25 except 20 give 20; 26 to 29 give 30. 0, 1, 10, 20 and 30 fall to the default
				// and stay as they are.
				switch (wkProgress) {
					case 2:
					case 3:
					case 4:
					case 5:
						wkProgress = 1;
						break;
				
					case 16:
					case 17:
					case 18:
					case 19:
					case 21:
					case 22:
					case 23:
					case 24:
					case 25:
						wkProgress = 20;
						break;
				
					case 6:
					case 7:
					case 8:
					case 9:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
						wkProgress = 10;
						break;
				
					case 26:
					case 27:
					case 28:
					case 29:
						wkProgress = 30;
						break;
						
					default:
						break;
				}
				
				// 指定した値からプログレスの位置と進み具合を取得
				int newProgress = RANGE_POWER_OFF.getProgress(seekBar, wkProgress);

				// TextView とSeekBar位置を更新
				seekBar.setProgress(newProgress);
				// The label shows the snapped value, not the raw value under the thumb.
				txtPowerOff.setText(String.format("%d", wkProgress));
			}
		});
		// Applied after the listener is attached, so the loaded value goes through the same
		// snapping as a drag.
		setCheckedTimerPowerOff(valTimer.getPowerOff());
	}

	/**
	 * 電源オフ設定　設定
	 * 
	 * @param timer
	 *            値
	 */
	private void setCheckedTimerPowerOff(short timer) {
		// スライダーの表示値にProgressを変更する
		SeekBar sbSlider = (SeekBar) viewTimer
				.findChildViewById(R.id.seek_power_off_time);
		// Converts the device value to a thumb position. With the range 0 to 30 and a bar whose
		// max is 30, a value of 20 gives progress 20; values outside the range are clamped to the
		// nearer end.
		int progress = RANGE_POWER_OFF.getProgress(sbSlider, timer);
		sbSlider.setProgress(progress);

		// スライダーの表示データにも変更
		TextView txtPowerOff = (TextView) viewTimer
				.findChildViewById(R.id.lbl_power_off_value);
		// The label is rebuilt from the thumb position rather than from the argument, so it
		// matches what a save will read.
		int wkTimer = RANGE_POWER_OFF.getValue(sbSlider);
		txtPowerOff.setText(String.format("%d", wkTimer));
	}

	/**
	 * 電源オフ設定　取得
	 * 
	 * @return 値
	 */
	private short getCheckedTimerPowerOff() {
		SeekBar sbSlider = (SeekBar) viewTimer
				.findChildViewById(R.id.seek_power_off_time);
		// The saved value is recomputed from the thumb position and narrowed to short.
		return (short) RANGE_POWER_OFF.getValue(sbSlider);
	}

	/*-------------------------------------------------------------
	 * センサ感度設定
	 -------------------------------------------------------------*/

	/**
	 * センサ感度設定　設定
	 * 
	 * @param valSensor
	 *            センサ感度値
	 */
	private void displaySensorSensitivity(SettingValueSensor valSensor) {

		// 全体 スライダー
		final TextView txtMaster = (TextView) viewSensorSense
				.findChildViewById(R.id.lbl_master_value);
		final SeekBar seekMaster = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_master);
		final RadioButton rbMasterNomal = (RadioButton) viewSensorSense
				.findChildViewById(R.id.radio_master_normal);
		final RadioButton rbMasterHigh = (RadioButton) viewSensorSense
				.findChildViewById(R.id.radio_master_high);
		final RadioGroup rdoGroup = (RadioGroup) viewSensorSense
				.findChildViewById(R.id.radio_group_master);

		// Besides updating the label, the listener keeps the two level radios in line with the
		// slider. Standard is checked only at 50 and High only at 45; any other value leaves both
		// unchecked.
		seekMaster.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// シークバーの位置から値を取得
				float newProgress = RANGE_SENSOR_MASTER.getValue(seekBar);
				// Device values are hundredths, so the label divides by 100; for example, 50 shows
				// as 0.50 and the ends read 0.70 and 0.30.
				txtMaster.setText(String.format("%1$.2f",
						newProgress / 100));

				// 押下状態を初期化
				rdoGroup.clearCheck();

				// レベル取得
				if (newProgress == BTN_SENSOR_MASTER_STANDARD) {
					rbMasterNomal.setChecked(true);
				} else {
					rbMasterNomal.setChecked(false);
				}
				if (newProgress == BTN_SENSOR_MASTER_HIGH) {
					rbMasterHigh.setChecked(true);
				} else {
					rbMasterHigh.setChecked(false);
				}
			}
		});

		// レベルの標準クリックイベント
		rbMasterNomal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking a level radio clears the group and moves the slider to that level's
				// value. If the position changes, the slider listener then checks the matching
				// radio.
				rdoGroup.clearCheck();

				// On the reversed 70-to-30 range, 50 lies halfway. For a bar max of 40 the
				// progress is round(40 * 0.5) = 20.
				int newPrg = RANGE_SENSOR_MASTER.getProgress(seekMaster,
						BTN_SENSOR_MASTER_STANDARD);
				seekMaster.setProgress(newPrg);
			}
		});

		// レベルの高クリックイベント
		rbMasterHigh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rdoGroup.clearCheck();

				// High maps to 45, which is 62.5 percent along the bar because the range runs from
				// 70 down to 30.
				int newPrg = RANGE_SENSOR_MASTER.getProgress(seekMaster,
						BTN_SENSOR_MASTER_HIGH);
				seekMaster.setProgress(newPrg);
			}
		});

		// 全体・データ設定
		setCheckedSensorMaster(valSensor.getMaster());

		// 水平軸 スライダー
		final TextView txtHAxis = (TextView) viewSensorSense
				.findChildViewById(R.id.lbl_horizontal_axis_value);
		SeekBar sbHAxis = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_horizontal_axis);
		// The horizontal axis runs from 10 to 50 and is labelled in hundredths, from 0.10 to 0.50.
		sbHAxis.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// シークバーの位置から値を取得
				float newProgress = RANGE_SENSOR_HORIZONTAL_AXIS.getValue(seekBar);
				txtHAxis.setText(String.format("%1$.2f",
						newProgress / 100));
			}
		});

		// 水平軸・データ設定
		setCheckedSensorHorizontalAxis(valSensor.getHorizontalAxis());

		// 進行方向 スライダー
		final TextView txtDirection = (TextView) viewSensorSense
				.findChildViewById(R.id.lbl_direction_value);
		SeekBar sbDirection = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_direction);
		// Direction runs from -45 to 45 and is labelled as a signed whole number; its row is
		// visible only for separate units.
		sbDirection
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// シークバーの位置から値を取得
						int newProgress = RANGE_SENSOR_DIRECTION.getValue(seekBar);
						txtDirection
								.setText(String.format("%d", newProgress));
					}
				});

		// 進行方向・データ設定
		setCheckedSensorDirection(valSensor.getDirection());

		// 誘導 スライダー
		final TextView txtGuideance = (TextView) viewSensorSense
				.findChildViewById(R.id.lbl_guideance_value);
		SeekBar sbGuideance = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_guideance);
		// Guidance runs from 300 down to 10 and is labelled in hundredths, so the left end reads
		// 3.00 and the right end 0.10.
		sbGuideance
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// シークバーの位置から値を取得
						float newProgress = RANGE_SENSOR_GUIDEANCE.getValue(seekBar);
						txtGuideance.setText(String.format("%1$.2f",
								newProgress / 100));
					}
				});

		// 誘導・データ設定
		setCheckedSensorGuideance(valSensor.getGuideance());
	}

	/**
	 * センサ感度設定　全体・データ設定
	 * 
	 * @param master
	 *            全体値
	 */
	private void setCheckedSensorMaster(short master) {
		SeekBar bar = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_master);

		// スライダーの表示値にProgressを変更する
		int progress = RANGE_SENSOR_MASTER.getProgress(bar, master);
		// Example with a bar max of 40: master 60 gives percent (60 - 70) / (30 - 70) = 0.25 and
		// progress 10; reading it back gives (30 - 70) * 0.25 + 70 = 60, labelled 0.60.
		bar.setProgress(progress);

		// スライダーの表示値にも変更
		TextView txtMaster = (TextView) viewSensorSense
				.findChildViewById(R.id.lbl_master_value);
		float wkMaster = RANGE_SENSOR_MASTER.getValue(bar);
		txtMaster.setText(String.format("%1$.2f", wkMaster / 100));
	}

	/**
	 * センサ感度設定　全体・取得設定
	 * 
	 * @return 全体値
	 */
	private short getCheckedSensorMaster() {
		SeekBar sbSlider = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_master);
		// The short cast keeps the whole-number value that ValueRange.getValue produced from the
		// thumb position.
		return (short) RANGE_SENSOR_MASTER.getValue(sbSlider);
	}

	/**
	 * センサ感度設定　水平軸・データ設定
	 * 
	 * @param hAxis
	 *            水平軸値
	 */
	private void setCheckedSensorHorizontalAxis(short hAxis) {
		SeekBar sbHAxis = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_horizontal_axis);

		// スライダーの表示値にProgressを変更する
		int progress = RANGE_SENSOR_HORIZONTAL_AXIS.getProgress(sbHAxis, hAxis);
		sbHAxis.setProgress(progress);

		// スライダーの表示値にも変更
		TextView txtHAxis = (TextView) viewSensorSense
				.findChildViewById(R.id.lbl_horizontal_axis_value);
		float wkHAxis = RANGE_SENSOR_HORIZONTAL_AXIS.getValue(sbHAxis);
		txtHAxis.setText(String.format("%1$.2f", wkHAxis / 100));
	}

	/**
	 * センサ感度設定　水平軸・取得設定
	 * 
	 * @return 水平軸値
	 */
	private short getCheckedSensorHorizontalAxis() {
		SeekBar sbSlider = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_horizontal_axis);
		return (short) RANGE_SENSOR_HORIZONTAL_AXIS.getValue(sbSlider);
	}

	/**
	 * センサ感度設定　進行方向・データ設定
	 * 
	 * @param direction
	 *            進行方向値
	 */
	private void setCheckedSensorDirection(short direction) {
		SeekBar sbDirection = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_direction);

		// スライダーの表示値にProgressを変更する
		int progress = RANGE_SENSOR_DIRECTION.getProgress(sbDirection, direction);
		sbDirection.setProgress(progress);

		// スライダーの表示値にも変更
		TextView txtDirection = (TextView) viewSensorSense
				.findChildViewById(R.id.lbl_direction_value);
		// getValue truncates toward zero, so on this signed range a position between two whole
		// values reads as the one nearer 0; for example, -12.5 becomes -12.
		int wkDirection = RANGE_SENSOR_DIRECTION.getValue(sbDirection);
		txtDirection.setText(String.format("%d", wkDirection));
	}

	/**
	 * センサ感度設定　進行方向・取得設定
	 * 
	 * @return 進行方向値
	 */
	private short getCheckedSensorDirection() {
		SeekBar sbSlider = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_direction);
		return (short) RANGE_SENSOR_DIRECTION.getValue(sbSlider);
	}

	/**
	 * センサ感度設定　誘導・データ設定
	 * 
	 * @param guideance
	 *            誘導値
	 */
	private void setCheckedSensorGuideance(short guideance) {
		SeekBar sbGuideance = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_guideance);

		// スライダーの表示値にProgressを変更する
		int progress = RANGE_SENSOR_GUIDEANCE.getProgress(sbGuideance, guideance);
		sbGuideance.setProgress(progress);

		// スライダーの表示値にも変更
		TextView txtGuideance = (TextView) viewSensorSense
				.findChildViewById(R.id.lbl_guideance_value);
		float wkGuideance = RANGE_SENSOR_GUIDEANCE.getValue(sbGuideance);
		txtGuideance.setText(String.format("%1$.2f", wkGuideance / 100));
	}

	/**
	 * センサ感度設定　誘導・取得設定
	 * 
	 * @return 誘導値
	 */
	private short getCheckedSensorGuideance() {
		SeekBar sbSlider = (SeekBar) viewSensorSense
				.findChildViewById(R.id.seek_guideance);
		return (short) RANGE_SENSOR_GUIDEANCE.getValue(sbSlider);
	}

	/*-------------------------------------------------------------
	 * 駐車監視設定
	 -------------------------------------------------------------*/

	/**
	 * 駐車監視設定　設定
	 * 
	 * @param valParkObs
	 */
	private void displayParkingObs(SettingValueParkObs valParkObs) {
		// 駐車録画
		Switch swRec = (Switch) viewParkObs
				.findChildViewById(R.id.sw_park_recording);
		// Turning recording on shows the sensitivity row. If the power-off slider then reads 0, it
		// is moved to the position for 1, but only when isTimerInit is false, so a loaded pair of
		// parking on and timer 0 shows as stored.
		swRec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LinearLayout llSensitivity = (LinearLayout) viewParkObs
						.findChildViewById(R.id.layout_park_sensitivity);
				// Any mode other than ON hides the sensitivity row.
				ParkRecordingMode mode = ParkRecordingMode.getType(isChecked,
						ParkRecordingMode.ON);
				if (mode == ParkRecordingMode.ON) {
					llSensitivity.setVisibility(View.VISIBLE);

					// 駐車録画をONにした時、電源OFF設定が0分の場合は1分に変更する。
					SeekBar sbParkOffTime = (SeekBar) viewTimer
							.findChildViewById(R.id.seek_power_off_time);
					int wkProgress = RANGE_POWER_OFF.getValue(sbParkOffTime);
					if ((wkProgress == 0) && !isTimerInit) {
						int newProgress = RANGE_POWER_OFF.getProgress(
								sbParkOffTime, 1);
						sbParkOffTime.setProgress(newProgress);
					}
				} else {
					llSensitivity.setVisibility(View.GONE);
				}
			}
		});
		// Applied after the listener is attached. isTimerInit is still true at this point, so the
		// listener does not touch the timer while the file loads.
		setCheckedParkRecording(valParkObs.isParkRec());

		// スライダー
		final TextView txtSensitivity = (TextView) viewParkObs
				.findChildViewById(R.id.lbl_ps_sensitivity_value);
		final SeekBar seekSensitivity = (SeekBar) viewParkObs
				.findChildViewById(R.id.seek_ps_sensitivity);
		final RadioButton rbSensitivityNomal = (RadioButton) viewParkObs
				.findChildViewById(R.id.radio_ps_sensitivity_normal);
		final RadioButton rbSensitivityHigh = (RadioButton) viewParkObs
				.findChildViewById(R.id.radio_ps_sensitivity_high);

		final RadioGroup rdoGroup = (RadioGroup) viewParkObs
				.findChildViewById(R.id.radio_group_ps_sensitivity);

		// Same pattern as the master slider: the label is in hundredths, Standard is checked only
		// at 35 and High only at 25, and any other value leaves both unchecked.
		seekSensitivity
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// シークバーの位置から値を取得
						float newProgress = RANGE_PARK_SURV_SENSITIVITY.getValue(seekBar);
						txtSensitivity.setText(String.format("%1$.2f",
								newProgress / 100));

						// 押下状態を初期化
						if (rdoGroup != null) {
							rdoGroup.clearCheck();
						}

						// レベル取得
						if (newProgress == BTN_PARK_SURV_SENSITIVITY_STANDARD) {
							rbSensitivityNomal.setChecked(true);
						} else {
							rbSensitivityNomal.setChecked(false);
						}
						if (newProgress == BTN_PARK_SURV_SENSITIVITY_HIGH) {
							rbSensitivityHigh.setChecked(true);
						} else {
							rbSensitivityHigh.setChecked(false);
						}
					}

				});

		// レベルの標準クリックイベント
		rbSensitivityNomal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdoGroup != null) {
					rdoGroup.clearCheck();
				}
				// On the 60-to-20 range with a bar max of 40, the value 35 gives progress round(40
				// * 0.625) = 25.
				int newPrg = RANGE_PARK_SURV_SENSITIVITY.getProgress(seekSensitivity,
						BTN_PARK_SURV_SENSITIVITY_STANDARD);
				seekSensitivity.setProgress(newPrg);
			}
		});

		// レベルの高クリックイベント
		rbSensitivityHigh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdoGroup != null) {
					rdoGroup.clearCheck();
				}
				int newPrg = RANGE_PARK_SURV_SENSITIVITY.getProgress(seekSensitivity,
						BTN_PARK_SURV_SENSITIVITY_HIGH);
				seekSensitivity.setProgress(newPrg);
			}
		});

		// 感度を設定
		setCheckedParkSensitivity(valParkObs.getParkGDetectLevel());
	}

	/**
	 * 駐車監視　駐車録画　設定
	 * 
	 * @param mode
	 *            ON/OFF
	 */
	private void setCheckedParkRecording(ParkRecordingMode mode) {
		Switch swRec = (Switch) viewParkObs
				.findChildViewById(R.id.sw_park_recording);
		LinearLayout llSensitivity = (LinearLayout) viewParkObs
				.findChildViewById(R.id.layout_park_sensitivity);
		// OFF unchecks the switch and hides the sensitivity row; ON and any other mode check it
		// and show the row.
		switch (mode) {
		case OFF:
			swRec.setChecked(false);
			llSensitivity.setVisibility(View.GONE);
			break;
		case ON:
		default:
			swRec.setChecked(true);
			llSensitivity.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 駐車監視　駐車録画　取得設定
	 * 
	 * @return ON/OFF
	 */
	private ParkRecordingMode getCheckedParkRecording() {
		Switch swRec = (Switch) viewParkObs
				.findChildViewById(R.id.sw_park_recording);
		return (swRec.isChecked()) ? ParkRecordingMode.ON : ParkRecordingMode.OFF;
	}

	/**
	 * 駐車監視　感度　設定
	 * 
	 * @param value
	 *            感度
	 */
	private void setCheckedParkSensitivity(short value) {
		SeekBar bar = (SeekBar) viewParkObs
				.findChildViewById(R.id.seek_ps_sensitivity);

		// Example with a bar max of 40: a stored sensitivity of 40 gives (40 - 60) / (20 - 60) =
		// 0.5, progress 20 and the label 0.40.
		int progress = RANGE_PARK_SURV_SENSITIVITY.getProgress(bar, value);
		bar.setProgress(progress);

		TextView txtSensitivity = (TextView) viewParkObs
				.findChildViewById(R.id.lbl_ps_sensitivity_value);
		float wkSensitivity = RANGE_PARK_SURV_SENSITIVITY.getValue(bar);
		txtSensitivity.setText(String.format("%1$.2f",
				wkSensitivity / 100));
	}

	/**
	 * 駐車監視　感度　取得設定
	 * 
	 * @return 感度
	 */
	private short getCheckedParkSensitivity() {
		SeekBar sbSlider = (SeekBar) viewParkObs
				.findChildViewById(R.id.seek_ps_sensitivity);
		return (short) RANGE_PARK_SURV_SENSITIVITY.getValue(sbSlider);
	}

	/*-------------------------------------------------------------
	 * 報知設定
	 -------------------------------------------------------------*/

	/**
	 * 報知設定　設定
	 * 
	 * @param valNotifi
	 *            SettingValueNotification
	 */
	private void displyaNotification(SettingValueNotification valNotifi) {

		// ぐらつき
		setCheckedNotifiWobble(valNotifi.getWobble());

		// 右左折時はみ出し
		setCheckedNotifiProtrude(valNotifi.getProtrude());

		// 車間距離
		setCheckedNotifiDistance(valNotifi.getDistance());

		// 車線逸脱
		setCheckedNotifiDeparture(valNotifi.getDeparture());

		// 逆走
		setCheckedNotifiNoEntry(valNotifi.getNoEntry());

		// 報知開始エリア
		setCheckedNotificationSpeed(valNotifi.getFSpeed());
	}

	/**
	 * ぐらつき　一覧設定
	 * 
	 * @param notifiLevel
	 *            報知レベル
	 */
	private void setCheckedNotifiWobble(NotificationLevel notifiLevel) {

		// ぐらつき一覧取得
		RadioButton rbOff = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_wobble_notification_off);
		RadioButton rbLow = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_wobble_notification_low);
		RadioButton rbStandard = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_wobble_notification_standard);
		RadioButton rbHigh = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_wobble_notification_high);

		// OFF, LOW and HIGH check their own buttons; STANDARD and any other level check Standard.
		// The protrude, distance and departure setters below repeat this mapping on their own
		// groups.
		switch (notifiLevel) {
		case OFF:
			rbOff.setChecked(true);
			break;

		case LOW:
			rbLow.setChecked(true);
			break;

		case HIGH:
			rbHigh.setChecked(true);
			break;

		case STANDARD:
		default:
			rbStandard.setChecked(true);
			break;
		}
	}

	/**
	 * ぐらつき　一覧チェック状態取得
	 * 
	 * @return 押下状態
	 */
	private NotificationLevel getCheckedNotifiWobble() {
		NotificationLevel notifiLevel;
		RadioGroup rg = (RadioGroup) viewNotifi
				.findChildViewById(R.id.radio_group_wobble_notification);

		int resId = rg.getCheckedRadioButtonId();

		// Unmatched ids, including -1 when nothing is checked, read as STANDARD. The other three
		// notification getters follow the same rule.
		switch (resId) {
		case R.id.radio_wobble_notification_low:
			notifiLevel = NotificationLevel.LOW;
			break;

		case R.id.radio_wobble_notification_off:
			notifiLevel = NotificationLevel.OFF;
			break;

		case R.id.radio_wobble_notification_high:
			notifiLevel = NotificationLevel.HIGH;
			break;

		default:
			notifiLevel = NotificationLevel.STANDARD;
			break;
		}
		return notifiLevel;
	}

	/**
	 * 右左折時はみ出し　一覧設定
	 * 
	 * @param notifiLevel
	 *            報知レベル
	 */
	private void setCheckedNotifiProtrude(NotificationLevel notifiLevel) {

		// 右左折時はみ出し一覧取得
		RadioButton rbOff = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_protrude_notification_off);
		RadioButton rbLow = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_protrude_notification_low);
		RadioButton rbStandard = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_protrude_notification_standard);
		RadioButton rbHigh = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_protrude_notification_high);

		switch (notifiLevel) {
		case OFF:
			rbOff.setChecked(true);
			break;

		case LOW:
			rbLow.setChecked(true);
			break;

		case HIGH:
			rbHigh.setChecked(true);
			break;

		case STANDARD:
		default:
			rbStandard.setChecked(true);
			break;
		}
	}

	/**
	 * 右左折時はみ出し　一覧チェック状態取得
	 * 
	 * @return 押下状態
	 */
	private NotificationLevel getCheckedNotifiProtrude() {
		NotificationLevel notifiLevel;
		RadioGroup rg = (RadioGroup) viewNotifi
				.findChildViewById(R.id.radio_group_protrude_notification);

		int resId = rg.getCheckedRadioButtonId();

		switch (resId) {
		case R.id.radio_protrude_notification_low:
			notifiLevel = NotificationLevel.LOW;
			break;

		case R.id.radio_protrude_notification_off:
			notifiLevel = NotificationLevel.OFF;
			break;

		case R.id.radio_protrude_notification_high:
			notifiLevel = NotificationLevel.HIGH;
			break;

		default:
			notifiLevel = NotificationLevel.STANDARD;
			break;
		}
		return notifiLevel;
	}

	/**
	 * 車間距離　一覧設定
	 * 
	 * @param notifiLevel
	 *            報知レベル
	 */
	private void setCheckedNotifiDistance(NotificationLevel notifiLevel) {

		// 車間距離一覧取得
		RadioButton rbOff = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_distance_notification_off);
		RadioButton rbLow = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_distance_notification_low);
		RadioButton rbStandard = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_distance_notification_standard);
		RadioButton rbHigh = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_distance_notification_high);

		switch (notifiLevel) {
		case OFF:
			rbOff.setChecked(true);
			break;

		case LOW:
			rbLow.setChecked(true);
			break;

		case HIGH:
			rbHigh.setChecked(true);
			break;

		case STANDARD:
		default:
			rbStandard.setChecked(true);
			break;
		}
	}

	/**
	 * 車間距離　一覧チェック状態取得
	 * 
	 * @return 押下状態
	 */
	private NotificationLevel getCheckedNotifiDistance() {
		NotificationLevel notifiLevel;
		RadioGroup rg = (RadioGroup) viewNotifi
				.findChildViewById(R.id.radio_group_distance_notification);

		int resId = rg.getCheckedRadioButtonId();

		switch (resId) {
		case R.id.radio_distance_notification_low:
			notifiLevel = NotificationLevel.LOW;
			break;

		case R.id.radio_distance_notification_off:
			notifiLevel = NotificationLevel.OFF;
			break;

		case R.id.radio_distance_notification_high:
			notifiLevel = NotificationLevel.HIGH;
			break;

		default:
			notifiLevel = NotificationLevel.STANDARD;
			break;
		}
		return notifiLevel;
	}

	/**
	 * 車線逸脱　一覧設定
	 * 
	 * @param notifiLevel
	 *            報知レベル
	 */
	private void setCheckedNotifiDeparture(NotificationLevel notifiLevel) {

		// 車線逸脱一覧取得
		RadioButton rbOff = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_departure_notification_off);
		RadioButton rbLow = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_departure_notification_low);
		RadioButton rbStandard = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_departure_notification_standard);
		RadioButton rbHigh = (RadioButton) viewNotifi
				.findChildViewById(R.id.radio_departure_notification_high);

		switch (notifiLevel) {
		case OFF:
			rbOff.setChecked(true);
			break;

		case LOW:
			rbLow.setChecked(true);
			break;

		case HIGH:
			rbHigh.setChecked(true);
			break;

		case STANDARD:
		default:
			rbStandard.setChecked(true);
			break;
		}
	}

	/**
	 * 車線逸脱　一覧チェック状態取得
	 * 
	 * @return 押下状態
	 */
	private NotificationLevel getCheckedNotifiDeparture() {
		NotificationLevel notifiLevel;
		RadioGroup rg = (RadioGroup) viewNotifi
				.findChildViewById(R.id.radio_group_departure_notification);

		int resId = rg.getCheckedRadioButtonId();

		switch (resId) {
		case R.id.radio_departure_notification_low:
			notifiLevel = NotificationLevel.LOW;
			break;

		case R.id.radio_departure_notification_off:
			notifiLevel = NotificationLevel.OFF;
			break;

		case R.id.radio_departure_notification_high:
			notifiLevel = NotificationLevel.HIGH;
			break;

		default:
			notifiLevel = NotificationLevel.STANDARD;
			break;
		}
		return notifiLevel;
	}

	/**
	 * 逆走　設定
	 * 
	 * @param notifiLevel
	 *            報知レベル
	 */
	private void setCheckedNotifiNoEntry(NoEntryNotifiLevel notifiLevel) {
		Switch swNoEntry = (Switch) viewNotifi
				.findChildViewById(R.id.sw_no_entry_notification);

		// OFF unchecks the switch; ON and any other level check it.
		switch (notifiLevel) {
		case OFF:
			swNoEntry.setChecked(false);
			break;

		case ON:
		default:
			swNoEntry.setChecked(true);
			break;
		}
	}

	/**
	 * 逆走　取得状態取得
	 * 
	 * @return 逆走状態
	 */
	private NoEntryNotifiLevel getCheckedNotifiNoEntry() {
		Switch swNoEntry = (Switch) viewNotifi
				.findChildViewById(R.id.sw_no_entry_notification);
		return (swNoEntry.isChecked()) ? NoEntryNotifiLevel.ON : NoEntryNotifiLevel.OFF;
	}

	/*-------------------------------------------------------------
	 * 白線設定
	 -------------------------------------------------------------*/

	/**
	 * 白線設定　設定
	 * 
	 * @param valWhiteLine
	 */
	private void displayWhiteLine(SettingValueWhiteLine valWhiteLine) {
		final TextView txtWhiteLine = (TextView) viewWhiteLine
				.findChildViewById(R.id.lbl_wl_whiteline_value);
		SeekBar bar = (SeekBar) viewWhiteLine
				.findChildViewById(R.id.seek_wl_whiteline);
		// Internal values are tenths, so the range -30 to 30 is labelled -3.0 to 3.0.
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// シークバーの位置から値を取得
				float newProgress = RANGE_WHITE_LINE.getValue(seekBar);
				txtWhiteLine.setText(String.format("%1$.1f",
						newProgress / 10));

			}

		});

		// 未対応の場合、シークバーを0位置にして無効にする。
		if (valWhiteLine.getWhiteLine() != null) {
			// The stored value is a float held in bytes. CommonUtils.bytes2float turns it into the
			// number that setCheckedWhiteLine scales by 10.
			setCheckedWhiteLine(CommonUtils.bytes2float(valWhiteLine
					.getWhiteLine()));
		} else {
			// With no stored value the thumb goes to internal 0, the middle of -30 to 30. The
			// disabled bar later tells createSettingValueWhiteLine to leave the value unset.
			int progress = RANGE_WHITE_LINE.getProgress(bar, 0.0f);
			bar.setProgress(progress);
			bar.setEnabled(false);
		}

	}

	/**
	 * 白線設定　設定
	 * 
	 * @param whiteLine
	 *            白線
	 */
	private void setCheckedWhiteLine(float whiteLine) {
		SeekBar bar = (SeekBar) viewWhiteLine
				.findChildViewById(R.id.seek_wl_whiteline);
		// Example: 1.5 becomes 15 and the percent is (15 + 30) / 60 = 0.75, so a bar max of 60
		// gives progress 45; reading back gives 15, labelled 1.5.
		int progress = RANGE_WHITE_LINE.getProgress(bar, whiteLine * 10);
		bar.setProgress(progress);

		TextView txtWhiteline = (TextView) viewWhiteLine
				.findChildViewById(R.id.lbl_wl_whiteline_value);
		float wk = RANGE_WHITE_LINE.getValue(bar);
		txtWhiteline.setText(String.format("%1$.1f", wk / 10));
	}

	/**
	 * 白線設定　取得状態設定
	 * 
	 * @return 白線
	 */
	private float getCheckedWhiteLine() {
		SeekBar bar = (SeekBar) viewWhiteLine
				.findChildViewById(R.id.seek_wl_whiteline);
		// The cast to float comes before the division, so 15 becomes 1.5, not 1.
		return (float) RANGE_WHITE_LINE.getValue(bar) / 10;
	}

	/*-------------------------------------------------------------
	 * 報知開始エリア
	 -------------------------------------------------------------*/

	/**
	 * 報知開始エリア／調整　設定
	 * 
	 * @param valNotifi
	 *            報知設定
	 */
	private void displayNotificationSpeed(SettingValueNotification valNotifi) {
		final TextView txtNotificationSpeed = (TextView) viewNotifi
				.findChildViewById(R.id.lbl_notification_speed_value);
		SeekBar bar = (SeekBar) viewNotifi
				.findChildViewById(R.id.seek_notification_speed);
		// The listener snaps speeds to 50, 60 or 80: 51 to 55 become 50, 56 to 70 except 60 become
		// 60, and 71 to 79 become 80. 50, 60 and 80 are kept, as is any value outside the listed
		// cases.
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// シークバーの位置から値を取得
				int wkProgress = RANGE_NOTIFICATION_SPEED.getValue(seekBar);

				switch (wkProgress) {
				case 71:
				case 72:
				case 73:
				case 74:
				case 75:
				case 76:
				case 77:
				case 78:
				case 79:
					wkProgress = 80;
					break;
				
				case 56:
				case 57:
				case 58:
				case 59:
				case 61:
				case 62:
				case 63:
				case 64:
				case 65:
				case 66:
				case 67:
				case 68:
				case 69:	
				case 70:				
					wkProgress = 60;
					break;
			
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:	
					wkProgress = 50;
					break;
			
				default:
					break;

				}
				
				// 指定した値からプログレスの位置と進み具合を取得
				int newProgress = RANGE_NOTIFICATION_SPEED.getProgress(seekBar, wkProgress);

				// txtNotificationSpeed とseekBar位置を更新
				seekBar.setProgress(newProgress);
				txtNotificationSpeed.setText(String.format("%d", wkProgress));
			}

		});
		// A stored speed of 0 marks the setting as unsupported, and the current thumb position is
		// applied again. displyaNotification has already set the bar for 0, which has a negative
		// percent and is clamped to progress 0, so a 0 ends up as 50.
		if (valNotifi.getFSpeed() != 0) {
			setCheckedNotificationSpeed(valNotifi.getFSpeed());
		} else {
			// 未対応の場合
			int progress = RANGE_NOTIFICATION_SPEED.getValue(bar);
			setCheckedNotificationSpeed(progress);
		}
	}

	/**
	 * 報知開始エリア／調整　設定
	 * 
	 * @param speed
	 *            開始スピード
	 */
	private void setCheckedNotificationSpeed(float speed) {
		SeekBar bar = (SeekBar) viewNotifi
				.findChildViewById(R.id.seek_notification_speed);
		// Places the float speed on the 50-to-80 range; for example, 60 gives percent 1/3 and,
		// with a bar max of 30, progress 10.
		int progress = RANGE_NOTIFICATION_SPEED.getProgress(bar, speed);
		bar.setProgress(progress);

		TextView txtNotificationSpeed = (TextView) viewNotifi
				.findChildViewById(R.id.lbl_notification_speed_value);
		int wkNotificationSpeed = RANGE_NOTIFICATION_SPEED.getValue(bar);
		txtNotificationSpeed.setText(String.format("%d", wkNotificationSpeed));
	}

	/**
	 * 報知開始エリア／調整　取得
	 * 
	 * @return 設定値
	 */
	private float getCheckedNotificationSpeed() {
		SeekBar bar = (SeekBar) viewNotifi
				.findChildViewById(R.id.seek_notification_speed);
		// createSettingValueNotification casts this back to int. The value came from an int, so
		// nothing is lost.
		return (float) RANGE_NOTIFICATION_SPEED.getValue(bar);
	}

	/*-------------------------------------------------------------
	 * 設定情報更新
	 -------------------------------------------------------------*/

	/**
	 * インジケータ位置調整
	 */
	private void setIndicatorLayoutRight() {

		// 画面サイズを取得する
		Point winSize = getDisplaySize();

		// インジケータを画面右端に配置する
		int left = winSize.x - 90;
		// Example: on a display 720 pixels wide the indicator spans x = 630 to 710.
		int right = winSize.x - 10;

		// setIndicatorBoundsRelative exists from API 18 and places the indicator by start and end;
		// older versions use the absolute left and right form.
		if (android.os.Build.VERSION.SDK_INT < 18) {
			viewVideoQty.setIndicatorBounds(left, right);
			viewBuzzVol.setIndicatorBounds(left, right);
			viewTimer.setIndicatorBounds(left, right);
			viewSensorSense.setIndicatorBounds(left, right);
			viewParkObs.setIndicatorBounds(left, right);
			viewNotifi.setIndicatorBounds(left, right);
			viewWhiteLine.setIndicatorBounds(left, right);
		} else {
			viewVideoQty.setIndicatorBoundsRelative(left, right);
			viewBuzzVol.setIndicatorBoundsRelative(left, right);
			viewTimer.setIndicatorBoundsRelative(left, right);
			viewSensorSense.setIndicatorBoundsRelative(left, right);
			viewParkObs.setIndicatorBoundsRelative(left, right);
			viewNotifi.setIndicatorBoundsRelative(left, right);
			viewWhiteLine.setIndicatorBoundsRelative(left, right);
		}
	}

	@Override
	public int getFragmentId() {
		// This layout id is also passed to moveActivity when the password and family-notice
		// screens are opened.
		return R.layout.fragment_dcv008;
	}

	@Override
	public void onDestroy() {
		// 接続管理クラスにレスナー削除
		ConnectDRControl.getInstance().removeControlListener(this);

		viewVideoQty = null;
		viewBuzzVol = null;
		viewSensorSense = null;
		viewParkObs = null;

		activity = null;

		// Pending posts, such as the display runnable from getSettingFile, are removed before the
		// handler is dropped, so they cannot run against released views.
		mainLopper.removeCallbacksAndMessages(null);
		mainLopper = null;

		valuePassword = null;

		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Each resume adds back the listener that onPause removed.
		super.onResume();
		// 接続管理クラスにレスナー登録
		ConnectDRControl.getInstance().addControlListener(this);

		// 変更画面からの結果を受け取る
		final Dcv007ExtraValue value = getResultData(
				"EXTRA_VALUE_Dcv007Fragment", Dcv007ExtraValue.class);
		// The result arrives after onStart, before onResume; it is read once.
		removeResultData();

		// Only a PASSWORD result triggers an immediate save. The new password and every section's
		// current on-screen values are written and uploaded through settingInfo.
		if (value != null) {
			saveExtraValue(value);

			if (value.getType() == SettingType.PASSWORD) {
				settingInfo();
			}
		}
	}

	@Override
	public void onPause() {

		// 接続管理クラスにレスナー削除
		ConnectDRControl.getInstance().removeControlListener(this);

		super.onPause();
	}

	/**
	 * 設定エリア　完了
	 */
	public final void onClickMenuDone() {
		// Asks for confirmation first; only OK starts settingInfo. Because setCancelable is false,
		// the dialog cannot be dismissed with the back key or by touching outside it.
		AlertDialog.Builder builder = DisplayUtils
				.buildAlertDialog(getActivity());
		builder.setMessage(R.string.dcv008_msg_confirm_save);

		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						settingInfo();
					}
				});

		builder.setNegativeButton(R.string.str_cancel, null);

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 設定情報更新
	 */
	private void settingInfo() {

		// Progressダイアログを表示する
		activity.updateDialog(DialogType.PROC_SAVEING, true);

		// The saving dialog stays up through the whole upload chain until onResponse shows the
		// result dialog.
		createFileGroupDat();
	}

	/**
	 * グループDat作成
	 */
	private void createFileGroupDat() {

		// Every bean is rebuilt from the current views, including hidden sections. This local
		// valFileInfo shadows the field and carries the field's file-info bytes.
		final SettingValueFileInfo valFileInfo = createSettingValueFileInfo();
		final SettingValueVideoQty valVideoQty = createSettingValueVideoQty();
		final SettingValueBuzzVol valBuzzVol = createSettingValueBuzzVol();
		final SettingValueTimer valTimer = createSettingValueTimer();
		final SettingValueSensor valSensor = createSettingValueSensor();
		final SettingValueParkObs valParkObs = createSettingValueParkObs();
		final SettingValueNotification valNotifi = createSettingValueNotification();
		final SettingValueWhiteLine valWhiteLine = createSettingValueWhiteLine();

		// Without a password from the change screen, the current stored password is sent and later
		// persisted.
		if (valuePassword == null) {
			valuePassword = getCurrentSettingPassword();
		}

		// Group order in the list: file info, video quality, buzzer, timer (separate units only),
		// sensor, parking (separate units only), notification, white line, password.
		List<GroupDat> groupDatList = new ArrayList<GroupDat>();

		// ファイル情報
		GroupDatUtils.addList(groupDatList, valFileInfo);

		// 録画画質設定
		GroupDatUtils.addList(groupDatList, valVideoQty);

		// ブザー音量設定
		GroupDatUtils.addList(groupDatList, valBuzzVol);

		// タイマ設定

		// 分割型のみ

		if (Arrays.equals(valFileInfo.getFileInfo(),
				TARGET_FILE_INFO_SEPARATE.getByteParam(2))) {
			GroupDatUtils.addList(groupDatList, valTimer);
		}

		// センサ感度設定
		GroupDatUtils.addList(groupDatList, valSensor, valFileInfo.getFileInfo());

		// 駐車監視設定

		// 分割型のみ
		if (Arrays.equals(valFileInfo.getFileInfo(),
				TARGET_FILE_INFO_SEPARATE.getByteParam(2))) {
			GroupDatUtils.addList(groupDatList, valParkObs);
		}

		// 報知設定画面
		GroupDatUtils.addList(groupDatList, valNotifi);

		// 白線設定画面
		GroupDatUtils.addList(groupDatList, valWhiteLine);

		// パスワード
		GroupDatUtils.addList(groupDatList, valuePassword);

		// DAT作成
		GroupDatUtils.outputDats(groupDatList,
				((AbstractActivity) getActivity()).getAppRootPath());

		// DAT送信
		sendRequestGroupDat();
	}

	private void sendRequestGroupDat() {

		// Clears the four flags so a new chain, or a full retry after a failed response, starts
		// again from GROUP_DL.
		isSendGroup = false;
		isSendCargroup = false;
		isSendCarnum = false;
		isSendUpdtMng = false;
		sendRequestDat(FileTypeSendData.GROUP_DL);
	}

	private void sendRequestDat(final FileTypeSendData type) {
		// [再試行]押下時の処理を設定
		DRCommunicationErrorHandlerUtils.CallbackHandler retry = new DRCommunicationErrorHandlerUtils.CallbackHandler() {

			// Retry sends again only the type whose request was not accepted; flags that are
			// already set stay set.
			@Override
			public void onContinue() {
				// プログレスダイアログクローズ
				activity.updateDialog(DialogType.DISMISS_PROC, true);
				// 再送信
				sendRequestDat(type);
			}

		};

		// [中止]押下時の処理を設定
		DRCommunicationErrorHandlerUtils.CallbackHandler finish = new DRCommunicationErrorHandlerUtils.CallbackHandler() {

			// Abort ends the whole application through the error helper, not just this screen.
			@Override
			public void onContinue() {
				// プログレスダイアログクローズ
				activity.updateDialog(DialogType.DISMISS_PROC, true);
				// アプリ終了
				DRCommunicationErrorHandlerUtils.finishApplication(activity);
			}
		};

		ConnectDRControl ctrl = ConnectDRControl.getInstance();
		File file = new File(activity.getAppRootPath());

		// 送信
		ReturnStatus status = ctrl.requestUploadSettingInfo(type, file);

		// エラーチェック
		if (status != ReturnStatus.OK) {
			// 送信エラ－
			activity.updateAlertDialog(null,
					activity.getString(R.string.dcv008_msg_fail_send_groupdat),
					retry, finish, true);
		} else {
			// A flag is set when ConnectDRControl accepts the request, and the success response
			// then sends the next unsent type. Trace: GROUP_DL accepted, success sends CARNUM_DL,
			// success sends CARGROUP_DL, success sends UPDT_MNG, and that success finds all four
			// flags true and completes.
			switch (type) {
			case GROUP_DL:
				isSendGroup = true;
				break;

			case CARNUM_DL:
				isSendCarnum = true;
				break;

			case CARGROUP_DL:
				isSendCargroup = true;
				break;

			case UPDT_MNG:
				isSendUpdtMng = true;
				break;
			}
		}
	}

	private SettingValueFileInfo createSettingValueFileInfo() {
		// ファイル情報
		SettingValueFileInfo values = new SettingValueFileInfo();
		// Reuses the displayed file's file-info bytes; valFileInfo must already be set, which
		// happens only after a valid file has been shown.
		values.setFileInfo(valFileInfo.getFileInfo());
		return values;
	}

	/**
	 * 録画画質設定　データ作成
	 * 
	 * @return SettingValueVideoQty
	 */
	private SettingValueVideoQty createSettingValueVideoQty() {
		SettingValueVideoQty values = new SettingValueVideoQty();
		values.setQuality(getCheckedVideoQuality());
		return values;
	}

	/**
	 * ブザー設定　データ作成
	 * 
	 * @return SettingValueBuzzVol
	 */
	private SettingValueBuzzVol createSettingValueBuzzVol() {
		SettingValueBuzzVol values = new SettingValueBuzzVol();
		values.setAction(getCheckedSoundNotification());
		values.setOperation(getCheckedSoundSystem());
		values.setError(getCheckedSoundError());
		values.setGuidance(getCheckedSoundGuideance());
		return values;
	}

	/**
	 * タイマー設定　データ作成
	 * 
	 * @return SettingValueTimer
	 */
	private SettingValueTimer createSettingValueTimer() {
		// Built on every save, but added to the DAT list only for separate units.
		SettingValueTimer values = new SettingValueTimer();
		// 電源オフ設定
		values.setPowerOff(getCheckedTimerPowerOff());
		return values;
	}

	/**
	 * センサ設定 データ作成
	 * 
	 * @return SettingValueSensor
	 */
	private SettingValueSensor createSettingValueSensor() {
		SettingValueSensor values = new SettingValueSensor();
		// 全体
		values.setMaster(getCheckedSensorMaster());
		// 水平軸
		values.setHorizontalAxis(getCheckedSensorHorizontalAxis());
		// 進行方向
		values.setDirection(getCheckedSensorDirection());
		// 誘導
		values.setGuideance(getCheckedSensorGuideance());
		return values;
	}

	/**
	 * 駐車監視設定　データ作成
	 * 
	 * @return SettingValueParkObs
	 */
	private SettingValueParkObs createSettingValueParkObs() {
		// Like the timer bean, built on every save but sent only for separate units.
		SettingValueParkObs values = new SettingValueParkObs();
		// 駐車録画
		values.setParkRec(getCheckedParkRecording());
		// 感度
		values.setParkGDetectLevel(getCheckedParkSensitivity());
		return values;
	}

	/**
	 * 報知設定　データ作成
	 * 
	 * @return SettingValueNotification
	 */
	private SettingValueNotification createSettingValueNotification() {
		// FSpeed is stored as an int; the slider value is already whole, so the cast drops
		// nothing.
		SettingValueNotification values = new SettingValueNotification();
		// ぐらつき
		values.setWobble(getCheckedNotifiWobble());
		// 右左折時はみ出し
		values.setProtrude(getCheckedNotifiProtrude());
		// 車間距離
		values.setDistance(getCheckedNotifiDistance());
		// 車線逸脱
		values.setDeparture(getCheckedNotifiDeparture());
		// 逆走
		values.setNoEntry(getCheckedNotifiNoEntry());
		// 報知開始エリア
		values.setFSpeed((int) getCheckedNotificationSpeed());
		return values;
	}

	/**
	 * 白線設定　データ作成
	 * 
	 * @return SettingValueWhiteLine
	 */
	private SettingValueWhiteLine createSettingValueWhiteLine() {

		SettingValueWhiteLine values = new SettingValueWhiteLine();
		SeekBar bar = (SeekBar) viewWhiteLine
				.findChildViewById(R.id.seek_wl_whiteline);
		// 未対応の場合、シークバーはdisabledになっているので値を設定しない。

		if (bar.isEnabled()) {
			// 白線設定
			float wl = getCheckedWhiteLine();
			// A disabled bar means the file had no white-line value, so the bean is left unset
			// instead of taking the thumb position; float2bytes reverses the bytes2float used when
			// displaying.
			values.setWhiteLine(CommonUtils.float2bytes(wl));
		}

		return values;
	}

	/**
	 * 初期値に戻すボタン押下
	 */
	private void onClickReset() {
		// On OK the defaults come from a bundled asset, not from the views. The visible values do
		// not change, but the defaults plus the stored password are written and uploaded through
		// the same chain as a normal save.
		AlertDialog.Builder builder = DisplayUtils
				.buildAlertDialog(getActivity());
		builder.setMessage(R.string.dcv008_msg_confirm_return_default);

		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.updateDialog(DialogType.PROC_SAVEING, true);

							// The asset depends on the unit kind: all-in-one units get the second
							// file, all others the first.
							String path = "default/SETINF0705.DAT";
							if (Arrays.equals(valFileInfo.getFileInfo(),
									TARGET_FILE_INFO_ALLINONE.getByteParam(2))) {

								path = "default/SETINF0716.DAT";

							}

							// The asset stream is parsed the same way as a received file and
							// converted straight into GroupDat entries.
							SetinfDat dat = SetinfDatUtils.load(activity
									.getResources().getAssets().open(path));
							List<GroupDat> list = GroupDatUtils.convert(dat);
							
							//パスワードを付け足す
							valuePassword = getCurrentSettingPassword();
							// The password is re-read from the stored setting just before it is
							// added, replacing any pending change, so a reset carries the current
							// password.
							GroupDatUtils.addList(list, valuePassword);

							// DAT作成
							GroupDatUtils.outputDats(list, activity.getAppRootPath());

							// DAT送信
							sendRequestGroupDat();

						} catch (IOException ex) {
							// An unreadable asset is only logged, and no upload starts.
							Log.e(getClass().getSimpleName(), ex.getMessage());
						}
					}
				});

		builder.setNegativeButton(R.string.str_cancel, null);

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 現在のパスワードを取得する。
	 * 
	 * @return パスワード文字列
	 */
	private String getCurrentSettingPassword() {
		// Reads the password from the app settings row returned by AppSettingDao.select().
		AppSettingDao dao = new AppSettingDao(activity);
		return dao.select().getPassword();
	}

	/**
	 * パスワード変更ボタンを押下する
	 */
	private void onClickPassWord() {
		// Opens the password-change screen; onResume reads its result under the key for
		// Dcv007Fragment.
		activity.moveActivity(Dcv007Activity.class, null, getFragmentId());
	}

	/**
	 * ファミリー通知設定ボタンを押下する
	 */
	private void onClickFamilyNotice() {

		// Opens the family-notice screen; nothing from it is read back in this fragment.
		activity.moveActivity(Dcv016Activity.class, null, getFragmentId());
	}

	@Override
	public void onResponseConnect(ReturnConnectStatus status,
			ConnectStatus connectStatus) {

		// A successful reconnect reloads the setting file; requestSettingFile itself checks for
		// maintenance mode.
		if (status == ReturnConnectStatus.OK) {
			// 設定情報明細取得
			requestSettingFile();
		}
	}

	@Override
	public void onResponse(RequestType type, boolean succsess, String desc,
			final Object data) {
		LogUtil.getInstance().writeLog("START:");

		// DRからの応答を処理
		if (type == RequestType.GET_SETTING_INFO) {

			if (succsess) {
				// On success, data is a SETTING_FILE_DATA whose strFilePath names the saved file.
				// It is wrapped in a SettingFileInfo with receive result 0 for
				// SetinfDatUtils.load.
				SETTING_FILE_DATA info = (SETTING_FILE_DATA) data;
				SettingFileInfo settingFile = new SettingFileInfo();
				settingFile.setRecieveResult(0);
				settingFile.setSaveFileFullPath(info.strFilePath);

				getSettingFile(settingFile);
			} else {
				// 設定情報取得失敗

				// [再試行]押下時の処理を設定
				DRCommunicationErrorHandlerUtils.CallbackHandler retry = new DRCommunicationErrorHandlerUtils.CallbackHandler() {

					@Override
					public void onContinue() {
						// プログレスダイアログクローズ
						activity.updateDialog(DialogType.DISMISS_PROC, true);
						// 再取得
						requestSettingFile();
					}

				};

				// [中止]押下時の処理を設定
				DRCommunicationErrorHandlerUtils.CallbackHandler finish = new DRCommunicationErrorHandlerUtils.CallbackHandler() {

					@Override
					public void onContinue() {
						// プログレスダイアログクローズ
						activity.updateDialog(DialogType.DISMISS_PROC, true);
						// 画面終了
						activity.finish();
					}
				};

				// Unlike the immediate failure in requestSettingFile, this alert carries the
				// connection-error title.
				String title = activity
						.getString(R.string.str_ng_title_connect_error);
				String message = activity
						.getString(R.string.dcv008_msg_fail_setting_info);

				activity.updateAlertDialog(title, message, retry, finish, true);

			}
		} else if (type == RequestType.UPLODA_SETTING_INFO) {

			if (succsess) {
				// 未送信のDATを順に送信する
				if (!isSendGroup) {
					// Each success response sends the first type whose flag is still false; the
					// trace is in sendRequestDat.
					sendRequestDat(FileTypeSendData.GROUP_DL);
				} else if (!isSendCarnum) {
					sendRequestDat(FileTypeSendData.CARNUM_DL);
				} else if (!isSendCargroup) {
					sendRequestDat(FileTypeSendData.CARGROUP_DL);
				} else if (!isSendUpdtMng) {
					sendRequestDat(FileTypeSendData.UPDT_MNG);
				} else {
					// Reached on the success response for UPDT_MNG. The password is persisted now,
					// and settingFinish persists it again after the user confirms.
					isDoneSetting = true;

					saveNewPassword();

					DRCommunicationErrorHandlerUtils.CallbackHandler done = new DRCommunicationErrorHandlerUtils.CallbackHandler() {

						@Override
						public void onContinue() {

							// プログレスダイアログクローズ
							activity.updateDialog(DialogType.DISMISS_PROC, true);
							// 設定完了
							settingFinish();
						}
					};

					String message = getString(R.string.dcv008_msg_save_success);

					activity.updateAlertDialog(null, message, done, true);
				}
			} else {
				// [再試行]押下時の処理を設定
				DRCommunicationErrorHandlerUtils.CallbackHandler retry = new DRCommunicationErrorHandlerUtils.CallbackHandler() {

					// Retry resends the DATs already written and restarts the chain at
					// GROUP_DL, so types already sent are sent again.
					@Override
					public void onContinue() {
						// プログレスダイアログクローズ
						activity.updateDialog(DialogType.DISMISS_PROC, true);
						// 再試行
						sendRequestGroupDat();
					}
				};

				// [中止]押下時の処理を設定
				DRCommunicationErrorHandlerUtils.CallbackHandler finish = new DRCommunicationErrorHandlerUtils.CallbackHandler() {

					@Override
					public void onContinue() {
						// プログレスダイアログクローズ
						activity.updateDialog(DialogType.DISMISS_PROC, true);
						// アプリ終了
						DRCommunicationErrorHandlerUtils.finishApplication(activity);
					}
				};

				// A failed upload response offers a retry of the whole chain or an exit from the
				// application.
				String message = activity
						.getString(R.string.dcv008_msg_fail_send_groupdat);

				// メッセージダイアログ表示
				activity.updateAlertDialog(null, message, retry, finish, true);

			}
		}
		LogUtil.getInstance().writeLog("END:");
	}

	/**
	 * 設定情報登録完了後
	 */
	private void settingFinish() {
		// パスワードを保存しておく。
		saveNewPassword();

		//メニュー画面再起動
		Globals globals = ((Globals) activity.getApplication());
		// The RESTART state is set in Globals before this screen closes.
		globals.setStat(Globals.AppStat.RESTART);
		
		// 画面終了
		activity.finish();
	}

	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		// 押下しても何もしない
		return false;
	}

	/**
	 * Event notifications are ignored by this screen.
	 */
	@Override
	public void onRecieveEventNotice(Object data) {
	}

	/**
	 * Live images are ignored by this screen.
	 */
	@Override
	public void onRecieveLiveImage(boolean isFile, String filename, byte[] data) {
	}

	/**
	 * シークバーを表示値、内部値に区別して取り扱う
	 *
	 */
	private class ValueRange {

		/**
		 * minValue is the value at progress 0 and maxValue the value at the bar's max. min may be
		 * larger than max, which reverses the slider, as in the master, guidance and parking
		 * ranges.
		 */
		private int minValue;
		private int maxValue;

		public ValueRange(int min, int max) {
			super();
			minValue = min;
			maxValue = max;
		}

		/**
		 * シークバーの位置から現在値を求める
		 *
		 * @param seekbar
		 *            現在の値を取得するSeekBar
		 * @return 現在値
		 */
		public int getValue(SeekBar seekbar) {
			// Example: on the range 70 to 30, progress 10 of max 40 gives step 0.25 and (30 - 70)
			// * 0.25 + 70 = 60. The int cast truncates toward zero.
			double step = (double) seekbar.getProgress() / (double) seekbar.getMax();
			return (int) ((maxValue - minValue) * step + minValue);
		}

		/**
		 * 目標の値を表示するための準備
		 *
		 * @param seekbar
		 *            現在値を設定するSeekBar
		 * @param value
		 *            目標の値
		 * @return Seekbarのどの位置か
		 */
		public int getProgress(SeekBar seekbar, float value) {
			// value is a float, so the division is floating point; minValue must differ from
			// maxValue, as it does in every range above.
			float percent = (value - minValue) / (maxValue - minValue);

			// The rounded position is clamped to 0 through max, so an out-of-range value lands on
			// the nearer end; for example, speed 0 on 50 to 80 gives a negative percent and
			// progress 0.
			return Math.min(Math.max(Math.round(seekbar.getMax() * percent), 0), seekbar.getMax());
		}
	}
}
