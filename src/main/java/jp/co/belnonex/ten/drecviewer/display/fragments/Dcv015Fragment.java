/*
 * Shows one day's driving-diagnosis report (a face icon chosen by total score, the formatted date,
 * a five-axis radar chart, the score text and a comment) and lets the user step to the previous or
 * next day that has a report. The same screen can save or share a screenshot of itself. initialize
 * binds the views once and calls refreshView. The two buttons replace the shared exValue with a
 * report found by getPrevReport or getNextReport, which read the sorted XML files in the app files
 * directory, and pass it back through setResultData. Both screenshot entry points capture
 * layoutTop into a JPEG in the app files directory, then either copy it to external storage with a
 * completion dialog or turn it into a content Uri for an app picked from a filtered chooser. On
 * Android 9 and lower the image is copied and inserted into MediaStore directly; later versions
 * use saveToContentResolver.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.utils.BitmapUtils;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import jp.co.belnonex.ten.drecviewer.common.wifi.utils.CardFileIoUtils;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv014ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.DrivingReportUtils;
import jp.co.belnonex.ten.drecviewer.display.view.custom.FtenCustomRadarChartView;
import jp.co.belnonex.ten.drecviewer.display.view.custom.ShareAppAdapter;
import jp.co.belnonex.ten.drecviewer.display.view.custom.ShareAppView;

/**
 * <br>[機能説明] Android画面（DCV015 運転診断確認）
 */
public final class Dcv015Fragment extends AbstractFragment implements View.OnClickListener {

    /** アプリポインタ */
    private AbstractActivity activity = null;
    /** 画面間データ */
    private Dcv014ExtraValue exValue = null;

    // リソース
    private String msgReportNone;

    /**
     * Root layout of the screen; openDialogShereOptions and shereOptions capture it pixel by pixel
     * as the image to save or share.
     */
    private DrawerLayout layoutTop;
    /** ボタン 前日へ */
    private ImageButton btnPrevReport;
    /** ボタン 翌日へ */
    private ImageButton btnNextReport;
    /** 画像：スコアマーク */
    private ImageView imgMark;
    /** テキスト：診断年月日 */
    private TextView txtDate;
    /** 診断点グラフ */
    private FtenCustomRadarChartView chart;
    /** テキスト：点数 */
    private TextView txtScore;
    /** コメント部分 */
    private TextView txtComment;
    /** メインLooper */
    private Handler mainLopper = null;

    /**
     * Divisor that turns milliseconds into seconds for the MediaStore DATE_ADDED column; e.g.
     * 5,500 ms / 1000 gives 5, because integer division drops the remainder.
     */
    private static final long MILLIS = 1000l;

    /**
     * <br>[機能説明] 初期化
     * <br>[備考] なし
     */
    @Override
    protected void initialize() {
        // The Handler is created once and reused across calls; onDestroy clears it so that late
        // media-scan callbacks in saveExternalStorage stop posting dialogs.
        if (mainLopper == null) {
            mainLopper = new Handler(Looper.getMainLooper());
        }

        // Views and listeners are bound only on the first call, while activity is still null;
        // later calls go straight to refreshView.
        if (activity == null) {
            activity = (AbstractActivity) getActivity();

            Dcv014ExtraValue extraData = getExtraValue("EXTRA_VALUE_Dcv014Fragment", Dcv014ExtraValue.class);
            if (extraData != null) {
                exValue = extraData;
            } else {
                // Without the report passed from the previous screen the activity is finished, but
                // execution still continues below; refreshView then returns early because exValue
                // stays null.
                Log.w(getClass().getSimpleName(), "画面間データnull");
                finish();
            }

            Resources res = activity.getResources();
            msgReportNone = res.getString(R.string.dcv015_msg_report_none);

            layoutTop = activity.findViewById(R.id.layout_top);

            btnPrevReport = activity.findViewById(R.id.btn_prev_report);
            btnNextReport = activity.findViewById(R.id.btn_next_report);

            imgMark = activity.findViewById(R.id.img_mark);

            txtDate = activity.findViewById(R.id.txt_date);

            chart = activity.findViewById(R.id.img_chart);

            txtScore = activity.findViewById(R.id.txt_score);

            txtComment = activity.findViewById(R.id.txt_comment);
            // ScrollingMovementMethod lets a long comment scroll inside its text view.
            txtComment.setMovementMethod(new ScrollingMovementMethod());

            btnPrevReport.setOnClickListener(this);
            btnNextReport.setOnClickListener(this);
        }

        // Runs on every initialize call, so the display always reflects the current exValue.
        refreshView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mainLopper = null;
        super.onDestroy();
    }

    /**
     * <br>[機能説明] 自画面終了処理
     * <br>[備考] なし
     */
    private void finish() {
        // Hands back the report shown now as the result, so the caller receives the day the user
        // navigated to, not the one the screen opened with.
        setResultData(exValue);
        activity.finish();
    }

    /*
     *  (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Both buttons follow the same pattern: look up the neighbouring report from the current
        // date and, only if one exists, make it the current report, publish it as the result and
        // redraw. A null lookup leaves the screen unchanged; refreshView disables a button whose
        // lookup finds nothing.
        Dcv014ExtraValue report = new Dcv014ExtraValue();

        switch (view.getId()) {
        case R.id.btn_prev_report:
            report = getPrevReport(exValue.getStrDate());
            if (null != report) {
                exValue = report;
                setResultData(report);
                refreshView();
            }
            break;

        case R.id.btn_next_report:
            report = getNextReport(exValue.getStrDate());
            if (null != report) {
                exValue = report;
                setResultData(report);
                refreshView();
            }
            break;

        default:
        }
    }

    /**
     * 共有ダイアログを表示する
     */
    public void openDialogShereOptions() {
        // The capture arrives through a callback; the failure path uses runOnUiThread so that the
        // dialog is built on the UI thread whichever thread the callback runs on.
        BitmapUtils.pixelCopyView(getActivity().getWindow(), layoutTop, new BitmapUtils.PixelCopyListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                String path;
                try {
                    // The temporary JPEG has a fixed name in the app files directory, so each
                    // capture overwrites the previous one; the user-visible name comes from
                    // getOutJpgFileName.
                    String filename = DrivingReportUtils.PTN_DR_FILE_NAME_START_WITH + "_snupshot.jpg";
                    path = new File(activity.getFilesDir().getPath(), filename).getPath();
                    path = BitmapUtils.saveBitmapToJpeg(bitmap, path);

                    String fileName = getOutJpgFileName();

                    //保存する
                    saveExternalStorage(path, fileName);
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String title = getString(R.string.action_save);
                            DisplayUtils.buildAlertDialog(getActivity())
                            .setTitle(title)
                            .setMessage(MessageFormat.format(getString(R.string.str_failed), title))
                            .setPositiveButton(R.string.str_ok, null)
                            .show();
                        }
                    });
                } finally {
                    // The bitmap is recycled after it has been written, or after a failure, to
                    // free its pixel memory; it must not be used after this point.
                    if (null != bitmap) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    /**
     * 共有アプリ選択する
     */
    public void shereOptions() {
        // Same capture-and-save steps as openDialogShereOptions, but the saved snapshot goes to
        // openShareAppChooser, and a failure is reported with a short toast instead of a dialog.
        BitmapUtils.pixelCopyView(getActivity().getWindow(), layoutTop, new BitmapUtils.PixelCopyListener() {
            @Override
            public void onResult(Bitmap bitmap) {
                String path;
                try {
                    String filename = DrivingReportUtils.PTN_DR_FILE_NAME_START_WITH + "_snupshot.jpg";
                    path = new File(activity.getFilesDir().getPath(), filename).getPath();
                    path = BitmapUtils.saveBitmapToJpeg(bitmap, path);

                    String fileName = getOutJpgFileName();

                    //共有アプリ選択する
                    openShareAppChooser(path, fileName);
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = activity.getResources().getString(R.string.str_ng_msg_share_app_fail);
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    if (null != bitmap) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent for the snapshot and finds which activities can receive it. It
     * keeps only those whose package is listed in the photo share setting and shows them in a
     * picker dialog. The Uri is created before the query, so on Android 9 and lower the image is
     * already copied even when no app is offered. Any exception is logged and reported by toast.
     */
    private final void openShareAppChooser(String filePath, String fileName) {
        try {
            Dcv009DialogFragment.ContentType contentType = Dcv009DialogFragment.ContentType.PHOTO;
            String mimeType = getString(R.string.share_type_photo);
            final Uri uri = filePath2Uri(filePath, fileName, mimeType);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the content Uri without storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            //インテント発行可能なアプリを取得
            PackageManager manager = getActivity().getPackageManager();
            final List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);

            //取得不可なら終了
            if (list.isEmpty()) {
                // With no receiver the method returns silently, without a dialog or toast.
                return;
            }

            //共有対象アプリ一覧を取得
            List<String> shareAppList = this.getShareTargetPkgNames(contentType);

            //アプリを表示用アイテムにする
            final List<ShareAppView> shareAppViews = new ArrayList<ShareAppView>();
            String pkgName;
            ComponentName compName;
            ShareAppView view;
            for (ResolveInfo info : list) {
                // Package names are lower-cased before the lookup, so the configured list matches
                // only if its entries are lower case.
                pkgName = info.activityInfo.packageName.toLowerCase();
                if (shareAppList.contains(pkgName)) {
                    compName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    view = new ShareAppView(getActivity());
                    view.setIcon(info.loadIcon(getActivity().getPackageManager()));
                    view.setTitleText(info.loadLabel(getActivity().getPackageManager()));
                    view.setComponentName(compName);
                    shareAppViews.add(view);
                }
            }

            //共有先選択ダイアログ表示
            DisplayUtils.buildAlertDialog(getActivity())
            .setAdapter(new ShareAppAdapter(shareAppViews), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShareAppView view = shareAppViews.get(which);
                    // setComponent makes the shared intent explicit for the chosen activity; the
                    // same intent object is reused for every click.
                    intent.setComponent(view.getComponentName());
                    //アプリ遷移
                    startActivity(intent);
                }
            })
            .show();
        } catch (Exception e) {
            Log.w(getClass().getSimpleName(), e);
            Resources res = activity.getResources();
            String msg = res.getString(R.string.str_ng_msg_share_app_fail);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ファイルパス2URI
     *
     * @param filePath　ファイルパス
     * @param fileName　保存ファイル名
     * @param mimeType　mimeタイプ
     * @return
     */
    private final Uri filePath2Uri(String filePath, String fileName, String mimeType) {

        // Up to Android 9 (API 28) the image is copied to the external directory and registered by
        // a direct MediaStore insert that carries the file path in the DATA column; later versions
        // get their Uri from saveToContentResolver.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            String path = copyExternalStorage(filePath, fileName, mimeType);

            ContentValues values = new ContentValues();
            // DATE_ADDED is stored in seconds, hence the division by MILLIS.
            values.put(MediaStore.Images.Media.DATE_ADDED, DateTimeBuilder.getInstance().now().getTime() / MILLIS);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.MediaColumns.DATA, path);

            Uri uri = getActivity().getBaseContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            return uri;
        }

        return saveToContentResolver(filePath, fileName, mimeType);
    }

    /**
     * 出力イメージファイル名を取得する
     */
    private String getOutJpgFileName() {
        // The name is built from four parts: the report date in the resource pattern
        // dr_outfile_name_fmt, an underscore, the current time as yyyyMMddkkmmss, and .jpg. The
        // timestamp keeps saves of the same day made in different seconds distinct.
        Calendar calender = DrivingReportUtils.convertYmdToCalender(exValue.getStrDate());
        String fmt = getResources().getString(R.string.dr_outfile_name_fmt);
        CharSequence date = DateFormat.format(fmt, calender);
        Date now = DateTimeBuilder.getInstance().now();
        String strNow = DateFormat.format("yyyyMMddkkmmss", now).toString();
        String fileName = date.toString() + "_" + strNow + ".jpg";
        //NOTE ファイル名のみ
        File file = new File(fileName);
        String jpgFileName = file.getName();
        return jpgFileName;
    }

    /**
     * ファイルパスとファイル名を指定して、外部ストレージに保存する
     *
     * @param filePath
     * @param fileName
     * @param mimeType
     */
    private final String copyExternalStorage(String filePath, String fileName, String mimeType) {
        // Returns the path of the copy in the external directory chosen for the MIME type, or null
        // when opening, copying or closing fails; callers treat an empty or null result as
        // failure.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            try {
                File original = new File(filePath);
                fis = new FileInputStream(original);

                //ディレクトリ
                String dir = getSaveDirectoryByMimeType(mimeType);

                File out = new File(activity.getExternalDirPath(dir), fileName);
                fos = new FileOutputStream(out);

                // Copy buffer of 1 MiB (1024 × 1024 bytes), passed to CardFileIoUtils.copy.
                byte[] buff = ByteBuffer.allocate(1048576).array();
                CardFileIoUtils.copy(fis, fos, buff);
                filePath = out.getPath();
            } finally {
                // Both streams are closed in the inner finally, so they are released even when the
                // copy throws; an IOException from close is caught by the outer handler and also
                // yields null.
                if (null != fis) {
                    fis.close();
                }
                if (null != fos) {
                    fos.close();
                }
            }
            return filePath;
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        return null;
    }

    /**
     * イメージを外部ストレージに保存する
     *
     * @param filePath
     * @param fileName
     */
    private final void saveExternalStorage(String filePath, String fileName) {
        String mimeType = getString(R.string.share_type_photo);
        // A one-element array lets the Runnable below read a result that is set only after the
        // Runnable is created, since captured locals must be effectively final.
        boolean[] isSuccess = {false};
        // Builds the result dialog on the main thread. On success the message names the save
        // directory for the MIME type; otherwise it shows the generic failure text titled with the
        // save action.
        Runnable uithread = new Runnable() {
            @Override
            public void run() {
                String title = getString(R.string.action_save);
                String message = "";
                if (isSuccess[0]) {
                    String saveTo = getSaveDirectoryByMimeType(mimeType);
                    message = MessageFormat.format(getString(R.string.str_save_compleate), saveTo);
                } else {
                    message = MessageFormat.format(getString(R.string.str_failed), title);
                }
                DisplayUtils.buildAlertDialog(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.str_ok, null)
                .show();
            }
        };
        // On Android 9 and lower the image is copied to external storage and, if that produced a
        // path, a media scan is requested; the dialog is posted only when the scan completes.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            String path = copyExternalStorage(filePath, fileName, mimeType);
            isSuccess[0] = !TextUtils.isEmpty(path);
            if (isSuccess[0]) {
                MediaScannerConnection.OnScanCompletedListener l = new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        //完了リスナ
                        Handler handler = mainLopper;
                        // The Handler field is read into a local and checked because onDestroy may
                        // clear it before the scan finishes; in that case no dialog is posted.
                        if (null != handler) {
                            handler.post(uithread);
                        }
                    }
                };
                DisplayUtils.scanMediaFile(getActivity(), l, path);
            } else {
                //失敗を表示する
                mainLopper.post(uithread);
            }
        } else {
            // From Android 10 the image is written through saveToContentResolver; a non-null Uri
            // counts as success, and the dialog is posted at once without a scan.
            Uri uri = saveToContentResolver(filePath, fileName, mimeType);
            isSuccess[0] = null != uri;
            //完了ダイアログを表示する
            mainLopper.post(uithread);
        }
    }

    /**
     * 共有先候補となるパッケージ名一覧を取得する
     *
     * @param contentType 共有対象種別
     * @return 共有先パッケージ名一覧
     */
    private List<String> getShareTargetPkgNames(Dcv009DialogFragment.ContentType contentType) {

        String baseKey;
        // Maps the content type to a settings key; any value other than MAP and PHOTO, video
        // included, falls through to the video key.
        switch (contentType) {
        case MAP:
            baseKey = "share_apps_map";
            break;

        case PHOTO:
            baseKey = "share_apps_photo";
            break;

        // case Video
        default:
            baseKey = "share_apps_video";
        }

        String setKey = baseKey;
        SettingProperties settings = SettingProperties.getInstance();
        String[] _pkgNames = settings.getStringArray(setKey);
        // Arrays.asList wraps the setting array in a fixed-size list, so callers can query it with
        // contains but cannot add or remove entries.
        List<String> list = Arrays.asList(_pkgNames);
        return list;
    }

    /**
     * 画面更新処理
     * <br>
     * <br>[機能説明]画面更新処理
     * <br>[備考] なし
     */
    private void refreshView() {
        // Returns without drawing until initialize has bound the activity and a report is present.
        if (null == activity) {
            return;
        }
        if (null == exValue) {
            return;
        }

        Resources res = activity.getResources();

        // スコアの大きさによって顔マークを変える
        if (exValue.getTotalScore() >= 95) {
            imgMark.setImageResource(R.drawable.icon_face_very_good);
        } else if (exValue.getTotalScore() >= 85) {
            imgMark.setImageResource(R.drawable.icon_face_good);
        } else if (exValue.getTotalScore() >= 70) {
            imgMark.setImageResource(R.drawable.icon_face_nomal);
        } else {
            imgMark.setImageResource(R.drawable.icon_face_bad);
        }

        // 診断年月日の書式編集
        Calendar calender = DrivingReportUtils.convertYmdToCalender(exValue.getStrDate());
        CharSequence date = DateFormat.format(getResources().getText(R.string.dcv015_format_calender_monthday), calender);
        txtDate.setText(date);

        // チャート作成
        chart.clearItems();
        chart.addItem(res.getText(R.string.dcv015_lbl_chart_accel).toString(), exValue.getAccelScore());
        chart.addItem(res.getText(R.string.dcv015_lbl_chart_brake).toString(), exValue.getBrakeScore());
        chart.addItem(res.getText(R.string.dcv015_lbl_chart_stable).toString(), exValue.getStableScore());
        chart.addItem(res.getText(R.string.dcv015_lbl_chart_distance).toString(), exValue.getDistanceScore());
        chart.addItem(res.getText(R.string.dcv015_lbl_chart_handle).toString(), exValue.getHandleScore());

        String fmt = getString(R.string.dcv015_format_score);
        String str = MessageFormat.format(fmt, exValue.getTotalScore());
        // 点数
        txtScore.setText(str);

        // コメント
        txtComment.setText(exValue.getComment());

        // 過去履歴
        if (null == getPrevReport(exValue.getStrDate())) {
            // Each button is enabled only if a neighbouring report exists; this check reads the
            // XML files again on every refresh.
            btnPrevReport.setEnabled(false);
        } else {
            btnPrevReport.setEnabled(true);
        }
        if (null == getNextReport(exValue.getStrDate())) {
            btnNextReport.setEnabled(false);
        } else {
            btnNextReport.setEnabled(true);
        }
    }

    /**
     * "前日"の運転診断データをXMLデータから取得する。
     *
     * @param strDate 診断年月日
     * @return Dcv014ExtraValue 前日の運転診断データ
     */
    private Dcv014ExtraValue getPrevReport(String strDate) {
        if (null == activity) {
            return null;
        }

        Dcv014ExtraValue prevReport = null;
        Calendar calendar = DrivingReportUtils.convertYmdToCalender(strDate);
        // 運転診断データのXMLファイル名を取得する
        String currentReportXmlFile = DrivingReportUtils.getXmlFileName(calendar);
        // Collects, in ascending name order, every file up to and including the one for the
        // current date, so files sorting after it are never read.
        List<File> listXmlFiles = new ArrayList<>();

        // フォルダ配下の運転診断データを取得する(昇順)
        File[] files = DrivingReportUtils.getListFiles(activity.getAppFilesDirPath());
        // Sorting File objects orders them by path name, which the ascending walk below relies on.
        Arrays.sort(files);

        // MEMO:指定した月より以降の月のXMLファイルはすべて不要
        for (int i = 0; i < files.length; i++) {
            File xmlFile = files[i];
            listXmlFiles.add(xmlFile);

            if (currentReportXmlFile.equals(xmlFile.getName())) {
                break;
            }
        }

        // Walks the collected files from the current one backwards, and the first file that yields
        // a report ends the search. In the current file the entry before the current day's key is
        // taken; in an older file its last entry is taken, since SparseArray keeps keys ascending.
        // E.g. with days 3, 10 and 17 on day 10, indexOfKey gives 1 and the index becomes 0, so
        // day 3 is returned. On day 3 the index becomes -1 and the search moves to the previous
        // file's last day.
        for (int i = listXmlFiles.size() - 1; i >= 0; i--) {
            File f = listXmlFiles.get(i);
            SparseArray<Dcv014ExtraValue> reports = DrivingReportUtils.readXML(f);

            // 当該XMLファイルの運転診断データだけ絞り込み
            if (currentReportXmlFile.equals(f.getName())) {

                // 当該運転診断データのキーを取得し、該当キーの1つ前のデータを取得
                int index = reports.indexOfKey(calendar.get(Calendar.DAY_OF_MONTH)) - 1;

                // インデックスが0以上の場合
                if (index > -1) {
                    prevReport = reports.get(reports.keyAt(index));
                }
            } else {
                if (reports.size() > 0) {
                    prevReport = reports.get(reports.keyAt(reports.size() - 1));
                }
            }
            if (null != prevReport) {
                break; // 該当データがないファイルは次のファイルを読み込む
            }
        }

        return prevReport;
    }

    /**
     * "次日"の運転診断データをXMLデータから取得する。
     *
     * @param strDate 診断年月日
     * @return Dcv014ExtraValue 次日の運転診断データ
     */
    private Dcv014ExtraValue getNextReport(String strDate) {
        if (null == activity) {
            return null;
        }

        Dcv014ExtraValue nextReport = null;
        Calendar calendar = DrivingReportUtils.convertYmdToCalender(strDate);
        // 運転診断データのXMLファイル名を取得する
        String currentReportXmlFile = DrivingReportUtils.getXmlFileName(calendar);
        // Collects files from the newest backwards until the current one, so the list runs newest
        // first and ends with the current file; files sorting before it are never read.
        List<File> listXmlFiles = new ArrayList<>();

        // フォルダ配下の運転診断データを取得する(昇順、末尾から走査)
        File[] files = DrivingReportUtils.getListFiles(activity.getAppFilesDirPath());
        Arrays.sort(files);

        // MEMO:指定した月より以前の月のXMLファイルはすべて不要
        for (int i = files.length - 1; i >= 0; i--) {
            File xmlFile = files[i];
            listXmlFiles.add(xmlFile);

            if (currentReportXmlFile.equals(xmlFile.getName())) {
                break;
            }
        }

        // Iterating the list from its end starts at the current file, then moves to later files in
        // ascending order, stopping at the first that yields a report. In the current file the
        // entry after the current day is taken; in a later file its first entry is taken. E.g.
        // with days 3, 10 and 17 on day 17, indexOfKey gives 2 and the index becomes 3, which is
        // not below the size 3, so the next file's first day is returned.
        for (int i = listXmlFiles.size() - 1; i >= 0; i--) {
            File f = listXmlFiles.get(i);
            SparseArray<Dcv014ExtraValue> reports = DrivingReportUtils.readXML(f);

            // 当該XMLファイルの運転診断データだけ絞り込み
            if (currentReportXmlFile.equals(f.getName())) {

                // 当該運転診断データのキーを取得し、該当キーの1つ後ろのデータを取得
                int index = reports.indexOfKey(calendar.get(Calendar.DAY_OF_MONTH)) + 1;

                // インデックスがデータ件数未満の場合
                if (index < reports.size()) {
                    nextReport = reports.get(reports.keyAt(index));
                }
            } else {
                if (reports.size() > 0) {
                    nextReport = reports.get(reports.keyAt(0));
                }
            }
            if (null != nextReport) {
                break; // 該当データがないファイルは次のファイルを読み込む
            }
        }

        return nextReport;
    }

    @Override
    public int getFragmentId() {
        // Layout id for this screen; initialize finds its views through the activity.
        return R.layout.fragment_dcv015;
    }

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        // Returns false for every back key event; this fragment adds no back handling of its own.
        return false;
    }
}
