/*
 * Plays back a recorded movie, one file or two per record, and keeps time, peak speed and peak
 * acceleration labels, a seek bar and a map marker in step with playback. It does this through
 * one-second blocks of frame data parsed from each MP4. onResume loads the record, parses the
 * files, picks the start file and block and builds a video view. onPrepared seeks, starts and
 * launches SyncMovieInfoToMapAsyncTask, whose progress updates post run to refresh the display.
 * File, position and play state are saved in Dcv005ExtraValueFull on pause and on going full
 * screen. Sharing saves or sends a frame, a map snapshot or the movie.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractDrawerFragment;
import jp.co.belnonex.ten.drecviewer.common.display.IAsyncTaskCallback;
import jp.co.belnonex.ten.drecviewer.common.mp4.Mp4FileParser;
import jp.co.belnonex.ten.drecviewer.common.mp4.beans.VideoFrame;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.drecviewer.common.utils.BitmapUtils;
import jp.co.belnonex.ten.drecviewer.common.utils.CommonUtils;
import jp.co.belnonex.ten.drecviewer.common.utils.DeviceOrientationEventHandler;
import jp.co.belnonex.ten.drecviewer.common.utils.DeviceOrientationEventHandler.Orientation;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const.EventType;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const.TriggerTypes;
import jp.co.belnonex.ten.drecviewer.common.wifi.utils.CardFileIoUtils;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv005ActivityFull;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv005ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv005ExtraValueFull;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv009ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv009DialogFragment.ContentType;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv009DialogFragment.Mode;
import jp.co.belnonex.ten.drecviewer.display.service.asynctask.SyncMovieInfoToMapAsyncTask;
import jp.co.belnonex.ten.drecviewer.display.service.asynctask.SyncMovieInfoToMapAsyncTask.Pramater;
import jp.co.belnonex.ten.drecviewer.display.utils.Const;
import jp.co.belnonex.ten.drecviewer.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv005ThumbnailAdapter;
import jp.co.belnonex.ten.drecviewer.display.view.custom.FtenCustomFixedGridView;
import jp.co.belnonex.ten.drecviewer.display.view.custom.FtenCustomVideoView;
import jp.co.belnonex.ten.drecviewer.display.view.custom.ShareAppAdapter;
import jp.co.belnonex.ten.drecviewer.display.view.custom.ShareAppView;

/**
 * Besides the screen's own UI callbacks, the class is itself the Runnable that run posts for each
 * progress tick of the background task, and the task's callback target.
 */
public final class Dcv005Fragment extends AbstractDrawerFragment implements
        OnMapReadyCallback, OnClickListener, OnSeekBarChangeListener,
        OnPreparedListener, OnCompletionListener, OnErrorListener, Runnable,
        IAsyncTaskCallback<Pramater, Pramater, Void> {

    /**
     * 画面コントロールの更新タイミング
     */
    private static final int VISIBLE_MAX_TIME = 8;

    /**
     * イベント時刻に合わせる調整時間
     */
    private static final int EVENT_BEFORE_TIME = -12000;

    /**
     * マップカメラ移動 時間
     */
    private static final int CAMERA_DURATION_TIME = 250;

    /**
     * マップカメラ移動 初期値
     */
    private static final float CAMERA_ZOOM_DEF = 17;

    /**
     * マップカメラ移動 最小値
     */
    private static final float CAMERA_ZOOM_BORDER = 10;

    /**
     * 速度単位 mile
     */
    private static final double MPH = 1.609;

    /**
     * 未取得状態のGPS Lat,Lng
     */
    private static final double VOID_DEGREE = CommonUtils.convArcSec2Degree(new byte[] {
        (byte)0xff, (byte)0xff, (byte)0xff });

    /**
     * Dividing a playback position in milliseconds by this gives the index of its one-second frame
     * block, e.g. 12,345 ms gives block 12. Multiplying by it turns the seconds value from
     * VideoFrame.getDateTime into milliseconds for formatting.
     */
    private static final long MILLIS = DateUtils.SECOND_IN_MILLIS;

    /**
     * Frames whose id equals this byte carry voice data and are skipped when the labels are
     * computed.
     */
    private static final byte ID_VOICE_DATA = (byte)0xaa;

    /** 調整時間 */
    private static final int ADJUST_TIME = 500;

    /**
     * Set only in onMapReady, so it stays null until the map finishes loading; run and the MAP
     * share branch check it before use.
     */
    private GoogleMap googleMap = null;

    /**
     * Counts run ticks since the controls were last shown. Taps, user seeks, play/pause, prepare
     * and completion reset it to 0, and at VISIBLE_MAX_TIME ticks run hides the controls.
     */
    private int timerVisibledVideoCtrl = 0;

    private LinearLayout videoCtrl = null;

    /**
     * Replaced by a new instance on every file switch in setVideoViewParams. run and
     * onProgressUpdate treat null as the signal to cancel the background task.
     */
    private FtenCustomVideoView videoView = null;

    /**
     * Holds the first movie path and, only when it is non-empty, the second one; onCompletion uses
     * its size to decide whether to go on to the second file.
     */
    private List<String> movieList = null;

    private TextView txtTimeValue = null;

    private TextView txtSpeedValue = null;

    private TextView txtSpeedUnit = null;

    private TextView txtMotionValue = null;

    private SeekBar seekMovie = null;

    private ImageButton btnMoviePlay = null;

    private ImageButton btnMovieMaximize = null;

    private FtenCustomFixedGridView thumbnails = null;

    private ImageView btnPrev = null;
    private ImageView btnNext = null;

    private ImageView btnMyLocation = null;

    /**
     * True only until the first getStartBlock call, so the start position derived from the event
     * time is used once per fragment instance.
     */
    private boolean init = true;

    /**
     * One entry per movie, in movieList order. Each entry is a list of one-second blocks, each
     * block a map of VideoFrame, or null when parsing that file failed.
     */
    private List<List<Map<Integer, VideoFrame>>> fileInfoList = null;

    /**
     * The fileInfoList entry for idxMovie; run indexes it by playback second.
     */
    private List<Map<Integer, VideoFrame>> videoFrames = null;

    /**
     * A new task is started in each onPrepared; its progress updates drive run. It is cancelled in
     * onPause and whenever the video view is gone.
     */
    private SyncMovieInfoToMapAsyncTask bgTask = null;

    /**
     * Created once in initialize, and its null check there also keeps the view setup from running
     * twice; the share code posts its result dialogs through it.
     */
    private Handler mainLopper = null;

    /**
     * Block index handled by the previous run tick; labels and map are refreshed only when the
     * current block differs, and onPrepared resets it to 0.
     */
    private int prevFrame = 0;

    /**
     * A single options object reused for every marker: its position is moved and it is added again
     * after each googleMap.clear.
     */
    private MarkerOptions mapMarker = null;

    /**
     * Arguments from the calling list: list type and row id for the database lookup, detect date
     * for the title and list position for the prev/next buttons. It also carries the chosen
     * prev/next action back.
     */
    private Dcv005ExtraValue exValue = null;

    private String fmtTime = null;

    /**
     * Enabled in initialize and disabled in onPause.
     */
    private DeviceOrientationEventHandler orientationHandler = null;

    /** Movie ファイルパス */
    private String pathMovie = null;

    /** 速度単位 マイルの場合true */
    private boolean isUnitMiles = true;

    /**
     * The movie record loaded in onResume; it supplies both file paths, the stored file index and
     * the event type, trigger type and event time.
     */
    private MovieInfoEntity entity = null;

    /**
     * 0 selects the first movie and 1 the second; it picks both the file path and the block list.
     */
    private int idxMovie = 0;

    /** Seek位置 */
    private int posStart = 0;

    /**
     * Time of the first non-voice frame of the block last shown, in seconds. The time label and
     * the share text both read it.
     */
    private long dispDatetime = 0;

    /**
     * Peak speed of the block last shown, already converted to the selected unit; reused by the
     * share text.
     */
    private int dispSpeed = 0;

    /**
     * Peak acceleration of the block last shown; reused by the share text.
     */
    private BigDecimal dispMotion = BigDecimal.ZERO;

    /**
     * Coordinate of the marker last placed by run, or the camera target when the frame's
     * coordinate is void; null until run first reaches a new block.
     */
    private LatLng dispGpsInfo = null;

    /** 現在位置 */
    private CameraPosition nowCameraPos = null;

    /**
     * Set before leaving for full screen so the onPause this triggers skips pausing and saving its
     * own state; onPause clears it again.
     */
    private boolean onMaxmize = false;

    /** 前・次ボタン処理中は true */
    private boolean isBtnPrevNextCkick = false;

    @Override
    protected ListAdapter createDrawerListAdapter() {
        return DisplayUtils.createDrawerListAdapter(getActivity());
    }

    /**
     * Called by the base class. Only the orientation lock and handler are applied on every call;
     * the rest runs once, guarded by mainLopper.
     */
    @Override
    protected void initialize() {
        // 画面の向きを縦に戻す
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 向き固定: 横
        this.orientationHandler = new DeviceOrientationEventHandler(this.getActivity(),
                Orientation.HORIZONTAL);
        // Paired with disable in onPause.
        this.orientationHandler.enable();

        // mainLopper is null only on the first call for this instance, so the view lookups,
        // listeners and map request below are not repeated.
        if (this.mainLopper == null) {
            this.mainLopper = new Handler(Looper.getMainLooper());

            this.mapMarker = new MarkerOptions();
            try {
                // The marker icon is centered on its point by the 0.5/0.5 anchor. If loading the
                // icon fails, only a warning is logged and the options are kept without the custom
                // icon.
                this.mapMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                this.mapMarker.anchor(0.5f, 0.5f);
            } catch (Exception e) {
                Log.w("Map Icon", e.getMessage());
            }

            this.fmtTime = getResources().getString(R.string.format_time);

            Integer speedUnit = new AppSettingDao(
                getActivity()).select()
                .getSpeedUnit();
            // A missing setting or 0 means miles; any other stored value means kilometres.
            if (speedUnit == null || speedUnit == 0) {
                isUnitMiles = true;
            } else {
                isUnitMiles = false;
            }

            this.txtTimeValue = (TextView)getView().findViewById(R.id.txt_time_value);
            this.txtSpeedValue = (TextView)getView().findViewById(R.id.txt_speed_value);
            this.txtSpeedUnit = (TextView)getView().findViewById(R.id.txt_speed_unit);
            this.txtMotionValue = (TextView)getView().findViewById(R.id.txt_motion_value);

            this.btnMoviePlay = (ImageButton)getView().findViewById(R.id.btn_movie_play);
            this.btnMovieMaximize = (ImageButton)getView().findViewById(R.id.btn_movie_maximize);

            this.thumbnails = (FtenCustomFixedGridView)getView()
                    .findViewById(R.id.thumbnails);

            this.btnPrev = (ImageView)getView().findViewById(R.id.btn_prev);
            this.btnNext = (ImageView)getView().findViewById(R.id.btn_next);

            this.videoCtrl = (LinearLayout)getView().findViewById(R.id.video_ctrl);

            this.seekMovie = (SeekBar)getView().findViewById(R.id.seek_movie);
            this.btnMyLocation = (ImageView)getView().findViewById(R.id.btn_my_location);

            this.txtSpeedUnit.setText(this.isUnitMiles ? R.string.dcv005_txt_speed_unit_milse
                    : R.string.dcv005_txt_speed_unit_km);

            this.btnMoviePlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            this.btnMoviePlay.setOnClickListener(this);
            this.btnMovieMaximize.setOnClickListener(this);
            this.btnPrev.setOnClickListener(this);
            this.btnNext.setOnClickListener(this);
            this.seekMovie.setOnSeekBarChangeListener(this);
            this.btnMyLocation.setOnClickListener(this);

            // マップ初期化
            SupportMapFragment mapFragment =
                (SupportMapFragment)this.getChildFragmentManager()
                        .findFragmentById(R.id.map);
            // If the map fragment is absent, googleMap stays null and every map step below checks
            // for that.
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            }

            // 引数取得 - Extra Value
            this.exValue = this.getExtraValue(
                "EXTRA_VALUE_Dcv005Fragment", Dcv005ExtraValue.class);

            String title = DisplayUtils.getStringDate(getActivity(), exValue.getDetectDate());
            getActivity().getActionBar().setTitle(title);

            // 一覧のポジションによって、前・次ボタンを無効
            Const.ListPosType listPosType = Const.ListPosType
                .getType(exValue.getListPos());
            // First disables next, Last disables prev and FirstAndLast both; half alpha marks a
            // disabled button, and any other position leaves both active.
            switch (listPosType) {
                case First:
                    btnNext.setEnabled(false);
                    btnNext.setAlpha(0.5f);
                    break;
                case Last:
                    btnPrev.setEnabled(false);
                    btnPrev.setAlpha(0.5f);
                    break;
                case FirstAndLast:
                    btnNext.setEnabled(false);
                    btnNext.setAlpha(0.5f);
                    btnPrev.setEnabled(false);
                    btnPrev.setAlpha(0.5f);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        // With the drawer open, back only closes the menu and the event is consumed; otherwise
        // false leaves back to the default handling.
        if (this.isDrawerOpen()) {
            this.pushMenuInfo();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the playback on every resume, including after returning from full screen, so
     * parsing and the video view follow the current record and any saved state.
     */
    @Override
    public void onResume() {
        super.onResume();

        // exValue is null when initialize has not run or onDestroy already cleared it; nothing is
        // loaded then.
        if (this.exValue == null) {
            return;
        }

        byte listType = this.exValue.getListType();
        int rowId = this.exValue.getRowId();
        // The record is found by list type and row id, and only the first match is used; with no
        // match the screen keeps no video.
        List<MovieInfoEntity> list = new MovieInfoDao(getActivity()).select(
            "list_type = ? and row_id = ?",
            new String[] {
                String.valueOf(listType),
                String.valueOf(rowId)
            });

        if (list.isEmpty()) {
            return;
        }

        entity = list.get(0);
        fileInfoList = new ArrayList<List<Map<Integer, VideoFrame>>>();

        fileInfoList.add(this.parseMp4File(entity.getFilePathMovie()));
        if (!TextUtils.isEmpty(entity.getFilePathMovie2())) {
            fileInfoList.add(this.parseMp4File(entity.getFilePathMovie2()));
        }

        movieList = new ArrayList<>();
        movieList.add(entity.getFilePathMovie());
        if (!TextUtils.isEmpty(entity.getFilePathMovie2())) {
            movieList.add(entity.getFilePathMovie2());
        }

        int seekIndex = 0;

        // A saved state, from this fragment's own onPause or from full screen, replaces the
        // record's file index and supplies the seek position in milliseconds.
        Dcv005ExtraValueFull extraValueFull = this.getResultData(
            "EXTRA_VALUE_Dcv005Fragment_full", Dcv005ExtraValueFull.class);

        this.idxMovie = entity.getFileIndex();
        if (extraValueFull != null) {
            this.idxMovie = extraValueFull.getMovieIdx();
            seekIndex = extraValueFull.getSeekIndex();
        }

        // Falls back to the first file when the index points past the parsed files, e.g. index 1
        // for a record with a single movie.
        if (fileInfoList.size() - 1 < idxMovie) {
            idxMovie = 0;
        }

        // A failed parse (null) or an empty block list skips the label update; the video is still
        // set up.
        List<Map<Integer, VideoFrame>> tmpVideoFarems = fileInfoList.get(idxMovie);
        if (tmpVideoFarems != null && !tmpVideoFarems.isEmpty()) {
            // Seek  位置、動画ブロック
            Map<Integer, VideoFrame> block = this.getStartBlock(extraValueFull, tmpVideoFarems,
                seekIndex, idxMovie);
            this.updateLabels(block.values());
        }

        // Read after getStartBlock because that method can switch idxMovie between the two files.
        videoFrames = fileInfoList.get(idxMovie);
        this.setVideoViewParams(this.idxMovie);
    }

    /**
     * Seek位置、動画ブロック 取得
     *
     * @param extraValueFull
     *            全画面表示からの戻り値
     * @param tmpVideoFarems
     *            動画ブロック
     * @param seekIndex
     *            Seek位置
     * @param movieIndex
     *            動画位置
     * @return 動画ブロック1件
     */
    private final Map<Integer, VideoFrame> getStartBlock(Dcv005ExtraValueFull extraValueFull,
            List<Map<Integer, VideoFrame>> tmpVideoFarems, int seekIndex, int movieIndex) {
        // The event path starts 12 seconds before the event. With an event time 30,000 after the
        // first frame's timestamp, posStart is 18,000 and block 18 is returned. A negative
        // posStart on the first file seeks from 0 and uses block 0. On the second file it moves
        // playback into the first file at the same offset from its end.
        try {
            // 初回Resume、第2以降はPause後のResume
            if (this.init && extraValueFull == null &&
                    this.entity.getEventType() == EventType.DETECT.getValue()) {
                if (this.entity.getTriggerType() == TriggerTypes.PARKING_REC.getValue()) {
                    // Parking REC
                    this.posStart = 0;
                    // Parking recordings always start at the beginning of the first listed block
                    // file.
                    return tmpVideoFarems.get(0);
                }

                long videoTime = tmpVideoFarems.get(0).values().iterator().next().getTimestamp();

                this.posStart = (int)(this.entity.getEventTimestamp() - videoTime)
                        + EVENT_BEFORE_TIME;

                // The block index truncates toward zero, so a posStart of -500 already gives 0;
                // larger negatives are clamped below.
                int posBlock = (int)(posStart / MILLIS);
                if (posBlock < 0) {
                    // マイナス…Seek開始 0:00:0時点
                    posBlock = 0;
                }

                if (movieIndex == 0) {
                    // 第1ファイル
                    List<Map<Integer, VideoFrame>> firstVideoFrames = fileInfoList.get(0);
                    idxMovie = 0;
                    return firstVideoFrames.get(posBlock);
                }

                // 第2ファイル

                if (this.posStart < 0) {
                    // 第1ファイル
                    List<Map<Integer, VideoFrame>> firstVideoFrames = fileInfoList.get(0);
                    // SeekBarのMax値…動画1の最後
                    posStart = this.calcPosition(this.posStart, firstVideoFrames);

                    idxMovie = 0;
                    // posBlock was clamped to 0 here, so the first block of the first file is
                    // returned while posStart points near that file's end.
                    return firstVideoFrames.get(posBlock);
                }

                // 第2File
                idxMovie = 1;
                return tmpVideoFarems.get(posBlock);
            }

            // Outside the event path the saved seekIndex is the start position in ms, and its
            // one-second block is looked up below. A block index equal to the size is stepped back
            // to the last block; a larger one ends in the catch.
            posStart = seekIndex;
            seekIndex = (int)(seekIndex / MILLIS);

            // 動画ブロック
            if (tmpVideoFarems.size() == seekIndex) {
                seekIndex--;
            }
            return tmpVideoFarems.get(seekIndex);

        } catch (Exception e) {
            // An out-of-range block index, e.g. a saved position beyond the parsed blocks, ends
            // here and resets the start to 0 and block 0.
            Log.w(this.getClass().getSimpleName(), e);
            posStart = 0;
            return tmpVideoFarems.get(0);
        } finally {
            // Cleared on every path, including exceptions, so the event-time start is tried only
            // once.
            init = false;
        }
    }

    /**
     * @param seekIndex
     *            Seek位置
     * @param tmpVideoFarems
     *            動画ブロック
     * @return Seek Position
     */
    private final int calcPosition(int seekIndex,
            List<Map<Integer, VideoFrame>> tmpVideoFarems) {

        // Returns the span from the first frame of the first block to the last frame of the last
        // block (map iteration order), plus the given offset, clamped at 0. For a span of 60,000
        // and an offset of -5,000 the result is 55,000.
        Map<Integer, VideoFrame> firstBlock = tmpVideoFarems.get(0);
        Map<Integer, VideoFrame> lastBlock = tmpVideoFarems.get(tmpVideoFarems.size() - 1);

        VideoFrame[] fistBlockArray = firstBlock.values().toArray(
            new VideoFrame[firstBlock.values().size()]);
        VideoFrame[] lastBlockArray = lastBlock.values().toArray(
            new VideoFrame[lastBlock.values().size()]);

        // 先頭
        long videoTime1 = fistBlockArray[0].getTimestamp();

        // 最後
        long videoTime2 = lastBlockArray[lastBlockArray.length - 1].getTimestamp();

        int pos = (int)(((videoTime2 - videoTime1) + seekIndex));
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    @Override
    public void onPause() {
        // Normal pause: playback is stopped through onClickBtnMoviePlay so the button icon changes
        // too. The file index and position are then stored as paused, to be restored by the next
        // onResume and onPrepared.
        if (!this.onMaxmize) {
            if (videoView.isPlaying()) {
                this.onClickBtnMoviePlay();
            }

            Dcv005ExtraValueFull extraValueFull = new Dcv005ExtraValueFull();
            extraValueFull.setListType(this.exValue.getListType());
            extraValueFull.setRowId(this.exValue.getRowId());
            extraValueFull.setDetectDate(this.exValue.getDetectDate());
            extraValueFull.setMovieIdx(this.idxMovie);
            extraValueFull.setSeekIndex(this.videoView.getCurrentPosition());
            extraValueFull.setPlayStatus(false);

            Intent intent = new Intent();
            intent.putExtra(extraValueFull.getName(), extraValueFull);
            this.onResult(getFragmentId(), Activity.RESULT_CANCELED, intent);
        }
        // Reset here so only the single pause caused by opening full screen is skipped.
        this.onMaxmize = false;

        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }

        if (this.bgTask != null) {
            // Cancelling the task stops further progress ticks, so run is no longer posted for a
            // stopped view.
            this.bgTask.cancel(true);
        }

        this.orientationHandler.disable();

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removing the stored result data means a later instance does not resume from this
        // screen's position.
        this.removeResultData();

        this.googleMap = null;
        this.videoCtrl = null;
        this.videoView = null;
        this.movieList = null;

        this.txtTimeValue = null;
        this.txtSpeedValue = null;
        this.txtMotionValue = null;
        this.seekMovie = null;
        this.btnMoviePlay = null;
        this.btnMovieMaximize = null;

        this.thumbnails = null;
        this.btnPrev = null;
        this.btnNext = null;

        this.videoFrames = null;
        this.bgTask = null;
        this.mainLopper = null;
        this.mapMarker = null;
        this.exValue = null;
        this.fmtTime = null;
        this.orientationHandler = null;
        this.entity = null;
        this.dispMotion = null;
        this.dispGpsInfo = null;
        this.isBtnPrevNextCkick = false;

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Turning the device to landscape opens full screen as if the button were used, but with
        // clickBtnMaximize false; other orientations go to the default handling.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.onClickBtnMovieMaxmize(false);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * mp4ファイル解析
     */
    private final List<Map<Integer, VideoFrame>> parseMp4File(String path) {
        // Returns the parser's list of one-second blocks, or null after an IOException; the parser
        // is closed in both cases.
        Mp4FileParser parser = new Mp4FileParser();
        try {
            parser.parse(path);
            return parser.getVideoFrameList();

        } catch (IOException e) {
            Log.e("Dcv005Fragment#parseMp4", e.getMessage(), e);
        } finally {
            parser.close();
        }
        return null;
    }

    /**
     * Stops the current view, points the thumbnail adapter at the chosen file and replaces the
     * video view with a new one, releasing the old one. The listeners are attached before the URI
     * is set so preparing the file ends in onPrepared.
     */
    private final void setVideoViewParams(int idxMovie) {
        if (this.videoView != null) {
            this.videoView.stopPlayback();
        }

        Dcv005ThumbnailAdapter adapter = new Dcv005ThumbnailAdapter(getActivity(),
                this.entity, this.thumbnails, this.movePageCallbackHandler, idxMovie);
        this.thumbnails.setAdapter(adapter);

        LinearLayout layoutVideo =
            (LinearLayout)getView().findViewById(R.id.layout_video);

        if (this.videoView != null) {
            layoutVideo.removeAllViews();
            this.videoView.release();
            this.videoView = null;
        }

        this.videoView = createView(getContext());
        layoutVideo.addView(this.videoView);

        this.videoView.setOnPreparedListener(this);
        this.videoView.setOnCompletionListener(this);
        this.videoView.setOnErrorListener(this);

        String pathMovie;
        if (idxMovie == 0) {
            pathMovie = this.entity.getFilePathMovie();
        } else {
            pathMovie = this.entity.getFilePathMovie2();
        }
        this.pathMovie = pathMovie;
        this.videoView.setVideoURI(Uri.parse(pathMovie));
    }

    /**
     * Handed to Dcv005ThumbnailAdapter with the current movie index; onCompletion also calls it to
     * go on to the second file.
     */
    public interface MovePageCallbackHandler {
        public void onChangeCurrentItem(int page);
    }

    public final MovePageCallbackHandler movePageCallbackHandler = new MovePageCallbackHandler() {
        @Override
        public void onChangeCurrentItem(int page) {
            // Re-selecting the file already playing does nothing.
            if (idxMovie == page) {
                return;
            }
            videoView.pause();

            idxMovie = page;

            videoFrames = fileInfoList.get(page);
            // Each switch starts the new file at 0; onPrepared has already removed any saved state
            // by then, so nothing overrides this.
            posStart = 0;
            setVideoViewParams(idxMovie);
        }
    };

    private static FtenCustomVideoView createView(Context context) {
        FtenCustomVideoView view = new FtenCustomVideoView(context);
        LayoutParams lp = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Labelの値を動画ファイルタイミングに設定
     *
     * @param videoFrames
     */
    private final void updateLabels(Collection<VideoFrame> videoFrames) {
        // Scans one block and takes the first non-voice frame's time plus the peak speed and
        // acceleration. Raw speed is divided by 10, then by 1.609 for miles and truncated; a raw
        // 1000 gives 100 km or 62 mph. An empty block gives 0 for all three values.
        long time = 0;
        BigDecimal maxMotion = BigDecimal.ZERO;
        int maxSpeed = 0;

        for (VideoFrame v : videoFrames) {
            // 音声データは除外
            if (v.getId() == ID_VOICE_DATA) {
                continue;
            }

            final long timestamp = v.getDateTime();
            // 初回のみ設定
            if (time == 0) {
                time = timestamp;
            }

            int speed = (int)(v.getSpeed() / BigDecimal.TEN.intValue() / (isUnitMiles ? MPH : 1));

            // 最大値
            if (maxSpeed < speed) {
                maxSpeed = speed;
            }

            // 加速度
            BigDecimal tmpMotion = CommonUtils.calcVectorMotion(v.getGravitySensorX(),
                v.getGravitySensorY());

            if (maxMotion.compareTo(tmpMotion) < 0) {
                maxMotion = tmpMotion;
            }
        }

        this.dispDatetime = time;
        this.dispSpeed = maxSpeed;
        this.dispMotion = maxMotion;
        this.txtTimeValue.setText(DateTimeBuilder.getInstance().format(this.fmtTime,
            this.dispDatetime * MILLIS));
        this.txtSpeedValue.setText(Integer.toString(this.dispSpeed));
        this.txtMotionValue.setText(this.dispMotion.toPlainString());
    }

    /**
     * 現在位置
     */
    private void onClickBtnMyLocation() {
        // nowCameraPos is set only by run once the map has moved, so before that the button does
        // nothing; any failure while re-centering is ignored.
        if (this.nowCameraPos == null) {
            return;
        }
        try {
            this.nowCameraPos = this.updateMapCameraPosition(this.nowCameraPos,
                this.nowCameraPos.target);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * @param cameraPos
     * @param gps
     * @return {@link CameraPosition}
     */
    private final CameraPosition updateMapCameraPosition(CameraPosition cameraPos, LatLng gps) {
        // Removes earlier markers, animates the camera to gps over 250 ms keeping bearing and
        // tilt, and puts the marker there. A zoom below 10 becomes 17: zoom 8 is reset, zoom 12 is
        // kept. The built position is returned for the my-location button.
        this.googleMap.clear();

        CameraPosition cp = new CameraPosition.Builder()
                .target(gps)
                .bearing(cameraPos.bearing)
                .tilt(cameraPos.tilt)
                .zoom(cameraPos.zoom < CAMERA_ZOOM_BORDER ? CAMERA_ZOOM_DEF
                        : cameraPos.zoom)
                .build();
        CameraUpdate cu =
            CameraUpdateFactory.newCameraPosition(cp);
        this.googleMap.animateCamera(
            cu,
            CAMERA_DURATION_TIME,
            null);

        this.mapMarker.position(gps);
        this.googleMap.addMarker(this.mapMarker);

        return cp;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The seek bar range is the duration in milliseconds, so progress and getCurrentPosition
        // share units.
        this.seekMovie.setMax(mp.getDuration());

        int resID = 0;

        Dcv005ExtraValueFull extraValueFull = this.getResultData(
            "EXTRA_VALUE_Dcv005Fragment_full", Dcv005ExtraValueFull.class);
        // Applied to this prepare only: the next file after a completion or a thumbnail tap
        // starts from its beginning.
        this.removeResultData();

        // Seeks to the saved position and waits 100 ms on the main thread before going on.
        if (extraValueFull != null) {
            int seekIndex = extraValueFull.getSeekIndex();
            mp.seekTo(seekIndex);
            this.posStart = seekIndex;

            try {
                Thread.sleep(MILLIS / 10);
            } catch (InterruptedException e) {
                // do nothing
            }
        }

        // A saved paused state starts and pauses after 100 ms so the frame at that position is
        // shown without playing. Without saved state, or when it was playing, playback starts
        // right away.
        if (extraValueFull != null && !extraValueFull.isPlayStatus()) {
            // 一時停止状態
            mp.start();

            try {
                Thread.sleep(MILLIS / 10);
            } catch (InterruptedException e) {
                // do nothing
            }

            mp.pause();

            resID = R.drawable.ic_play_arrow_white_24dp;

        } else {
            // 再生状態
            mp.start();
            resID = R.drawable.ic_pause_white_24dp;
        }

        this.btnMoviePlay.setImageResource(resID);

        // Each prepare starts a fresh task, so the ticks follow the file just loaded.
        this.bgTask = new SyncMovieInfoToMapAsyncTask(this);
        this.bgTask.execute(new Pramater());

        // posStart is the event-based start, the saved position or 0 after a file switch; both the
        // bar and the video move to it.
        this.seekMovie.setProgress(this.posStart);
        this.videoView.seekTo(this.seekMovie.getProgress());

        // Tapping the video shows the controls and restarts the hide countdown.
        this.videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timerVisibledVideoCtrl = 0;
                videoCtrl.setVisibility(View.VISIBLE);
            }
        });

        this.timerVisibledVideoCtrl = 0;
        this.videoCtrl.setVisibility(View.VISIBLE);

        // Reset so run refreshes labels and map as soon as the block differs from 0.
        this.prevFrame = 0;

        // One tick at once so the controls and position are in step before the first task update.
        this.run();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled; under MediaPlayer's contract the completion
        // listener is then called.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the end of the first of two files moves on to the second; the end of the second
        // file or of a single file just shows the controls.
        if (this.idxMovie == 0 && movieList.size() > 1) {
            this.movePageCallbackHandler.onChangeCurrentItem(idxMovie + 1);
        }

        this.timerVisibledVideoCtrl = 0;
        this.videoCtrl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Both prev and next are disabled before delegating so neither can fire again while the
        // activity finishes. Next passes action 0 and prev passes 1.
        switch (v.getId()) {
            case R.id.btn_movie_play:
                this.onClickBtnMoviePlay();
                break;
            case R.id.btn_movie_maximize:
                this.onClickBtnMovieMaxmize(true);
                break;
            case R.id.btn_my_location:
                this.onClickBtnMyLocation();
                break;

            case R.id.btn_next:
                btnNext.setEnabled(false);
                btnPrev.setEnabled(false);
                this.onClickBtnPrevNext(0);
                break;

            case R.id.btn_prev:
                btnPrev.setEnabled(false);
                btnNext.setEnabled(false);
                this.onClickBtnPrevNext(1);
                break;
            default:
                break;
        }
    }

    /**
     * 前・次ボタン押下
     *
     * @param action 0:次 1:前
     */
    private final void onClickBtnPrevNext(int action) {
        // The flag drops repeated taps, so the action is stored and finish is called only once.
        if (this.isBtnPrevNextCkick) {
            return;
        }

        this.isBtnPrevNextCkick = true;

        this.exValue.setAction(action);
        // The chosen direction goes back through the result data in exValue, and finishing the
        // activity returns control to the caller.
        this.setResultData(this.exValue);

        getActivity().finish();
    }



    /**
     * Video 最大
     * @param clickBtnMaximize TRUE:ボタンより最大化
     */
    private final void onClickBtnMovieMaxmize(boolean clickBtnMaximize) {
        // Set first so the onPause caused by opening the full-screen activity does not pause or
        // save state itself. The current file, position and play state go to Dcv005ActivityFull
        // instead.
        this.onMaxmize = true;

        Dcv005ExtraValueFull extraNew = new Dcv005ExtraValueFull();

        extraNew.setListType(this.exValue.getListType());
        extraNew.setRowId(this.exValue.getRowId());
        extraNew.setDetectDate(this.exValue.getDetectDate());
        extraNew.setMovieIdx(this.idxMovie);
        extraNew.setSeekIndex(this.videoView.getCurrentPosition());
        extraNew.setPlayStatus(this.videoView.isPlaying());
        extraNew.setClickBtnFull(clickBtnMaximize);

        ((Dcv005Activity)this.getActivity()).moveActivity(
            Dcv005ActivityFull.class,
            extraNew,
            this.getFragmentId());
    }

    /**
     * ビデオの再生
     */
    private final void onClickBtnMoviePlay() {
        // Toggles playback and the button icon. Resuming from the end, where run has set the
        // progress to the maximum, restarts from 0.
        if (this.videoView.isPlaying()) {
            this.btnMoviePlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            this.videoView.pause();
        } else {
            this.btnMoviePlay.setImageResource(R.drawable.ic_pause_white_24dp);
            if (this.seekMovie.getProgress() == this.seekMovie.getMax()) {
                this.videoView.seekTo(0);
            }
            this.videoView.start();
        }
        this.timerVisibledVideoCtrl = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the video, so run's own setProgress calls do not feed back
        // into seeking.
        if (fromUser) {
            this.videoView.seekTo(progress);
            this.timerVisibledVideoCtrl = 0;
        }
    }

    // doNothing
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    // doNothing
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onPreExecute() {
        // do nothing
    }

    @Override
    public void onCancelled() {
        // do nothing
    }

    @Override
    public void onPostExecute(Void result) {
        // do nothing
    }

    // ↑IAsyncTask Lisner
    // ===========================================
    // ↓IAsyncTask Lisner

    @Override
    public void onProgressUpdate(Pramater... values) {
        // With the video view gone, the task is cancelled and its parameter marked unsuccessful.
        // run is still posted and returns at once because the task is cancelled.
        if (this.videoView == null) {
            if (this.bgTask != null) {
                this.bgTask.cancel(true);
            }

            values[0].setSuccess(false);
        }

        if (this.mainLopper != null) {
            this.mainLopper.post(this);
        }
    }

    @Override
    public final void run() {
        // One sync tick. The position gives a block index clamped to the last block. In the first
        // 500 ms of any block after the first, the previous block is used: 12,300 ms gives block
        // 11, 12,700 ms gives block 12.
        try {
            if (bgTask.isCancelled()) {
                return;
            }

            if (this.videoView == null) {
                this.bgTask.cancel(true);
                return;
            }

            final int currentPosition = this.videoView.getCurrentPosition();
            final long tmpVideMillis = currentPosition;

            int frameNo = (int)((tmpVideMillis / MILLIS));

            if (this.videoFrames.size() <= frameNo) {
                frameNo = this.videoFrames.size() - 1;
            }

            int idxMills = (int)(tmpVideMillis % MILLIS);
            if (frameNo == 0 || idxMills > ADJUST_TIME) {
            } else {
                // 調整 前フレーム
                frameNo--;
            }

            // At the last block the play icon is shown and the bar is set to its maximum, which
            // onClickBtnMoviePlay takes as a cue to restart from 0.
            if (this.videoFrames.size() - 1 == frameNo) {
                // 再生終了
                this.btnMoviePlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);

                this.seekMovie.setProgress(this.videoView.getDuration());
            }

            // Labels, bar and map are updated only when the block changes, not on every tick.
            if (this.prevFrame != frameNo) {
                Collection<VideoFrame> videoFrames =
                    this.videoFrames.get(frameNo).values();

                VideoFrame firstBlock = videoFrames.iterator().next();

                this.seekMovie.setProgress(currentPosition);
                this.updateLabels(videoFrames);

                /******************************************************/
                /* マップに、動画を同期
                /******************************************************/
                this.dispGpsInfo =
                    new LatLng(firstBlock.getLatitude(), firstBlock.getLongitude());

                if (this.googleMap != null) {
                    CameraPosition cameraPos = googleMap.getCameraPosition();
                    // The map is moved only when both latitude and longitude differ from the
                    // camera target.
                    if (cameraPos.target.latitude != this.dispGpsInfo.latitude &&
                            cameraPos.target.longitude != this.dispGpsInfo.longitude) {
                        // A void latitude or longitude is replaced by the camera target, so the
                        // marker keeps its place.
                        if ((this.dispGpsInfo.latitude == VOID_DEGREE)
                                || (this.dispGpsInfo.longitude == VOID_DEGREE)) {

                            // LAT or LNG が未取得のとき、PIN の位置は変更しない
                            this.dispGpsInfo = cameraPos.target;
                        }
                        googleMap.clear();

                        if ((this.dispGpsInfo.latitude != VOID_DEGREE)
                                && (this.dispGpsInfo.longitude != VOID_DEGREE)) {

                            // LAT or LNG が未取得のとき、カメラ位置は変更しない
                            CameraPosition cp = new CameraPosition.Builder()
                                    .target(this.dispGpsInfo)
                                    .bearing(cameraPos.bearing)
                                    .tilt(cameraPos.tilt)
                                    .zoom(cameraPos.zoom < CAMERA_ZOOM_BORDER ? CAMERA_ZOOM_DEF
                                            : cameraPos.zoom)
                                    .build();
                            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);
                            googleMap.animateCamera(cu,
                                CAMERA_DURATION_TIME,
                                null);
                        }

                        this.mapMarker.position(this.dispGpsInfo);
                        googleMap.addMarker(this.mapMarker);

                        // updateMapCameraPosition clears, moves the camera and adds the marker
                        // again at the same target. The position it returns is kept for the
                        // my-location button.
                        this.nowCameraPos = this.updateMapCameraPosition(cameraPos, dispGpsInfo);
                    }
                }
            }
            this.prevFrame = frameNo;

            // 一定時間後、ツールバーを非表示
            if (++this.timerVisibledVideoCtrl == VISIBLE_MAX_TIME) {
                this.videoCtrl.setVisibility(View.INVISIBLE);
                this.timerVisibledVideoCtrl = 0;
            }

        } catch (Exception e) {
            // Any failure in a tick, such as a null block list from a failed parse, is only
            // logged; later ticks still run.
            Log.d(Thread.currentThread().getName(), e.getMessage(), e);
        }
    }

    // ↑IAsyncTask Lisner
    // ==========================================
    // ↓Share Contents

    public void openDialogShareOptions(Mode mode) {
        // Playback is paused first so the frame and the disp* values used for sharing stay fixed
        // while the dialogs are open.
        if (this.videoView.isPlaying()) {
            this.onClickBtnMoviePlay();
        }
        DRCommunicationErrorHandlerUtils.CallbackHandler handler =
            new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                @Override
                public void onContinue() {
                    // The options dialog answers through getParentFragment().onActivityResult
                    // with this request code; it is shown from this fragment's child manager.
                    Dcv009DialogFragment options = new Dcv009DialogFragment(mode);
                    // Both sides truncate hashCode to a short, so the codes compare equal:
                    // 0x12345678 becomes 0x5678 in both places.
                    options.setTargetFragment(null, (short) Dcv005Fragment.this.hashCode());
                    options.show(getChildFragmentManager(), Dcv009DialogFragment.class.getSimpleName());
                }
            };
        DRCommunicationErrorHandlerUtils.CallbackHandler cancelHandler =
            new DRCommunicationErrorHandlerUtils.CallbackHandler() {
                @Override
                public void onContinue() {
                    // nop
                }
            };

        String msg = this.getString(R.string.dcv005_msg_share);

        AbstractActivity activity = (AbstractActivity)this
                .getActivity();

        // Shows a confirmation with msg; continuing opens the options dialog and cancelling does
        // nothing.
        activity.updateAlertDialog(null, msg, handler,
            cancelHandler, true);
    }

    // ↑Share Contents
    // ==========================================
    // ↓Share Lisner

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes other than this fragment's share code go to the base class, as do share results
        // whose content type startShare does not handle.
        if (requestCode != (short)hashCode()) {
            super.onActivityResult(requestCode, resultCode, data);

        } else {
            Serializable ex = data.getSerializableExtra("EXTRA_VALUE_Dcv009Fragment");
            boolean ret = this.startShare((Dcv009ExtraValue)ex);
            if (!ret) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Share開始
     *
     * @param extraValue {@link Dcv009ExtraValue}
     * @return 処理したコンテンツ種別の場合 true
     */
    private final boolean startShare(Dcv009ExtraValue extraValue) {
        // Runs the selected content type. Every PHOTO, MAP and VIDEO case returns true, even when
        // it fails or only shows an error, so only other types fall back to the base class.
        switch (extraValue.getContents()) {
            case PHOTO: {
                try {
                    Bitmap bitmap = this.videoView.getBitmap();
                    BitmapUtils.drawText2Bitmap(bitmap, this.createShareText(extraValue));
                    // The snapshot is saved beside the movie: "/x/a.MP4" becomes
                    // "/x/a_snupshot.jpg". Both lower- and upper-case extensions are replaced.
                    String savePath =
                        this.pathMovie
                            .replace(".mp4", "_snupshot.jpg")
                            .replace(".mp4".toUpperCase(), "_snupshot.jpg");
                    savePath = BitmapUtils.saveBitmapToJpeg(
                        bitmap,
                        savePath);

                    if (extraValue.getMode() == Mode.SHARE) {
                        this.openShareAppChooser(extraValue, savePath);
                    } else {
                        // Photos are saved with doScan false, so no result dialog follows.
                        this.saveExternalStorage(extraValue, savePath, false);
                    }
                } catch (IOException e) {
                    Log.e(this.getClass().getSimpleName(), e.getMessage());
                }
                return true;
            }

            case MAP: {
                // Without a loaded map an error dialog is shown and the request still counts as
                // handled.
                if (this.googleMap == null) {
                    // GoogleMap 未取得
                    AlertDialog.Builder dialog = DisplayUtils.buildAlertDialog(this.getActivity());
                    dialog.setTitle(R.string.str_error);
                    dialog.setMessage(R.string.dcv005_failed_share_map);
                    dialog.setPositiveButton(R.string.str_ok, null);
                    dialog.show();
                    return true;
                }

                String tmpslavePath =
                        this.pathMovie
                            .replace(".mp4", "_map.jpg")
                            .replace(".mp4".toUpperCase(), "_map.jpg");
                final String mapPath = tmpslavePath;
                // The snapshot arrives asynchronously. The text drawn on it uses the disp* values
                // current when the callback runs, and the file is named like the movie with
                // "_map.jpg".
                this.googleMap.snapshot(new SnapshotReadyCallback() {

                    @Override
                    public void onSnapshotReady(Bitmap bmp) {
                        try {
                            BitmapUtils.drawText2Bitmap(bmp, createShareText(extraValue));
                            String savePath =
                                BitmapUtils.saveBitmapToJpeg(bmp, mapPath);

                            if (extraValue.getMode() == Mode.SHARE) {
                                openShareAppChooser(extraValue, savePath);
                            } else {
                                saveExternalStorage(extraValue, savePath, false);
                            }

                        } catch (IOException e) {
                            Log.e(this.getClass().getSimpleName(), e.getMessage());
                        }
                    }
                });
                return true;
            }

            case VIDEO:
                if (extraValue.getMode() == Mode.SHARE) {
                    this.openShareAppChooser(extraValue, this.pathMovie);
                    return true;
                }

                // Saving the movie itself passes doScan true, so a success or failure dialog
                // follows.
                this.saveExternalStorage(extraValue, this.pathMovie, true);
                return true;

            default:
                return false;
        }
    }

    /**
     * 共有文字列の生成
     *
     * @param extraValue {@link Dcv009ExtraValue}
     * @return share text
     */
    private final String createShareText(Dcv009ExtraValue extraValue) {
        // Each selected item adds "label:value " with a trailing space, in time, speed,
        // acceleration, GPS order. With only speed selected and dispSpeed 62, the text is the
        // speed label, ':', "62", the unit text and a space.
        StringBuilder builder = new StringBuilder();
        if (extraValue.isTime()) {
            String digit = this.getResources().getString(R.string.format_datetime);

            builder.append(this.getString(R.string.dcv005_txt_time_label)).append(':');

            builder.append(DateTimeBuilder.getInstance().format(digit,
                this.dispDatetime * MILLIS));

            builder.append(' ');
        }

        if (extraValue.isSpeed()) {
            builder.append(this.getString(R.string.dcv005_txt_speed_label)).append(':');

            builder.append(Integer.toString(this.dispSpeed));

            builder.append(this.txtSpeedUnit.getText());

            builder.append(' ');
        }

        if (extraValue.isAccel()) {
            builder.append(this.getString(R.string.dcv005_txt_motion_label)).append(':');

            builder.append(this.dispMotion.toPlainString());
            builder.append(this.getString(R.string.dcv005_txt_motion_unit));

            builder.append(' ');
        }

        if (extraValue.isGps()) {
            builder.append(this.getString(R.string.dcv005_txt_lat)).append(':');
            // A void coordinate is written as 45.0 in place of the stored value.
            builder.append(this.dispGpsInfo.latitude != VOID_DEGREE ?
                    this.dispGpsInfo.latitude : 45.0);

            builder.append(' ');

            builder.append(this.getString(R.string.dcv005_txt_lng)).append(':');
            builder.append(this.dispGpsInfo.longitude != VOID_DEGREE ?
                    this.dispGpsInfo.longitude : 45.0);

            builder.append(' ');
        }

        return builder.toString();
    }

    /**
     * 外部メディア保存
     * @param extraValue {@link Dcv009ExtraValue}
     * @param srcPath 保存するファイルパス
     * @param doScan 結果メッセージを表示する場合 true
     */
    private final void saveExternalStorage(Dcv009ExtraValue extraValue,
            String srcPath, boolean doScan) {
        // VIDEO uses the video MIME type string and every other type the photo one.
        final ContentType contentType = extraValue.getContents();
        final String mimeType = this
                .getString(ContentType.VIDEO == contentType ? R.string.share_type_video
                        : R.string.share_type_photo);

        // A one-element array lets the runnable read a result that is set after it is created.
        final boolean[] isSuccess = new boolean[] {
            false
        };

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // With doScan false the runnable does nothing, so photo and map saves end without
                // a dialog.
                if (!doScan) {
                    return;
                }

                String str = getString(R.string.action_save);

                if (isSuccess[0]) {
                    String msg =
                        MessageFormat.format(getString(R.string.str_save_compleate),
                            getSaveDirectoryByMimeType(mimeType));
                    DisplayUtils.buildAlertDialog(getActivity())
                            .setTitle(str)
                            .setMessage(msg)
                            .setPositiveButton(R.string.str_ok, null)
                            .show();
                } else {
                    String msg =
                        MessageFormat.format(getString(R.string.str_failed), str);
                    DisplayUtils.buildAlertDialog(getActivity())
                            .setTitle(str)
                            .setMessage(msg)
                            .setPositiveButton(R.string.str_ok, null)
                            .show();
                }
            }
        };

        /******************************/
        /* Android版別に保存
        /******************************/
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Above API 28 the file is stored through saveToContentResolver under a time-prefixed
            // name, and a non-null Uri counts as success. Older versions copy the file to the
            // external directory and scan it.
            File srcFile = new File(srcPath);
            String destFileNamw = DateTimeBuilder.getInstance().now().getTime()
                    + "_"
                    + srcFile.getName();

            Uri uri = this.saveToContentResolver(
                srcPath, destFileNamw, mimeType);
            isSuccess[0] = uri != null;
            this.mainLopper.post(runnable);
        } else {
            String destPath = this.copyExternalStorage(srcPath, mimeType);
            isSuccess[0] = !TextUtils.isEmpty(destPath);

            // A failed copy reports at once; a successful one reports only after the media scan
            // completes.
            if (!isSuccess[0]) {
                this.mainLopper.post(runnable);
                return;
            }

            // Media DBに追加
            DisplayUtils.scanMediaFile(
                this.getActivity(),
                new OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        mainLopper.post(runnable);
                    }
                }, destPath);
        }
    }

    /**
     * Copies the file into the external directory for its MIME type, named "<current time>_<source
     * name>", creating parent directories as needed. Returns the new path, or null on IOException,
     * with both streams closed in either case.
     */
    private final String copyExternalStorage(String srcPath, final String mimeType) {
        try {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                File srcFile = new File(srcPath);
                fis = new FileInputStream(srcFile);

                String saveDirectoryName = this.getSaveDirectoryByMimeType(mimeType);
                File destFile = new File(
                    ((AbstractActivity)this.getActivity()).getExternalDirPath(saveDirectoryName),
                    DateTimeBuilder.getInstance().now().getTime() + "_" + srcFile.getName());
                if (!destFile.getParentFile().exists()) {
                    destFile.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(destFile);


                // Copies in 1 MiB chunks.
                byte[] buffer = ByteBuffer.allocate(1024 * 1024).array();
                CardFileIoUtils.copy(fis, fos, buffer);
                return destFile.getPath();

            } finally {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (IOException e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            return null;
        }
    }

    /**
     * OS共有
     *
     * @param extraValue {@link Dcv009ExtraValue}
     * @param srcPath 共有ファイル
     */
    private final void openShareAppChooser(Dcv009ExtraValue extraValue, String srcPath) {
        // Builds an ACTION_SEND intent for a URI from filePath2Uri and lists only installed apps
        // whose package name is in the configured list for the content type. Picking one sends the
        // intent to that component. With no matching activity at all, nothing is shown; any
        // failure is logged.
        try {
            final ContentType contentType = extraValue.getContents();
            String mimeType = this
                    .getString(ContentType.VIDEO == contentType ? R.string.share_type_video
                            : R.string.share_type_photo);

            Uri fileUri = this.filePath2Uri(srcPath, mimeType);

            final Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType(mimeType);
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager pm = this.getActivity().getPackageManager();
            List<ResolveInfo> resolveList = pm.queryIntentActivities(share, 0);
            if (resolveList.isEmpty()) {
                return;
            }

            List<String> pkgNames = this.getShareTargetPkgNames(contentType);
            final List<ShareAppView> shareAppViews = new ArrayList<ShareAppView>();

            for (ResolveInfo resolveInfo : resolveList) {
                // 共有対象のパッケージのみ
                if (pkgNames.contains(resolveInfo.activityInfo.packageName.toLowerCase())) {
                    ComponentName componentName = new ComponentName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);

                    ShareAppView view = new ShareAppView(this.getActivity());
                    view.setIcon(resolveInfo.loadIcon(this.getActivity().getPackageManager()));
                    view.setTitleText(resolveInfo.loadLabel(this.getActivity().getPackageManager()));
                    view.setComponentName(componentName);
                    shareAppViews.add(view);
                }
            }

            AlertDialog.Builder builder = DisplayUtils.buildAlertDialog(this.getActivity());
            builder.setAdapter(new ShareAppAdapter(shareAppViews),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareAppView item = shareAppViews.get(which);
                        share.setComponent(item.getComponentName());
                        startActivity(share);
                    }
                });

            builder.show();

        } catch (Exception e) {
            Log.w(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Above API 28 the file is stored through saveToContentResolver and that Uri is returned.
     * Older versions copy the file to external storage and insert a row with its path, MIME type
     * and time in seconds into MediaStore.Video.Media.EXTERNAL_CONTENT_URI.
     */
    private final Uri filePath2Uri(String path, String mimeType) {
        Uri uri = null;

        /******************************/
        /* Android版別に保存
        /******************************/
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            File srcFile = new File(path);
            String destFileNamw = DateTimeBuilder.getInstance().now().getTime()
                    + "_"
                    + srcFile.getName();
            uri = this.saveToContentResolver(path, destFileNamw, mimeType);

        } else {
            String destPath = this.copyExternalStorage(path, mimeType);

            ContentValues values = new ContentValues();
            long sec = DateTimeBuilder.getInstance().now().getTime() / 1000;
            values.put(MediaStore.Video.Media.DATE_ADDED, sec);
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Video.Media.DATA, destPath);

            uri = this
                    .getActivity()
                    .getBaseContext()
                    .getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    /**
     * アプリ 共有 ターゲットパッケージ名
     *
     * @param ctype {@link ContentType}
     * @return List of PackageName
     */
    private List<String> getShareTargetPkgNames(ContentType ctype) {
        // Maps the content type to a SettingProperties key; VIDEO and any other type use the video
        // list. The returned list is a fixed-size view of the array.
        String pkgName;
        switch (ctype) {
            case PHOTO:
                pkgName = "share_apps_photo";
                break;
            case MAP:
                pkgName = "share_apps_map";
                break;
            case VIDEO:
            default:
                pkgName = "share_apps_video";
                break;
        }

        SettingProperties instance = SettingProperties.getInstance();
        String[] pkgNames = instance.getStringArray(pkgName);
        return Arrays.asList(pkgNames);
    }

    @Override
    protected void onSelectedItem(View view, int position, long id) {
        // A drawer selection is passed on by position to the shared menu handling.
        DisplayUtils.execSelectMenu((AbstractActivity)this.getActivity(), position, true);
    }

    @Override
    public int getFragmentId() {
        // The layout id also serves as this fragment's id, used as the request id in onResult and
        // when opening full screen.
        return R.layout.fragment_dcv005;
    }

}
