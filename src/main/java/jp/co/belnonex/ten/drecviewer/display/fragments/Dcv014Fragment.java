/*
 * Shows a month calendar built from two MonthlyCalendarView pages in a ViewFlipper, and marks each
 * day with a face icon chosen from that day's driving score. The shared calendar field holds the
 * displayed year and month. Every navigation path (flick, buttons, jump to today) first changes it
 * and then calls setCalender to repaint a page, the labels and the enabled state of the buttons.
 * startDinfToReports deletes the local dinf files, asks ConnectDRControl for the remote list and
 * downloads each file. Once every local file exists, it parses them on a worker thread and
 * redraws. initialize must run before any navigation, because init creates the flipper, pages and
 * buttons that the other methods use.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControlListener;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv015Activity;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv014ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.drecviewer.display.utils.DriveInfoUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.DriveInfoUtilsConst;
import jp.co.belnonex.ten.drecviewer.display.utils.DrivingReportUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;
import jp.co.belnonex.ten.drecviewer.display.view.calendar.DateInfo;
import jp.co.belnonex.ten.drecviewer.display.view.calendar.FixableViewFlipper;
import jp.co.belnonex.ten.drecviewer.display.view.calendar.MonthlyCalendarView;

public class Dcv014Fragment extends AbstractFragment implements View.OnClickListener, ConnectDRControlListener {
    /** FTP保存インスタンス(点数更新) */
    public static final String FTP_INSTANCE_UPDATE = "DCV014_REPORT_UPDATE";

    // 最終タッチのX座標、Y座標の保持
    private float lastTouchX;
    /**
     * Set only on ACTION_DOWN and read on ACTION_UP, so a gesture is measured from press to
     * release and the path in between is ignored.
     */
    private float lastTouchY;
    // フリッパーのアニメーション
    private Animation leftIn; 
    /**
     * Loaded once in init; showFlipperAnimation pairs each "in" with the opposite "out" so the two
     * pages slide in the same direction.
     */
    private Animation rightOut;
    private Animation rightIn; 
    private Animation leftOut;
    private Animation topIn; 
    private Animation bottomOut;
    private Animation bottomIn; 
    private Animation topOut;
    
    /** アクティビティ */
    private AbstractActivity activity = null;
    /** 親フラグメント */
    private Dcv000Fragment parent = null;
    
    
    /**
     * Holds exactly two children, monthlyViewA at index 0 and monthlyViewB at index 1; the standby
     * one is repainted before each animated flip.
     */
    private ViewFlipper viewFlipper;
    private MonthlyCalendarView monthlyViewA;
    private MonthlyCalendarView monthlyViewB;
    /**
     * The single displayed year/month, mutated in place by every navigation method and handed to
     * whichever page setCalender refreshes.
     */
    private Calendar calendar = DateTimeBuilder.getInstance().getCal();
    private ImageButton btnNextYear, btnPrevYear, btnNextMonth, btnPrevMonth;
    private Button btnNowMonth;
    /** Min and Max years in this calendar */
    private static final int CALENDAR_MIN_YEAR = 2016;
    /**
     * checkCalendarRange tests only the year against these bounds, so every month of 2016 through
     * 2099 is reachable.
     */
    private static final int CALENDAR_MAX_YEAR = 2099;

    private TextView textDinfTransfer = null;
    /**
     * True from the start of a dinf transfer until it ends, whether the list was empty, a download
     * failed, the connection failed or analysis finished; while true, startDinfToReports returns
     * at once.
     */
    private boolean isLoadingDINF = false;
    /**
     * Remote path to local destination; refilled on each run, and its values are checked for
     * existence to decide that all downloads are done.
     */
    private Map<String, File> drDinfFileList = new HashMap<String, File>();

    /**
     * フリック方向
     *
     */
    private enum Direction{
        /** 翌月 */
        ToRight,
        /** 前月 */
        ToLeft,
        /** 前年 */
        ToTop,
        /** 翌年 */
        ToBottom
    };
    
    /**
     * 初期化処理
     */
    @Override
    protected void initialize() {
        // When the previous screen passed a date, the calendar starts at that date's month instead
        // of the current one.
        Dcv014ExtraValue extra = getResultData("EXTRA_VALUE_Dcv014Fragment", Dcv014ExtraValue.class);
        if (extra != null) {
            calendar=DrivingReportUtils.convertYmdToCalender(extra.getStrDate());
        }
        removeResultData();
        // Only the first call wires the activity, parent, listener and views; later calls just
        // redraw, so init builds the flipper once per fragment instance.
        if (this.activity == null) {
            this.activity = (AbstractActivity)getActivity();
            this.parent = (Dcv000Fragment)activity.getFragment();
            textDinfTransfer = (TextView)activity.findViewById(R.id.txt_dinf_transfer);
            // ConnectDRControl
            ConnectDRControl.getInstance().addControlListener(this);
            this.parent.noticeFinishedInit(this);
            this.init();
        } else {
            this.invalidateDisp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume and removed only in onDestroy, so connection responses
        // still arrive while paused.
        ConnectDRControl.getInstance().addControlListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering comes before clearing activity; with activity null, late download,
        // analysis and redraw callbacks return early.
        ConnectDRControl.getInstance().removeControlListener(this);
        this.activity = null;
        this.textDinfTransfer = null;
        super.onDestroy();
    }

    public void invalidateDisp() {
        // Copied to a local so a concurrent onDestroy clearing the field can't leave a null
        // between the check and the use; work is posted to the UI thread because the analysis
        // thread calls this.
        AbstractActivity activity = this.activity;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MonthlyCalendarView monthlyCalendarView = getCurrentMonthlyCalendarView();
                // カレンダー設定
                if(monthlyCalendarView!=null) {
                    setCalender(monthlyCalendarView);
                }
            }
        });
    }

    /**
     * Dinf を Drivingsへの読み込み処理
     */
    public void startDinfToReports() {

        // The flag stops a second transfer from starting while one is running; it is set before
        // any file work so the transfer label shows immediately.
        if (getIsLoadingDINF()) return;
        if (this.activity == null) { return; }
        setIsLoadingDINF(true);

        ConnectDRControl control = ConnectDRControl.getInstance();
        final File saveDir = new File(activity.getAppRootPath());
        try {
            // 文字を正規表現として登録する
            Pattern p = Pattern.compile("dinf[0-9]{2}[@]?[.]dat");
            // ファイル一覧を取得
            for (File file : saveDir.listFiles()) {
                if ( p.matcher(file.getName().toLowerCase(Locale.US)).find()) {
                    // 既存のDINFファイルを削除
                    file.delete();
                }
            }
            // ダウンロードテーブルクリア
            this.drDinfFileList.clear();

            // FTP ファイルを取得
            control.getDinfFileList( FTP_INSTANCE_UPDATE, new ConnectDRControl.FtpGetFileListCallbackHandler() {

                @Override
                public void onResponse(ArrayList<String> filePaths) {
                    for ( String remoteFile : filePaths ) {
                        File localFile = new File( saveDir, new File(remoteFile).getName());
                        drDinfFileList.put(remoteFile, localFile);
                    }
                    requestDinf();
                }
            });
        } catch (Exception e) {
            LogUtil.getInstance().writeLog(e);
            setIsLoadingDINF(false);
        }
    }
    /**
     * Starts one getFile per map entry at the same time; with an empty list nothing is requested
     * and the flag is cleared here.
     */
    private void requestDinf() {

        if (this.activity == null) {
            setIsLoadingDINF(false);
            return;
        }

        if (drDinfFileList.size() == 0) {
            setIsLoadingDINF(false);
            return;
        }

        ConnectDRControl control = ConnectDRControl.getInstance();
        for ( Map.Entry<String,File> entry : drDinfFileList.entrySet() ) {
            control.getFile( FTP_INSTANCE_UPDATE, entry.getKey(), entry.getValue().getPath(), 10, new ConnectDRControl.FtpGetFileCallbackHandler() {
                /** 取得結果判定時のコールバック */
                @Override
                public void onResponse(boolean isSuccess, String remote, String local) {

                    // すべてのファイルが出力されているか確認する
                    if ( isSuccess ) {
                        // Each successful response rescans every expected local file, and analysis
                        // starts only once all of them exist.
                        boolean isFinished = true;
                        for ( File localFile : drDinfFileList.values() ) {
                            if ( localFile.exists() ) continue;
                            isFinished = false;
                            break;
                        }
                        if ( isFinished ) {
                            analysisDriveInfo();
                        }
                    } else {
                        // On failure the flag is cleared and an error alert is shown; other
                        // downloads already requested are not cancelled.
                        setIsLoadingDINF(false);
                        final AbstractActivity activity = Dcv014Fragment.this.activity;
                        if (activity == null) return;

                        // エラー
                        activity.updateDialog( AbstractActivity.DialogType.DISMISS_PROC, true );
                        // Closing the alert dismisses the progress dialog again.
                        DRCommunicationErrorHandlerUtils.CallbackHandler callback = new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                            @Override
                            public void onContinue() {
                                activity.updateDialog( AbstractActivity.DialogType.DISMISS_PROC, true );
                            }
                        };
                        String msg = activity.getString(R.string.dcv014_msg_error_driving_data);
                        activity.updateAlertDialog( null, msg, callback, true );
                    }
                }
            });
        }
    }

    private void analysisDriveInfo() {

        // Parsing runs on its own thread so file work stays off the UI thread; invalidateDisp
        // posts its redraw back to the UI thread.
        Thread thread = new Thread(new Runnable() {

            private File saveDir;

            @Override
            public void run() {
                // The activity may have been destroyed between the last download and this thread
                // starting; the flag is still cleared so later transfers are not blocked.
                if (activity == null) { setIsLoadingDINF(false); return; }

                this.saveDir = new File(activity.getAppRootPath());

                try {
                    // 各日の採点結果を解析
                    DriveInfoUtils.analysisDriveInfo( getResources(), this.saveDir.getPath(), activity.getAppFilesDirPath(),
                        new DriveInfoUtilsConst.DrivingReportXMLCallbackHandler() {
                            @Override
                            public void onUpdate(Calendar cal) {
                                // 採点結果画面更新
                                invalidateDisp();
                            }
                        });
                    // 採点結果画面更新
                    invalidateDisp();
                }
                catch (Exception e) {
                    LogUtil.getInstance().writeLog(e);
                }
                // Reached after both success and exception, so a parse error never leaves the
                // transfer label showing.
                setIsLoadingDINF(false);
            }
        });
        thread.start();
    }

    private void init() {
        // Builds the whole calendar UI: animations, the five buttons, the two-page flipper, touch
        // handling, the layout insertion, and the first paint.
        if (activity == null) return;
        // アニメーションのラインを読み込み
        this.leftIn = AnimationUtils.loadAnimation(activity, R.anim.flipper_left_in);
        this.leftOut = AnimationUtils.loadAnimation(activity, R.anim.flipper_left_out); 
        this.rightIn = AnimationUtils.loadAnimation(activity, R.anim.flipper_right_in);
        this.rightOut = AnimationUtils.loadAnimation(activity, R.anim.flipper_right_out);
        this.topIn = AnimationUtils.loadAnimation(activity, R.anim.flipper_top_in);
        this.topOut = AnimationUtils.loadAnimation(activity, R.anim.flipper_top_out); 
        this.bottomIn = AnimationUtils.loadAnimation(activity, R.anim.flipper_bottom_in);
        this.bottomOut = AnimationUtils.loadAnimation(activity, R.anim.flipper_bottom_out);
        
        // 前年
        btnPrevYear = (ImageButton) activity.findViewById(R.id.btn_prev_year);
        btnPrevYear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPrevYear();
            }
        });
        // 前月
        btnPrevMonth = (ImageButton) activity.findViewById(R.id.btn_prev_month);
        btnPrevMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPrevMonth();
            }
        });
        // 次月
        btnNextMonth = (ImageButton) activity.findViewById(R.id.btn_next_month);
        btnNextMonth.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                showNextMonth();
            }
        });
        // 次年
        btnNextYear = (ImageButton) activity.findViewById(R.id.btn_next_year);
        btnNextYear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNextYear();
            }
        });
        // 当月へ
        btnNowMonth = (Button) activity.findViewById(R.id.btn_now_month);
        btnNowMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNowYearMonth();
            } 
        });                        

        // 双方向でループしていくViewFlipper
        viewFlipper = new FixableViewFlipper(activity);
        viewFlipper.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        monthlyViewA = new MonthlyCalendarView(activity);
        monthlyViewA.setCalendar(calendar);
        viewFlipper.addView(monthlyViewA);
        monthlyViewB = new MonthlyCalendarView(activity);
        monthlyViewB.setCalendar(calendar);
        viewFlipper.addView(monthlyViewB);
        // Every handled event returns true so the view keeps the gesture and ACTION_UP arrives.
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // 開始地点を保持
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // do nothing
                    break;
                case MotionEvent.ACTION_UP:
                    // フリック、タップによるカレンダ操作
                    float curTouchX = event.getX();
                    float curTouchY = event.getY();
                    flickOrTaptoDate(curTouchX, curTouchX - lastTouchX, curTouchY, curTouchY - lastTouchY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // ACTION_CANCELのときはフリックとしない
                    return true;
                }
                
                // 少し待機
                try {
                    // Sleeps 16 ms on the UI thread after each down, move or up event.
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }
            /**
             * フリック、タップによるカレンダ操作
             * 現状のしきい値はAndroidシステム提供デフォルト値
             * @param curTouchX 現在のX座標
             * @param distanceX X方向の移動量
             * @param curTouchY 現在のY座標
             * @param distanceY Y方向の移動量
             */
            private boolean flickOrTaptoDate(float curTouchX, float distanceX, float curTouchY, float distanceY) {
                // Both distances below the system minimum fling velocity (used here as a pixel
                // threshold) mean a tap. Otherwise the larger axis wins, and ties count as
                // vertical. Example with a threshold of 50: dx=-120 and dy=30 go horizontal,
                // dX=120>0, so the next month shows. dx=80 and dy=-80 go vertical, dY=80>0, so the
                // next year shows.
                if ( activity == null ) { return true; }
                int minFlingVelocity = ViewConfiguration.get(activity).
                        getScaledMinimumFlingVelocity();
                if (Math.abs(distanceX) < minFlingVelocity
                        && Math.abs(distanceY) < minFlingVelocity) {
                    // タップと判定
                    MonthlyCalendarView monthlyCalendarView = getCurrentMonthlyCalendarView();
                    if(monthlyCalendarView!=null) {
                        // The page handles the click first so its selected date is updated before
                        // selectCalender reads it.
                        boolean retValue = monthlyCalendarView.performClick();
                        selectCalender();
                        return retValue;
                    }
                } else if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                    // 縦の移動が横の移動を上回っていたら縦方向と判定
                    float dY = lastTouchY - curTouchY;
                    if (dY > 0) {
                        // ↑
                        showNextYear();
                    } else {
                        // ↓
                        showPrevYear();
                    }
                } else {
                    // 横方向の場合
                    float dX = lastTouchX - curTouchX ;
                    if (dX > 0) {
                        // ←
                        showNextMonth();
                    } else {
                        // →
                        showPrevMonth();
                    }
                }
                return true;
            }
        });
        LinearLayout linearLayout=(LinearLayout)activity.findViewById(R.id.linearlayout_calendar);
        linearLayout.addView(viewFlipper);
        // Paints the displayed page (index 0) so the labels and buttons match the starting month.
        setCalender((MonthlyCalendarView)viewFlipper.getCurrentView());
    }
    /**
     * Requires init to have run; it returns whatever date the displayed page reports as selected,
     * possibly null.
     */
    public DateInfo getDateInfo(){
        DateInfo dateInfo = ((MonthlyCalendarView)viewFlipper.getCurrentView()).getSelectedDateInfo();
        return dateInfo;
    }
    /**
     * 表示中のカレンダー
     */
    private MonthlyCalendarView getCurrentMonthlyCalendarView(){
        int displayedChild = viewFlipper.getDisplayedChild();
        MonthlyCalendarView monthlyCalendarView = (MonthlyCalendarView)viewFlipper.getChildAt(displayedChild);
        return monthlyCalendarView;
    }
    
    /**
     * 非表示中のカレンダー
     */
    private MonthlyCalendarView getStandbyMonthlyCalendarView(){
        int displayedChild = viewFlipper.getDisplayedChild();
        // With exactly two children the standby index is the other one: displayed 0 gives 1, and
        // displayed 1 gives 0.
        int notDisplayedChild = (displayedChild==0?1:0);
        MonthlyCalendarView monthlyCalendarView = (MonthlyCalendarView)viewFlipper.getChildAt(notDisplayedChild);
        return monthlyCalendarView;
    }
    
    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv014;
    }

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        // The back key is never consumed here, in every case.
        return false;
    }

    @Override
    public void onResponse(
            ConnectDRControl.RequestType eventType, boolean result, String messageId , Object optional) {
    }

    @Override
    public void onResponseConnect(ConnectDRControl.ReturnConnectStatus returnStatus, ConnectDRControl.ConnectStatus connectedType) {
        // A failed connection clears the flag so another startDinfToReports can run; a successful
        // one leaves the transfer state alone.
        if (returnStatus != ConnectDRControl.ReturnConnectStatus.OK) {
            setIsLoadingDINF(false);
        }
    }

    @Override
    public void onRecieveLiveImage(
            boolean result, String messageId, byte[] data) {
    }

    @Override
    public void onRecieveEventNotice(Object data) {
    }
    
    @Override
    public void onClick(View v) {
        // Same actions as the per-button listeners set in init, chosen by view id.
        switch ( v.getId() ) {
            case R.id.btn_next_month:   showNextMonth();    break;
            case R.id.btn_next_year:    showNextYear();     break;
            case R.id.btn_now_month:    showNowYearMonth(); break;
            case R.id.btn_prev_month:   showPrevMonth();    break;
            case R.id.btn_prev_year:    showPrevYear();     break;
        }
    }
    
    private void showPrevMonth() {
        // The range check comes before the change, so an out-of-range request leaves the month,
        // the pages and the animation untouched. Example: January 2016 minus one month is December
        // 2015, and 2015 < 2016 gives false.
        if (checkCalendarRange(calendar, 0, -1)) {
            Direction flipDirection = Direction.ToLeft;
            // The month is changed first, then the standby page is painted with it, and only then
            // is the flip shown, so the prepared page is what slides in.
            calendar.add(Calendar.MONTH, -1);
            MonthlyCalendarView monthlyCalendarView = getStandbyMonthlyCalendarView();
            // カレンダー設定
            if(monthlyCalendarView!=null) {
                setCalender(monthlyCalendarView);
                // インナメーションの割り当て
                showFlipperAnimation( flipDirection );
            }
        }
    }
    
    private void showNextMonth() {
        if (checkCalendarRange(calendar, 0, +1)) {
            Direction flipDirection = Direction.ToRight;
            calendar.add(Calendar.MONTH, +1);
            MonthlyCalendarView monthlyCalendarView = getStandbyMonthlyCalendarView();
            // カレンダー設定
            if(monthlyCalendarView!=null) {
                setCalender(monthlyCalendarView);
                // インナメーションの割り当て
                showFlipperAnimation( flipDirection );
            }
        }
    }
    
    private void showPrevYear() {
        // Moves by a whole year, keeping the month; December 2016 back one year reaches 2015 and
        // is refused.
        if (checkCalendarRange(calendar, -1, 0)) {
            Direction flipDirection = Direction.ToTop;
            calendar.add(Calendar.YEAR, -1);
            MonthlyCalendarView monthlyCalendarView = getStandbyMonthlyCalendarView();
            // カレンダー設定
            if(monthlyCalendarView!=null) {
                setCalender(monthlyCalendarView);
                // インナメーションの割り当て
                showFlipperAnimation( flipDirection );
            }
        }
    }
    
    private void showNextYear() {
        if (checkCalendarRange(calendar, 1, 0)) {
            // ToBottom pairs bottomIn with topOut in showFlipperAnimation.
            Direction flipDirection = Direction.ToBottom;
            calendar.add(Calendar.YEAR, 1);
            MonthlyCalendarView monthlyCalendarView = getStandbyMonthlyCalendarView();
            // カレンダー設定
            if(monthlyCalendarView!=null) {
                setCalender(monthlyCalendarView);
                // インナメーションの割り当て
                showFlipperAnimation( flipDirection );
            }
        }
    }
    
    private void showNowYearMonth() {
        // Jumps to day 1 of the current month and repaints the displayed page without a flip; no
        // range check is made here.
        Calendar nowCalendar = DateTimeBuilder.getInstance().getCal( System.currentTimeMillis());
        calendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), 1);
        MonthlyCalendarView monthlyCalendarView = getCurrentMonthlyCalendarView();
        // カレンダー再設定
        if(monthlyCalendarView!=null) {
            setCalender(monthlyCalendarView);
        }
    }
    
    /**
     * The calendar range that only from January 2016 to December 2099 is available to choose
     * @param cal Calendar
     * @param yearDiff different year
     * @param monthDiff different month
     * @return true if calendar range(year and month) is in the available range
     */
    private static boolean checkCalendarRange(Calendar cal, int yearDiff, int monthDiff) {

        // The clone keeps the check from moving the shown month. The year is added before the
        // month, so December 2099 plus one month becomes January 2100 and is refused, and
        // setCalender disables "next month" there.
        Calendar checkDate = (Calendar)cal.clone();
        checkDate.add(Calendar.YEAR, yearDiff);
        checkDate.add(Calendar.MONTH, monthDiff);

        int year = checkDate.get(Calendar.YEAR);
        if (year < CALENDAR_MIN_YEAR) {
            // Before 2016
            return false;
        }
        if (year > CALENDAR_MAX_YEAR) {
            // After 2099
            return false;
        }
        return true;
    }

    /**
     * フリック方向を基にフリッパーのアニメーションを割り当て
     * @param flipDirection    フリック方向
     */
    private void showFlipperAnimation(Direction flipDirection){
        // インナメーションの割り当て
        if (flipDirection == Direction.ToRight) {
            // ←
            viewFlipper.setInAnimation(rightIn);
            viewFlipper.setOutAnimation(leftOut);
        } else if (flipDirection == Direction.ToLeft) {
            // →
            viewFlipper.setInAnimation(leftIn);
            viewFlipper.setOutAnimation(rightOut);
        } else if (flipDirection == Direction.ToTop) {
            // ↑
            viewFlipper.setInAnimation(topIn);
            viewFlipper.setOutAnimation(bottomOut);
        } else {
            // ↓
            viewFlipper.setInAnimation(bottomIn);
            viewFlipper.setOutAnimation(topOut);
        }
        // With two children, showNext always alternates the pages, so the standby page just
        // painted becomes the displayed one.
        viewFlipper.showNext();
    }
    private void setCalender(MonthlyCalendarView monthlyCalendarView){
        if (this.activity == null) return;
        // Labels and buttons are read from the activity, so this also works for the page that is
        // still hidden.
        monthlyCalendarView.setCalendar(calendar);
        TextView lblYear = (TextView)activity.findViewById(R.id.lbl_year);
        lblYear.setText(DateFormat.format(getResources().getText(R.string.dcv014_format_calendar_year), calendar));
        TextView lblMonth = (TextView)activity.findViewById(R.id.lbl_month);
        lblMonth.setText(DateFormat.format(getResources().getText(R.string.dcv014_format_calendar_month), calendar));
        
        // These four checks use the same offsets as the four show methods, so a button is disabled
        // exactly when its action would be refused.
        if(!checkCalendarRange(calendar, -1, 0)) {
            btnPrevYear.setEnabled(false);
        }
        else {
            btnPrevYear.setEnabled(true);
        }
        if(!checkCalendarRange(calendar, 0, -1)) {
            btnPrevMonth.setEnabled(false);
        }
        else {
            btnPrevMonth.setEnabled(true);
        }
        if(!checkCalendarRange(calendar, 0, 1)) {
            btnNextMonth.setEnabled(false);
        }
        else {
            btnNextMonth.setEnabled(true);
        }
        if(!checkCalendarRange(calendar, 1, 0)) {
            btnNextYear.setEnabled(false);
        }
        else {
            btnNextYear.setEnabled(true);
        }

        try {
            // Each month has its own XML file in app storage, named from the calendar; the map it
            // yields is keyed by day of month.
            String fileName = DrivingReportUtils.getXmlFileName(calendar);
            File file = activity.getFileStreamPath(fileName);

            SparseArray<Dcv014ExtraValue> values = DrivingReportUtils.readXML(file);
            Calendar nowCalendar = DateTimeBuilder.getInstance().getCal( System.currentTimeMillis());
            // Today is matched as a "yyyy/MM/dd" string against each record's date string, so both
            // must use the same format.
            String nowFormatDate = DateTimeBuilder.getInstance().format( "yyyy/MM/dd", nowCalendar);
            for(int i=0; i< values.size(); i++){
                int day = values.keyAt(i);
                Dcv014ExtraValue value = values.get(day);
                Bitmap bmp;
                // Today's icon wins over any score. Otherwise 95 and up is very good, 85 to 94
                // good, 70 to 84 normal, and below 70 bad; e.g. 84 shows the normal face.
                if (nowFormatDate.equals(value.getStrDate())) {
                    bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_face_today);
                } else {
                    short score = value.getTotalScore();
                    if (score >= 95) {
                        bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_face_very_good);
                    } else if (score >= 85) {
                        bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_face_good);
                    } else if (score >= 70) {
                        bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_face_nomal);
                    } else {
                        bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_face_bad);
                    }
                }
                DateInfo dateinfo=monthlyCalendarView.getDateInfo(day);
                // DCV015でまた使う情報なので毎回設定しておく
                dateinfo.setObject(value);
                dateinfo.setMark(bmp);
            }
        }
        catch (Exception e) {
            // Any failure while reading or marking is only logged as a warning, and marks already
            // set stay on the page.
            Log.w(this.getClass().getSimpleName(), e.getMessage());
        }
    }
    
    /**
     * Only a day carrying a Dcv014ExtraValue opens the detail screen; days without a record ignore
     * the tap.
     */
    private void selectCalender(){
        if (this.activity == null) return;
        DateInfo dateInfo=getDateInfo();
        if(dateInfo!=null) {
            if(dateInfo.getObject()!=null&&(dateInfo.getObject() instanceof Dcv014ExtraValue)) {
                Dcv014ExtraValue selValue=(Dcv014ExtraValue)dateInfo.getObject();
                activity.moveActivity(Dcv015Activity.class, selValue, this.getFragmentId());
            }
        }
    }

    private final boolean getIsLoadingDINF() {
        return this.isLoadingDINF;
    }

    private final void setIsLoadingDINF( boolean isLoadingDINF ) {
        // The flag and the transfer label change together, so the label shows exactly while a
        // transfer is marked running.
        this.isLoadingDINF = isLoadingDINF;
        if ( this.isLoadingDINF ) {
            this.showTransferLabel();
        } else {
            this.hideTransferLabel();
        }
    }

    public final void showTransferLabel () {
        AbstractActivity activity = this.activity;
        if (activity != null) {
            // Posted to the UI thread because the flag changes from network callbacks and the
            // analysis thread.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if ( textDinfTransfer.getVisibility() != View.VISIBLE ) {
                        textDinfTransfer.setVisibility( View.VISIBLE );
                    }
                }
            });
        }
    }

    public final void hideTransferLabel () {
        AbstractActivity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Visibility is changed only when it differs, so repeated calls do nothing
                    // extra.
                    if ( textDinfTransfer.getVisibility() != View.GONE ) {
                        textDinfTransfer.setVisibility( View.GONE );
                    }
                }
            });
        }
    }
}
