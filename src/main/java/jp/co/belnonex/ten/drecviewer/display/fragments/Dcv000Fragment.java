/*
 * Shows the recorder's videos in three tabs (all videos, events and diagnosis) and opens the
 * detail screen for a chosen row, downloading its video over FTP first when needed. When all three
 * child fragments have reported through noticeFinishedInit and the recorder is in maintenance
 * mode, requestDat fetches two management files and a file list, and each callback calls
 * loadRecordList. That method rebuilds arList, eventList and noArList on a worker thread, but only
 * when all three results are present and reloadLock is free. createAllVideoList then turns arList
 * into grouped row data, and invalidateDisp hands it to the child fragments on the main thread.
 * The download and update flags are shared by all these paths, so updateDialog keeps the wait
 * dialog up until the last job ends, and isProcessCancel stops pending work after onDestroy.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity.DialogType;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractDrawerFragment;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.mp4.Mp4FileParser;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.drecviewer.common.utils.BitmapUtils;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.ConnectStatus;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.FtpGetFileCallbackHandler;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.FtpGetFileListCallbackHandler;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.RequestType;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.ReturnConnectStatus;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControlListener;
import jp.co.belnonex.ten.drecviewer.common.wifi.beans.AR;
import jp.co.belnonex.ten.drecviewer.common.wifi.beans.ArListHolder;
import jp.co.belnonex.ten.drecviewer.common.wifi.beans.Event;
import jp.co.belnonex.ten.drecviewer.common.wifi.beans.MovieInfo;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const.EventType;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const.LoadTypes;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const.TriggerTypes;
import jp.co.belnonex.ten.drecviewer.common.wifi.utils.CardFileIoUtils;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.drecviewer.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv000ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv005ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.utils.Const;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.ListPosType;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.ListType;
import jp.co.belnonex.ten.drecviewer.display.utils.DRCommunicationErrorHandlerUtils.CallbackHandler;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv000ExpandableListAdapter;

/**
 * ビデオリスト画面
 */
public final class Dcv000Fragment extends AbstractDrawerFragment implements OnChildClickListener, OnGroupClickListener,
		OnTabChangeListener, ConnectDRControlListener, Runnable {
	/** ファイルリスト更新FTP用インスタンス名 */
	public static final String FTP_INSTANCE_LISTUPDATE = "DCV000_LIST";
	/** 映像ファイルダウンロードFTP用インスタンス名 */
	public static final String FTP_INSTANCE_MOVEDOWNLOAD = "DCV000_MOVE_DL";
	/** タブ名 */
	private final class TabName {
		/** タブ名 すべて */
		private static final String ALL = "tab_all";
		/** タブ名 イベント */
		private static final String EVENT = "tab_events";
		/** タブ名 診断 */
		private static final String ADVENTURE = "tab_adv";
	}
	/** 比較処理クラスのインスタンス */
	private static final Dcv000RowDataComparator COMPARATOR = new Dcv000RowDataComparator();
	/** リクエストリスト日時　イベント件数カウント用 */
	private long requestListTime = 0L;
	/** AR情報のリスト */
	private List<AR> arList = null;
	/** Event情報のリスト */
	private List<Event> eventList = null;
	/** [画]DB操作用オブジェクト */
	private MovieInfoDao movieInfoDao = null;
	/** [画]すべてのビデオのリスト */
	private List<Dcv000RowData> allVideoList = null;
	/** [画]現在選択されている行データ */
	private Dcv000RowData currentRowData = null;
	/** AR情報のリスト(ファイルの存在しないAR情報) */
	private List<AR> noArList = null;
	/** [画]メインスレッドのHandler */
	private Handler mainLopper = null;
	/** [画]Dcv002Fragmentのインスタンス */
	private Dcv002Fragment dcv002Fragment = null;
	/** [画]Dcv003Fragmentのインスタンス */
	private Dcv003Fragment dcv003Fragment = null;
	/** [画]Dcv014fragmentのインスタンス */
	private Dcv014Fragment dcv014Fragment = null;
	/** [画]Activityクラスのインスタンス */
	private AbstractActivity activity = null;
	/** [画]未確認イベントデータ件数 */
	private int countEventData = 0;
	/** 遅延処理用Handler */
	private Handler delayHandler = null;
	/** [画]画面下部のタブ */
	private TabHost tabHost = null;
	/** [画]イベントタブのインジケータ */
	private View tabDcv003 = null;
	/** [画]診断タブのインジケータ */
	private View tabDcv004 = null;
	/** [画]タイトル */
	private TextView txtTitle = null;
	/**
	 * Time windows are in the same unit as the AR and Event timestamps they are added to.
	 * execOnResult uses them to decide whether a neighbouring clip must be fetched as well: the
	 * before window for protected events, the after window for unprotected events, and the parking
	 * window for parking events.
	 */
	private static final long EVENT_BEFORE_TIME = 12000L;			// 12秒
	private static final long EVENT_AFTER_TIME = 8000L;			// 8秒
	private static final long EVENT_PARK_AFTER_TIME = 60000L;			// 60秒
	/**
	 * A row holding this many movie paths already has its event clip plus one neighbour, so
	 * execOnResult stops fetching and opens the detail screen.
	 */
	private static final int GET_MOVIE_MAX_COUNT = 2;

	/** 前後映像再生の遅延時間(ミリ秒) */
	private static final int DELAY_LOAD_MOVIE_TIME = 10;
	
	/**
	 * [画]画面上部の通信中のメッセージ表示ラベル
	 */
	private TextView textDataTransfer = null;
	/**
	 * [画]通信中のメッセージ表示ラベル表示時間
	 */
	private static final int DISP_DATA_TRANSFERRING_TIME = 5000;
	/**
	 * リロード中フラグ.
	 */
	private ReentrantLock reloadLock = new ReentrantLock();
	/**
	 * リロード用 VREC_MOV_MNG.DAT ファイル.
	 */
	private File reloadVrecMovMngFile = null;
	/**
	 * リロード用 MOV_PRCT.DAT ファイル.
	 */
	private File reloadMovPrctFile = null;
	/**
	 * リロード用の動画ファイルリスト.
	 */
	private ArrayList<String> reloadMoveFileList = null;

	/**
	 * VREC_MOV_MNG.DAT ダウンロード中フラグ.
	 */
	private boolean isDownloadingVrecMovMng = false;

	/**
	 * MOV_PRCT.DAT ダウンロード中フラグ.
	 */
	private boolean isDownloadingMovPrct = false;

	/**
	 * 動画ファイルリストダウンロード中フラグ.
	 */
	private boolean isDownloadingMoveFileList = false;

	/**
	 * リスト生成中フラグ.
	 */
	private boolean isUpdateList = false;

	/**
	 * 画面更新中フラグ
	 */
	private boolean isInvalidateDisp = false;

	/**
	 * 動画ファイルダウンロード中フラグ.
	 */
	private boolean isDownloadingMoveFile = false;
	
	/**
	 * 処理キャンセルかどうか.
	 */
	private boolean isProcessCancel = false;
	
	/** ファイル名の区切り文字 */
	private static final String PICTURENAME_SEPARATE_CHAR = "_";
	/** ファイル名のチャプター番号開始位置 */
	private static final int PICTURENAME_CHAPTER_START = 13;
	/** ファイル名のチャプター番号終了位置 */
	private static final int PICTURENAME_CHAPTER_END = 17;

	/*
	 * <pre> スーパークラスのメソッドを実装(オーバーライド) </pre>
	 *
	 * @return boolean 入力を消費したか
	 * @param keyEvent キーイベント
	 */
	@Override
	public boolean onKeyEventBack(KeyEvent keyEvent) {
		// With the drawer open, Back only closes the menu and the key counts as consumed.
		if (isDrawerOpen()) {
			pushMenuInfo();
			return true;
		}

		// With the drawer closed, Back finishes every activity in this task's affinity and records
		// CONTINUE in the application object. It returns true in every case.
		Globals globals = (Globals) getActivity().getApplication();

		// タスクスタックをクリアする
		ActivityCompat.finishAffinity(getActivity());
		globals.setStat(Globals.AppStat.CONTINUE);

       	return true;

	}
	/*
	 * <pre> スーパークラスのメソッドを実装(オーバーライド) </pre>
	 */
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.getInstance().writeLog("START:");
		// Dismissal goes through updateDialog, so the wait dialog stays up if a download or list
		// build is still running when the fragment pauses.
		updateDialog(DialogType.DISMISS_PROC);
		LogUtil.getInstance().writeLog("END:");

	}

	/*
	 * <pre> スーパークラスのメソッドを実装(オーバーライド) </pre>
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.getInstance().writeLog("START:");
		// onDestroy sets the cancel flag, so it is cleared again here before the listener is
		// re-registered.
		isProcessCancel = false;
		ConnectDRControl.getInstance().addControlListener(this);
		// The playback screen's result is delivered after onStart, so it is read here, once.
		Dcv005ExtraValue nextExtraValue = getResultData("EXTRA_VALUE_Dcv005Fragment", Dcv005ExtraValue.class);
		// The result is removed right after it is read, so a later resume does not replay the same
		// previous or next request.
		removeResultData();
		if (nextExtraValue != null) {
			// The detail screen returns an action that playMoviePrevNext reads as a direction. It
			// runs after a short delay on delayHandler. The task then clears every pending
			// callback on that handler, and that includes a pending hide of the transfer label.
			final int action = nextExtraValue.getAction();
		    final Runnable task = new Runnable() {
		        public void run() {
					playMoviePrevNext(action);
		            delayHandler.removeCallbacksAndMessages(null);
		        }
		    };
	    	// DELAY_LOAD_MOVIE_TIME is ten milliseconds.
	    	delayHandler.postDelayed(task, DELAY_LOAD_MOVIE_TIME);
		} else {
			// 復帰値がない時は現在選択行情報を null にする
			currentRowData = null;
		}

		LogUtil.getInstance().writeLog("END:");
	}

	/*
	 * <pre> スーパークラスのメソッドを実装(オーバーライド) </pre>
	 */
	@Override
	public void onDestroy() {
		LogUtil.getInstance().writeLog("START:");
		// 処理キャンセルフラグを立ててリスナを解除
		ConnectDRControl connectDRCtrl = ConnectDRControl.getInstance();
		// The cancel flag is raised before the listener is removed. Worker threads and runnables
		// already posted by requestDat and loadRecordList check it and stop, instead of touching
		// the fields cleared below.
		isProcessCancel = true;
		connectDRCtrl.removeControlListener(this);

		super.onDestroy();
		requestListTime = 0L;
		arList = null;
		eventList = null;
		noArList = null;
		movieInfoDao = null;
		allVideoList = null;
		mainLopper = null;
		dcv002Fragment = null;
		dcv003Fragment = null;
		dcv014Fragment = null;
		activity = null;
		countEventData = 0;
		tabHost = null;
		tabDcv003 = null;
		txtTitle = null;
		// Pending callbacks are removed before the handler is nulled. Otherwise the delayed run()
		// that hides the transfer label could fire after textDataTransfer is gone.
		delayHandler.removeCallbacksAndMessages(null);
		textDataTransfer = null;
		delayHandler = null;
		isDownloadingVrecMovMng = false;
		isDownloadingMovPrct = false;
		isDownloadingMoveFileList = false;
		isUpdateList = false;
		isInvalidateDisp = false;
		isDownloadingMoveFile = false;
		LogUtil.getInstance().writeLog("END:");
	}

	/*
	 * <pre> スーパークラスのメソッドを実装(オーバーライド) </pre>
	 */
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		super.onResult(requestCode, resultCode, data);

		// Each child fragment's id is a layout resource id, and it serves as the request code when
		// the detail screen is opened. Only the low 16 bits of both sides are compared, so a
		// request code that kept only those bits still finds its fragment.
		if ((short) dcv002Fragment.getFragmentId() == (short) requestCode) {
			dcv002Fragment.onResult(requestCode, resultCode, data);
		} else if ((short) dcv003Fragment.getFragmentId() == (short) requestCode) {
			dcv003Fragment.onResult(requestCode, resultCode, data);
		} else if ((short) dcv014Fragment.getFragmentId() == (short) requestCode) {
			dcv014Fragment.onResult(requestCode, resultCode, data);
		}

	}
	
    /**
     * <pre> 選択行情報の前後の映像情報を検索して映像詳細画面に遷移する </pre>
     *
     * @param direction 移動方向
     */
	private final void playMoviePrevNext(int direction) {
		LogUtil.getInstance().writeLog("START:");

		// 移動方向設定
		int elementNo = (direction == 0) ? -1 : 1;
		// elementNo above turns direction 0 into -1 (previous row) and any other value into +1.
		// The current tab picks the list whose row ids are searched: 1 is the event list, 2 is the
		// diagnosis tab, which has no list, and any other index is the all-videos list.
		int tabNo = tabHost.getCurrentTab();
		List<Dcv000RowData> list = null;
		switch (tabNo) {
			case 1:
				list = dcv003Fragment.getList();
				break;
			case 2:
				list = null;
				break;
			default:
				list = dcv002Fragment.getList();
				break;
		}
		// On the diagnosis tab nothing is searched and no movie is requested.
		if (list == null)
			return;

		// 選択されている映像情報から前後の映像情報を検索して取得
		Dcv000RowData element = serchElement(list, currentRowData.getRowId() + elementNo);

		// 前後映像の映像データを要求
		requestGetMovieData(element);

		LogUtil.getInstance().writeLog("END:");
	}

	/**
	 * <pre> 指定rowIDを持つ映像情報を検索する </pre>
	 *
	 * @param list 検索を行う行データリスト
	 * @param rowId 検索するrowID
	 * @return 検索された映像情報
	 */
	private final Dcv000RowData serchElement(List<Dcv000RowData> list, int rowId) {
		LogUtil.getInstance().writeLog("START:");
		// The search is depth-first over the tree of rows. Only leaf rows are compared with rowId,
		// and the first match ends every level of the recursion.
		Dcv000RowData result = null;
	    for(Dcv000RowData group : list){
	        // 映像が見つかった場合、検索処理を終了する
	    	if(result != null) {
	    		break;
	    	}

	    	// Rows with children are searched recursively, and a match found there ends the loop
	    	// at the top of the next pass.
	    	if(group.isExistChild()) {
	    		// 存在する場合、さらにリストの中を探索
		        result = serchElement(group.getElements(), rowId);
	    	} else if (group.getRowId() == rowId){
	    		// 終端まで到達した場合、一致しているか確認
	    		result = group;
	    		break;
	    	}
	    }
		LogUtil.getInstance().writeLog("END:");
	    return result;
	}

	/*
	 * <pre> 行データを映像情報テーブルに登録する </pre>
	 *
	 * @param listType リストの種類
	 * @param result 処理済み情報リスト
	 */
	public final void insertTableMovieInfo(ListType listType, List<Dcv000RowData> result){
		LogUtil.getInstance().writeLog("START:");
		// Row ids are numbered from 0 in depth-first order over leaf rows only. For a group
		// holding a1 and a2 followed by a leaf b, the ids are a1=0, a2=1 and b=2. All the entities
		// go to the DAO in one insert call.
		List<MovieInfoEntity> entities = new ArrayList<MovieInfoEntity>();

		int rowId = 0;
		for(Dcv000RowData group : result){
			rowId = addEntities(listType, entities, group, rowId);
		}
		movieInfoDao.insert(entities);
		LogUtil.getInstance().writeLog("END:");
	}

	/*
	 * <pre> 指定したDcv000RowData情報からMovieInfoEntityインスタンスを生成する </pre>
	 *
	 * @param listType リストの種類
	 * @param entities MovieInfoEntityインスタンスリスト
	 * @param group 解析対象の行データ
	 * @param seqNo (recursive用の)順番
	 * @return int 次の順番
	 */
	private final int addEntities(ListType listType,
			List<MovieInfoEntity> entities, Dcv000RowData group, int seqNo) {

		LogUtil.getInstance().writeLog("START:"+seqNo);

		// Group rows get no entity of their own. Their children are numbered in order, and the
		// next free id is passed back up so numbering carries on across groups.
		if (group.isExistChild()){
			for(Dcv000RowData row : group.getElements()){
				seqNo = addEntities(listType, entities, row, seqNo);
			}
		} else {
			entities.add(createMovieInfoEntity(listType, group, seqNo++));
		}

		LogUtil.getInstance().writeLog("END:");
		return seqNo;
	}

	/*
	 * <pre> MovieInfoEntityインスタンスを作成して返す </pre>
	 *
	 * @param listType リスト種類
	 * @param group 解析対象の行データ
	 * @param seqNo 順番
	 * @return MovieInfoEntity インスタンス
	 */
	private final MovieInfoEntity createMovieInfoEntity(ListType listType, Dcv000RowData group, int seqNo) {
		LogUtil.getInstance().writeLog("START:"+seqNo);

		AR ar = group.getArData();
		// The list type is stored as its enum ordinal narrowed to a byte. The picture number and
		// frame number are narrowed to byte and int. The file index is the Event's protect value,
		// or 0 for a plain AR.
		byte listTypeNum = (byte)listType.ordinal();
		MovieInfoEntity entity = new MovieInfoEntity();
		entity.setListType(listTypeNum);
		entity.setRowId(seqNo);
		entity.setDetectDate(ar.getDetectDate());
		entity.setEventType(group.getEventType().getValue());
		entity.setTriggerType(ar.getTriggerType().getValue());
		entity.setPictureId((byte)ar.getPictureNo());
		entity.setPictureName(ar.getPictureName());
		entity.setEventTimestamp(ar.getTimestamp());
		entity.setFrameNo((int)ar.getFrameNo());
		entity.setFileIndex( (ar instanceof Event) ? (int)((Event)ar).getProtect() : 0) ;

		// The row itself gets the same list type and row id as its entity. moveActivityDcv005
		// later looks up the database row with exactly these two values, and serchElement matches
		// on the row id.
		group.setListType(listTypeNum);
		group.setRowId(seqNo);

		LogUtil.getInstance().writeLog("END:");
		return entity;
	}

	/*
	 * <pre> オーバーライドメソッド </pre>
	 */
	@Override
	protected void initialize() {
		LogUtil.getInstance().writeLog("START:");

		boolean flgFirstInit = false;
		// Views, lists, the DAO and the tabs are built only on the first call, while activity is
		// still null. Later calls only look for the diagnosis-tab request.
		if (activity == null) {

			mainLopper = new Handler(Looper.getMainLooper());

			activity = (AbstractActivity) getActivity();
			movieInfoDao = new MovieInfoDao(activity);

			// タイトル設定
			txtTitle = (TextView) activity.findViewById(R.id.txt_title);

			tabHost = (TabHost) activity.findViewById(R.id.tab_host);
			tabHost.setup();

			// Wi-Fi接続未完了状態にセット
			activity.setEnableWifiConnect(false);

			TabSpec tabAll = tabHost.newTabSpec(TabName.ALL);
			// すべて
			Drawable d = ContextCompat.getDrawable(activity, android.R.drawable.btn_radio);
			// setIndicator is called twice; the later call with the custom view is the one the tab
			// shows.
			tabAll.setIndicator(null, d);
			tabAll.setIndicator(createTabIndicator(R.drawable.tab_indicator_ar, R.string.dcv000_lbl_trips));
			tabAll.setContent(R.id.content_layout_1);
			tabHost.addTab(tabAll);

			// イベント
			TabSpec tabEvent = tabHost.newTabSpec(TabName.EVENT);
			tabDcv003 = createTabIndicator(R.drawable.tab_indicator_event, R.string.dcv000_lbl_event);
			tabEvent.setIndicator(tabDcv003);
			tabEvent.setContent(R.id.content_layout_2);
			tabHost.addTab(tabEvent);

			// 診断
			TabSpec tabAdventure = tabHost.newTabSpec(TabName.ADVENTURE);
			tabDcv004 = createTabIndicator(R.drawable.tab_indicator_diagnosis, R.string.dcv000_lbl_diagnosis);
			tabAdventure.setIndicator(tabDcv004);
			tabAdventure.setContent(R.id.content_layout_3);
			tabHost.addTab(tabAdventure);

			// タブ切替時のイベント
			tabHost.setOnTabChangedListener(this);

			// [画]画面上部のデータのインポートメッセージ表示領域
			textDataTransfer = (TextView) activity.findViewById(R.id.txt_data_transfer);
			// delayHandler runs on the main looper. It carries the delayed hide of the transfer
			// label and the delayed previous or next playback.
			delayHandler = new Handler(Looper.getMainLooper());

			// 各リストを生成
			arList = new ArrayList<AR>();
			eventList = new ArrayList<Event>();
			noArList = new ArrayList<AR>();

			// WiFi接続状態変化イベント用イベントフック登録
			ConnectDRControl connectDRCtrl = ConnectDRControl.getInstance();
			// Registering here makes onResponseConnect call noticeFinishedInit once the connection
			// succeeds.
			connectDRCtrl.addControlListener(this);

			flgFirstInit = true;
		}

		// Dcv000向けの Extra Value がある場合は診断タブへ移動する
		Dcv000ExtraValue dcv000ExtraValue = getExtraValue("EXTRA_VALUE_Dcv000Fragment",
				Dcv000ExtraValue.class);
		// When a diagnosis-tab request is waiting, its extra is removed first so a later
		// initialize does not switch tabs again. Wi-Fi handling is then left off instead of
		// starting a list load.
		if (dcv000ExtraValue != null) {
			// 二重処理防止のため Extra Value を消す
			removeExtraValue("EXTRA_VALUE_Dcv000Fragment");

			moveFragmentMovingCar();

		} else if (flgFirstInit) {
			// On a first start without that request, Wi-Fi is enabled, the connect dialog is
			// cleared, and a readiness check runs. It loads the list only if the child fragments
			// have already reported in.
			activity.setEnableWifiConnect(true);
			activity.updateDialogConnect(false);
			noticeFinishedInit(this);
		}

		LogUtil.getInstance().writeLog("END:");
	}

	/**
	 * タブインジケータ作成
	 *
	 * @param imageId 表示画像ID
	 * @param labelId 表示ラベルID
	 * @return View タブインジケータのView
	 */
	private final View createTabIndicator(int imageId, int labelId) {
		LogUtil.getInstance().writeLog("START:");
		// The indicator is inflated from a shared layout. Its icon and label are set from resource
		// ids, and the event tab's copy also holds the txt_row_count badge.
		View tabIndicator = View.inflate(getActivity(), R.layout.ften_custom_dcv000_tab, null);
		((ImageView) tabIndicator.findViewById(R.id.img_tab_icon)).setImageResource(imageId);
		((TextView) tabIndicator.findViewById(R.id.lbl_title)).setText(labelId);
		LogUtil.getInstance().writeLog("END:");
		return tabIndicator;
	}

	/**
	 * [画]診断タブへ移動する
	 */
	public final void moveFragmentMovingCar() {
		// Turning the Wi-Fi flag off before switching to tab 2 matters later. If the recorder is
		// connected when the user returns to the all or event tab, onTabChanged sees the flag off
		// and reloads the list instead of showing the connect dialog.
		LogUtil.getInstance().writeLog("START:");
		// Wi-Fi接続を無効にする
		activity.setEnableWifiConnect(false);

		// 診断タブを選択する
		tabHost.setCurrentTab(2);
		LogUtil.getInstance().writeLog("END:");
	}

	/**
	 * <pre> DcvXXXFragmentからの初期化完了通知 </pre>
	 *
	 * @param fragment 通知元のFragment
	 */
	public final void noticeFinishedInit(AbstractFragment fragment) {
		LogUtil.getInstance().writeLog("START:" + fragment.getFragmentId());

		// IDを基に、適切なFragmentへキャストする
		switch (fragment.getFragmentId()) {
			// Only the three child layout ids are kept. A call passing this fragment lands in the
			// default branch and just re-runs the readiness check below.
			case R.layout.fragment_dcv002:
				dcv002Fragment = (Dcv002Fragment) fragment;
				break;
			case R.layout.fragment_dcv003:
				dcv003Fragment = (Dcv003Fragment) fragment;
				break;
			case R.layout.fragment_dcv014:
				dcv014Fragment = (Dcv014Fragment) fragment;
				break;
			default:
				break;
		}

		// 全Fragmentの初期化完了後、Wi-Fi接続完了ならばファイルリスト更新を行う
		if (dcv002Fragment != null && dcv003Fragment != null && dcv014Fragment != null) {
			// All three child fragment references are needed before anything loads, because
			// requestDat, loadRecordList and invalidateDisp call into all of them.
			updateDialog(DialogType.DISMISS_PROC);
			// The file list is requested only in maintenance mode with the Wi-Fi flag on, so a
			// move to the diagnosis tab blocks the reload.
			if ((ConnectDRControl.getConnectStatus() == ConnectDRControl.ConnectStatus.MAINTENANCE_MODE)
					&& activity.getEnableWifiConnect()) {
				// ファイルリスト更新
				requestDat();
				loadRecordList();
			}
		}
		LogUtil.getInstance().writeLog("END:");
	}
	
	/**
	 * <pre> VREC_MOV_MNG.DAT のパスを取得.</pre>
	 * @return VREC_MOV_MNG.DAT のパス.
	 */
	private final File getVrecMovMngFilePath(){
		// Both management files are saved under the activity's app root path under fixed names,
		// and each download overwrites the previous copy.
		return new File(activity.getAppRootPath(), "VREC_MOV_MNG.DAT");
	}
	
	/**
	 * <pre> MOV_PRCT.DAT のパスを取得.</pre>
	 * @return MOV_PRCT.DAT のパス.
	 */
	private final File getMovPrctFilePath(){
		return new File(activity.getAppRootPath(), "MOV_PRCT.DAT");
	}

	/**
	 * <pre> VREC_MOV_MNG.DAT/MOV_PRCT.DAT/動画ファイルリストの FTP ダウンロード. </pre>
	 */
	private final void requestDat() {
		LogUtil.getInstance().writeLog("START:");

		// The request block runs on the UI thread, and it does nothing once the fragment has been
		// destroyed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.getInstance().writeLog("START:");

				if (isProcessCancel) {
					return;
				}

				// The lock is held while the three requests are issued. Any loadRecordList thread
				// that runs in that window sees it locked and skips the rebuild.
				reloadLock.lock();
				updateDialog(DialogType.PROC_WAIT);
				dcv014Fragment.showTransferLabel();
				try {
					// The three reload fields are reset, so a rebuild happens only after fresh
					// results for all three have arrived.
					reloadVrecMovMngFile = null;
					reloadMovPrctFile = null;
					reloadMoveFileList = null;

					ConnectDRControl connectDRCtrl = ConnectDRControl.getInstance();
					// Each busy flag is set before its request starts and cleared in its callback.
					// While any of them is set, updateDialog turns a dismiss into PROC_WAIT.
					isDownloadingVrecMovMng = true;
					connectDRCtrl.getVrecMovMngFile(FTP_INSTANCE_LISTUPDATE,
							getVrecMovMngFilePath().getPath(), new FtpGetFileCallbackHandler() {
								@Override
								public void onResponse(boolean result, String rcvMessage, String folderPath) {
									isDownloadingVrecMovMng = false;
									if (result) {
										reloadVrecMovMngFile = new File(folderPath);
									} else {
										// A failed download still leaves a non-null File, so the
										// all-three-present check can pass and the read step
										// reports the error instead of waiting forever.
										reloadVrecMovMngFile = new File("");
									}

									loadRecordList();
								}
							});

					isDownloadingMovPrct = true;
					connectDRCtrl.getMovPrctFile(FTP_INSTANCE_LISTUPDATE,
							getMovPrctFilePath().getPath(), new FtpGetFileCallbackHandler() {
								@Override
								public void onResponse(boolean result, String rcvMessage, String folderPath) {
									isDownloadingMovPrct = false;
									if (result) {
										reloadMovPrctFile = new File(folderPath);
									} else {
										reloadMovPrctFile = new File("");
									}

									loadRecordList();
								}
							});

					isDownloadingMoveFileList = true;
					connectDRCtrl.getMoveFileList(FTP_INSTANCE_LISTUPDATE,
							new FtpGetFileListCallbackHandler() {
								@Override
								public void onResponse(ArrayList<String> fileList) {
									isDownloadingMoveFileList = false;
									// The list callback stores whatever list it receives. The
									// rebuild treats only a non-null list as arrived.
									reloadMoveFileList = fileList;

									loadRecordList();
								}
							});
				} finally {
					reloadLock.unlock();
				}
				// This call follows the unlock. A callback whose own loadRecordList ran while the
				// lock was held still gets a rebuild attempt once all three results are in.
				loadRecordList();
				LogUtil.getInstance().writeLog("END:");
			}
		});
		Thread.yield();

		LogUtil.getInstance().writeLog("END:");
	}

	/**
	 * 録画情報リスト作成.
	 */
	private final void loadRecordList() {
		LogUtil.getInstance().writeLog("START:");

		// After cancellation no thread is started. The dialog and the child fragment's transfer
		// label are just cleared.
		if (isProcessCancel) {
			updateDialog(DialogType.DISMISS_PROC);
			if (dcv014Fragment != null) {
				dcv014Fragment.hideTransferLabel();
			}
			return;
		}

		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.getInstance().writeLog("START:");

				// The worker thread runs one step more favourable than the default priority.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT
						+ android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);

				// FTP ダウンロード実行中は何もしない.
				if (!reloadLock.isLocked()) {
					// The lock is only taken if it was free when checked. Otherwise the thread
					// exits quietly and relies on a later loadRecordList call.
					reloadLock.lock();
					isUpdateList = true;
					updateDialog(DialogType.PROC_WAIT);

					// loadResult starts as true. When not all three results are present yet, the
					// finally block takes the dismiss path, and that dismiss stays a wait dialog
					// while any download flag is still set.
					boolean loadResult = true;
					try {
						// FTP ダウンロードがすべて完了している場合のみリストを再生成する.
						if (reloadVrecMovMngFile != null
								&& reloadMovPrctFile != null
								&& reloadMoveFileList != null) {

							LogUtil.getInstance().writeLog("再生成開始");

							// The three lists and the event count are cleared below before
							// reading, so a rebuild never mixes in entries from an earlier pass.
							String appRootPath = activity.getAppRootPath();

							// 前回処理の結果が残っていた場合はクリアする.
							arList.clear();
							eventList.clear();
							noArList.clear();
							countEventData = 0;

							// VREC_MOV_MNG.DAT から AR情報のリストを作成する.
							try {
								List<AR> loadedArList = new ArrayList<AR>();
								List<AR> loadedNoArList = new ArrayList<AR>();
								// If the management file is missing, loadResult becomes false and
								// the MOV_PRCT step is skipped. The finally block then shows the
								// error dialog.
								if (reloadVrecMovMngFile.exists()) {

									loadedArList = CardFileIoUtils
											.loadVRecMovMngDat(
													reloadVrecMovMngFile.getPath(),
													reloadMoveFileList, appRootPath
											);
									// ファイルそのものが存在する情報に絞り込む
									for(AR targetAr : loadedArList) {
										// Only entries whose source file path was resolved against
										// the downloaded file list are kept for display.
										if(targetAr.getSrcFilePath() != null) {
											arList.add(targetAr);
										}
									}
									// 検出日検出時刻順にソートし直し
									new ArListHolder().sortList(arList);

									// VREC_MOV_MNG.DATから、 ファイルの存在しないArの情報のみのリストを作成する.
									loadedNoArList = CardFileIoUtils
											.loadNoVRecMovMngDat(
													reloadVrecMovMngFile.getPath(),
													reloadMoveFileList, appRootPath
											);

									// noArList keeps the entries without a file, because
									// execOnResult falls back to it when looking up a neighbouring
									// clip.
									noArList.addAll(loadedNoArList);

									loadResult = true;
								} else {
									loadResult = false;
								}
							} catch (IOException e) {
								LogUtil.getInstance().writeLog(e);
								loadResult = false;
							}

							// MOV_PRCT.DAT を読み込み ＆ VREC_MOV_MNG.DATのリストとマージする.
							try {
								// Events are read only if the AR step succeeded. A missing
								// MOV_PRCT file or an IOException also ends in the error dialog.
								if (loadResult) {
									List<Event> loadedEvtList = new ArrayList<Event>();
									if (reloadMovPrctFile.exists()) {

										loadedEvtList = CardFileIoUtils.loadMovPrctDat(
												reloadMovPrctFile.getPath(),
												reloadMoveFileList, appRootPath
										);
										// ファイルそのものが存在する情報に絞り込む
										for(Event targetEvt : loadedEvtList) {
											if(targetEvt.getSrcFilePath() != null) {
												eventList.add(targetEvt);
											}
										}

										// マージ処理.
										// AR情報に同じ画像名が無いイベントのみ AR情報リストへ追加する
										List<String> arPictureNames = new ArrayList<String>();
										// Merge by picture name. If arList holds names A and B and
										// the events carry B and C, only C's event is cloned into
										// arList. The name is then recorded, so a second event
										// named C is not added twice.
										for (AR ar : arList) {
											arPictureNames.add(ar.getPictureName());
										}
										for (Event event : eventList) {
											if (!arPictureNames.contains(event.getPictureName())) {
												arList.add(event.clone());
												arPictureNames.add(event.getPictureName());
											}
										}

										// 検出日検出時刻順にソートし直し
										new ArListHolder().sortList(arList);

										loadResult = true;
									} else {
										loadResult = false;
									}
								}
							} catch (IOException e) {
								LogUtil.getInstance().writeLog(e);
								loadResult = false;
							}

							// Once the rebuild succeeds, the reload fields are cleared, so a stray
							// later loadRecordList call finds nothing to rebuild until requestDat
							// runs again.
							if (loadResult) {
								// 保持しているデータを解放する
								reloadVrecMovMngFile = null;
								reloadMovPrctFile = null;
								reloadMoveFileList = null;
								LogUtil.getInstance().writeLog("再生成終了");
								// mainLopper is read into a local once, because onDestroy sets the
								// field to null.
								final Handler handler = mainLopper;
								if (!isProcessCancel && handler != null) {
									// The previous list time must be read before
									// createAllVideoList runs, because createEventData compares
									// each event's detect date with it to mark rows as new.
									saveTimeReqeustList();
									allVideoList = createAllVideoList();
									handler.post(new Runnable() {
										@Override
										public void run() {
											// invalidateDisp runs on the main thread because it
											// updates the child fragments' views, and it is
											// skipped if the fragment was destroyed in the
											// meantime.
											if (isProcessCancel) {
												return;
											}
											invalidateDisp();

											dcv014Fragment.startDinfToReports();
										}
									});
								}
							}
						}
					} finally {

						// isUpdateList is cleared first, so a dismiss after success actually
						// closes the dialog unless another job is still running.
						isUpdateList = false;
						if (loadResult) {
							updateDialog(DialogType.DISMISS_PROC);
						}else if (!isProcessCancel) {

							// On failure the label and the wait dialog are cleared and an alert is
							// shown. This is skipped after cancellation.
							dcv014Fragment.hideTransferLabel();
							activity.updateDialog(DialogType.DISMISS_PROC, true);

							// 再試行時は初期化完了通知を再実行する
							final CallbackHandler doAfterProcess = new CallbackHandler() {
								@Override
								public void onContinue() {
									// Retry re-runs the readiness check with the activity's
									// current fragment, and that re-issues requestDat if the
									// connection conditions still hold.
									noticeFinishedInit(activity.getFragment());
								}
							};

							// MovingCar選択時は診断タブへ移動する
							final CallbackHandler doSelectMovingCarProcess = new CallbackHandler() {
								@Override
								public void onContinue() {

										// The other alert choice moves to the diagnosis tab, which
										// also turns the Wi-Fi flag off.
										moveFragmentMovingCar();

								}
							};

							// 録画情報を読み込むエラーの場合
							// エラーメッセージを表示する。
							String msg = activity.getString(R.string.dcv000_msg_ng_video_list);
							activity.updateAlertDialog(null, msg, doAfterProcess, doSelectMovingCarProcess, true);
						}
						// The unlock is in the same finally as the dialog handling, so an
						// exception in the rebuild cannot leave later loads blocked.
						reloadLock.unlock();
					}
				}
				LogUtil.getInstance().writeLog("END:");
			}
		});
		th.start();
		LogUtil.getInstance().writeLog("END:");
	}

	/**
	 * 一覧取得時間保存
	 * @note DB経由で直近の取得日時を取得して、格納する時間を現在の時間に更新する
	 */
	private final void saveTimeReqeustList () {
		LogUtil.getInstance().writeLog("START:");

		AppSettingDao dao = new AppSettingDao(activity);
		// The stored time from the previous listing is kept in requestListTime before being
		// overwritten with the current time. Events detected after it are shown as new.
		requestListTime = dao.select().getRequestListDatetime();
		dao.updateReqListDatetime(System.currentTimeMillis());

		LogUtil.getInstance().writeLog("END:");
	}
	
	/**
	 * 画面更新
	 */
	private final void invalidateDisp() {
		LogUtil.getInstance().writeLog("START:");
		// While this flag is set, the dismiss calls made by the child fragments during createList
		// keep the wait dialog up.
		isInvalidateDisp = true;
		
		// すべてのビデオを作成＆更新
		dcv002Fragment.createList(allVideoList);
		// イベントのリストを作成＆更新
		dcv003Fragment.createList(allVideoList);

		dcv014Fragment.invalidateDisp();
		// イベントの件数処理
		if (countEventData != 0) {
			// The event tab badge shows countEventData, the number of events newer than the
			// previous listing that createEventData counted.
			TextView txtRowCount = (TextView) tabDcv003.findViewById(R.id.txt_row_count);
			txtRowCount.setVisibility(View.VISIBLE);
			txtRowCount.setText(String.valueOf(countEventData));
		} else {
			TextView txtRowCount = (TextView) tabDcv003.findViewById(R.id.txt_row_count);
			// With no new events the badge is hidden. It is also invalidated so a number drawn
			// earlier is cleared.
			if (txtRowCount.getVisibility() == View.VISIBLE) {
				txtRowCount.setVisibility(View.INVISIBLE);
			}
			// 既表示の場合の表示クリア対応
			txtRowCount.invalidate();
		}

		// 画面上部のデータインポートメッセージ表示処理
		textDataTransfer.setVisibility(View.VISIBLE);
		// The data-transfer label is shown, and run() hides it after DISP_DATA_TRANSFERRING_TIME
		// (5000) on delayHandler.
		delayHandler.postDelayed(this, DISP_DATA_TRANSFERRING_TIME);
		isInvalidateDisp = false;
		// The flag is cleared before this dismiss, so the dialog closes unless a download or list
		// build is still active.
		updateDialog(DialogType.DISMISS_PROC);

		LogUtil.getInstance().writeLog("END:");
	}

	/*
	 * <pre> AR情報からすべてのビデオのリストを作成する </pre>
	 *
	 * @return すべてのビデオのリスト
	 */
	private List<Dcv000RowData> createAllVideoList(){

		LogUtil.getInstance().writeLog("START:");
		List<Dcv000RowData> result = new ArrayList<Dcv000RowData>();
		List<Dcv000RowData> tempList = new ArrayList<Dcv000RowData>();
		List<String> nameList = new ArrayList<String>() ;

		// 既存ファイルの情報を取得
		List<MovieInfoEntity> movieInfoEntityList = movieInfoDao.selectAll();
		// DBの初期化
		movieInfoDao.delete(null, null);

		// 読み込み速度向上のため、MapにDBからの読み込み情報を格納する
		Map<String,MovieInfoEntity> movieInfoEntityMap = new HashMap<String,MovieInfoEntity>();
		for(MovieInfoEntity entity : movieInfoEntityList){
			// The key is the detect date as a string. Rows look it up with String.valueOf of their
			// own detect date, so the two must give the same text.
			movieInfoEntityMap.put( entity.getDetectDate().toString(), entity);
		}

		// 常時記録と関連するイベント情報をセットで同一ビデオとして作成
		long detectDate = -1;
		Iterator<AR> iterator = arList.iterator();
		String timeHour = null;
		while (iterator.hasNext()) {
			AR ar = iterator.next();
			LogUtil.getInstance().writeLog(ar.getPictureName());
			// Entries without a trigger type are skipped entirely and do not start or close a
			// group.
			if (ar.getTriggerType() == null) {

				// 念の為処理スキップ
				continue;
			}

			// 同一画像名称の場合＝同一イベントの場合スキップ
			if( !isAddFileNmaeList(nameList, ar.getPictureName()) ) {

				// 画像と一致するイベントを抽出
				List<Dcv000RowData> eventList = new ArrayList<Dcv000RowData>();
				// The local eventList shadows the field. createEventData reads the loaded events
				// from this.eventList and fills this local list with the matching rows.
				createEventData(ar, movieInfoEntityMap, eventList);
				boolean isEvent = (eventList.size() == 0)? false:true;

				// イベントが存在しない場合は常時記録のエントリーを作る
				Dcv000RowData parkingData = null;
				// An AR with no matching event becomes a single always-record row. An AR with
				// matching events shows only those event rows.
				if (!isEvent) {
					parkingData = createAlwayRecord(ar, movieInfoEntityMap.get(String.valueOf(ar.getDetectDate())));
				}

				// ファイル名の先頭部分単位でデータをまとめる
				String[] filename = ar.getPictureName().split(PICTURENAME_SEPARATE_CHAR);
				LogUtil.getInstance().writeLog(filename[0]);
				// Rows are grouped by the part of the picture name before the first underscore.
				// For names P_0001, P_0002 and Q_0001, the first two form one group and Q starts a
				// second one. The group's date is that of its first AR.
				if (timeHour == null) {
					// 初回
					detectDate = ar.getDetectDate();
					timeHour = filename[0];
					tempList = setAllVideoSet(tempList, parkingData, eventList);

				} else if (timeHour.equals(filename[0])) {

					// 同一の場合はtmpListに追加
					tempList = setAllVideoSet(tempList, parkingData, eventList);
				} else {
					// 違う場合はtempListを1つのグループとしてresultに追加処理を行う
					result.add(createGroupHeader(tempList, detectDate));

					// tempListの初期化を行い、tmpListに格納する
					tempList = new ArrayList<Dcv000RowData>();
					// detectDate | timeHourの更新
					detectDate = ar.getDetectDate();
					timeHour = filename[0];
					tempList = setAllVideoSet(tempList, parkingData, eventList);
				}
			}
		}

		// 最後のtmpListが残っているので処理を実施
		if(!tempList.isEmpty()){
			// The last open group is only added after the loop ends. When nothing was added, no
			// empty group header is produced.
			result.add(createGroupHeader(tempList, detectDate));
		}

		// 降順にソート
		sortMovieList(result);

		LogUtil.getInstance().writeLog("END:");
		return result;

	}

	/**
	 * リストに同一ファイルが存在しないかの確認処理を行う
	 * 
	 * @param nameList 既に処理の終わったリスト
	 * @param addFileName 対象のファイル名
	 * @return true 存在する場合 false 存在していない場合 
	 */
	private boolean isAddFileNmaeList(final List<String> nameList, final String addFileName) {
		// Returns true only when the name was already seen. Otherwise the name is recorded and
		// false is returned, so each picture name produces rows only once.
		if( nameList.size() == 0 ) {
			nameList.add(addFileName);
			return false;
		} else if ( nameList.contains(addFileName) ) {
			return true;
		}
		nameList.add(addFileName);
		return false;
	}
	
	/**
	 * <pre> 画像名が一致するイベントの行データを作成する </pre>
	 *
	 * @param ar 処理対象のAR情報
	 * @param movieInfoEntityMap movieInfoEntityのMapオブジェクト
	 * @param eventList 新規イベント格納リスト
	 */
	private void createEventData(AR ar, Map<String, MovieInfoEntity> movieInfoEntityMap, List<Dcv000RowData> eventList) {
		LogUtil.getInstance().writeLog("START:");
		// Every event whose picture name equals the AR's becomes a DETECT row. An AR can therefore
		// get several event rows.
		for(Event event : this.eventList){
			// 画像名が一致するイベントを抽出
			if(ar.getPictureName().equals(event.getPictureName())){
	    		Dcv000RowData tempElement = new Dcv000RowData();
	    		MovieInfoEntity tempEntity = movieInfoEntityMap.get(String.valueOf(event.getDetectDate()));
	    		tempElement.setEventType(EventType.DETECT);

	    		// 一致するイベントのTriggerTypeを設定
	    		tempElement.setTriggerType(event.getTriggerType().getValue());

				tempElement.setArData(event);
	    		// With a stored entity, both saved paths are added. The row counts as fetched when
	    		// the first path is non-null.
	    		if (tempEntity != null) { // null check
	    			// 映像ファイルパスを2つ追加
	    			tempElement.addMoviePath(tempEntity.getFilePathMovie());
	    			tempElement.addMoviePath(tempEntity.getFilePathMovie2());
	    			tempElement.setGetMovie(tempEntity.getFilePathMovie() != null);

	    		}

	    		eventList.add(tempElement);
    			// Each event newer than the previous listing time is marked new and increases the
    			// tab badge count.
    			if(requestListTime < event.getDetectDate()){
    				// 前回のリスト取得日時より新しい場合、new表示
    				tempElement.setNewData(true);
    				countEventData ++;
    			}
			}
		}
		LogUtil.getInstance().writeLog("END:");
	}

	/**
	 * 画面表示に用いる常時記録データの作成を行う
	 *
	 * @param ar 常時記録情報
	 * @param entity 常時記録の元データ
	 * @return Dcv000RowData 作成した画面表示用に加工したデータ
	 */
	private Dcv000RowData createAlwayRecord(AR ar, MovieInfoEntity entity) {
		LogUtil.getInstance().writeLog("START:");
		Dcv000RowData tempParkingData = new Dcv000RowData();
		tempParkingData.setArData(ar);
		// Always-record rows get the AR_REC trigger and at most one stored path.
		tempParkingData.setTriggerType(TriggerTypes.AR_REC.getValue());
		if (entity != null) { // null check
			tempParkingData.addMoviePath(entity.getFilePathMovie());
			tempParkingData.setGetMovie(entity.getFilePathMovie() != null);
		}
		LogUtil.getInstance().writeLog("END:");
		return tempParkingData;
	}

	/**
	 * <pre> AVDグルーピング化 </pre>
	 *
	 * @param tempList 設定対象のリスト
	 * @param detectDate 検出日時
	 * @return Dcv000RowData イベントグループデータ
	 */
	private Dcv000RowData createGroupHeader(List<Dcv000RowData> tempList, long detectDate) {
		LogUtil.getInstance().writeLog("START:");

		List<Dcv000RowData> tmpResultList = new ArrayList<Dcv000RowData>() ;
		// The group's rows are sorted newest first before AVD runs are built.
		sortMovieList(tempList);

		List<Dcv000RowData> tmpElements = null ;
		int nowPictureNo = -1;
		for (Dcv000RowData row : tempList) {
			if ((row != null)
					&& (row.getEventType() == EventType.AVD)) {
				// [AVD対応] チャプター番号の連番処理を行う
				String pictureName = row.getArData().getPictureName();
				// For AVD rows, the chapter number is the four characters between the fixed start
				// and end positions of the picture name.
				String str = pictureName.substring(PICTURENAME_CHAPTER_START, PICTURENAME_CHAPTER_END);

				int picureNo = Integer.parseInt(str);
				// While nowPictureNo is -1 no AVD row has been seen, so the first one opens a run.
				if (nowPictureNo == -1) {
					// 一発目のListを追加
					tmpElements = new ArrayList<Dcv000RowData>() ;
					tmpElements.add(row);
				} else {
					// A difference above one starts a new run. With a previous chapter of 5,
					// chapter 7 gives 2 and closes the run, while chapter 6 gives 1 and joins it.
					// After a non-AVD row, nowPictureNo still holds the last AVD chapter.
					if ((picureNo - nowPictureNo) > 1) {
						// 連番外のAVDが存在した場合
						if ((tmpElements != null) && (tmpElements.size() != 0)) {
							tmpResultList.add(createAdventureGroup(tmpElements)) ;
						}
						tmpElements = new ArrayList<Dcv000RowData>() ;
						tmpElements.add(row);
					} else if ((picureNo - nowPictureNo) <= 1) {
						// 一つ前のAVDの連番+1以下の場合はまとめる
						tmpElements.add(row);
					} else {
						continue;
					}
				}
				nowPictureNo = picureNo;
			} else {
				// 連番をまとめたリストがあるときはその登録を行う
				if( (tmpElements != null) && (tmpElements.size() != 0) ) {
					// A non-AVD row closes any open AVD run and is then added on its own, so it
					// keeps its position between runs.
					tmpResultList.add(createAdventureGroup(tmpElements)) ;
				}

				// 初期化
				tmpElements = new ArrayList<Dcv000RowData>() ;

				// 個別に登録
				tmpResultList.add(row);
			}
		}
		// A run still open at the end of the rows is closed here.
		if( (tmpElements != null) && (tmpElements.size() != 0) ) {
			tmpResultList.add(createAdventureGroup(tmpElements)) ;
		}

		// The header carries only a fresh AR with the group's detect date. The comparator and
		// serchElement use this date and the children.
		Dcv000RowData groupHeader = new Dcv000RowData();
		AR ar = new AR();
		ar.setDetectDate(detectDate);
		groupHeader.setArData(ar);
		groupHeader.setElements(tmpResultList);
		LogUtil.getInstance().writeLog("END:");
		return groupHeader;
	}

	/**
	 * AVDを連結したデータを作成する.
	 *
	 * @param elements Dcv000RowData 連結するデータのList ソートを行った後のリスト
	 * @return Dcv000RowData 連結したデータ
	 */
	private Dcv000RowData createAdventureGroup(List<Dcv000RowData> elements) {

		LogUtil.getInstance().writeLog("START:");
		Dcv000RowData result = new Dcv000RowData();

		// 連結するリストを要素としてセット
		result.setElements(elements);
		result.setEventType(EventType.AVD);
		// The run's date and picture details come from its last element, which after the
		// newest-first sort is the earliest one.
		int size = elements.size() - 1;
		AR work = elements.get(size).getArData();
		AR ar = new AR();

		// データの整形
		ar.setDetectDate(elements.get(size).getArData().getDetectDate());
		ar.setPictureName(work.getPictureName(),
				work.getSrcFilePath(), work.getOutFilePath(),
				work.getOutTmpFilePath());
		result.setArData(ar);

		LogUtil.getInstance().writeLog("END:");
		return result;

	}
	/**
	 * 各データから新しいListを作成して返す
	 *
	 * @param tempList 追加対象のTmpList
	 * @param parkingData 常時記録データ
	 * @param eventList イベントリスト
	 * @return TmpList 全てのイベント、常時記録データを連結したデータ
	 */
	private List<Dcv000RowData> setAllVideoSet(List<Dcv000RowData> tempList,
			Dcv000RowData parkingData, List<Dcv000RowData> eventList) {
		LogUtil.getInstance().writeLog("START:");
		// A new list is returned, so the caller must use the return value. The always-record row
		// goes before the event rows.
		List<Dcv000RowData> tempGroups = new ArrayList<Dcv000RowData>(tempList);
		if (parkingData != null) {

			// 常時記録データが存在する場合のみ追加する
			tempGroups.add(parkingData);
	}
		if (eventList.size() != 0) {
			tempGroups.addAll(eventList);
		}

		LogUtil.getInstance().writeLog("END:");
		return tempGroups;
	}

	/**
	 * <pre> 行データリストの並び替え </pre>
	 *
	 * @param list 行データリスト
	 */
	private void sortMovieList(List<Dcv000RowData> list) {
		// COMPARATOR orders rows newest first by their AR detect date.
		Collections.sort(list, COMPARATOR);
	}

	/*
	 * <pre> オーバーライドメソッド </pre>
	 */
	@Override
	public void onRecieveLiveImage(boolean result, String message, byte[] data) {
	}

	/*
	 * <pre> 行データの比較クラス。AR.getDetectDateで比較。 </pre>
	 */
	private static final class Dcv000RowDataComparator implements Comparator<Dcv000RowData> {

		/*
		 * <pre> 比較処理 </pre>
		 *
		 * @return 比較結果
		 * @param left 比較対象A
		 * @param right 比較対象B
		 */
		@Override
		public int compare(Dcv000RowData left, Dcv000RowData right) {
			// Newer detect dates sort first. Equal dates return 0, and the sort keeps such rows in
			// their existing order.
			int ret = 0;
			if (left.getArData().getDetectDate() > right.getArData().getDetectDate()) {
				ret = -1;
			} else if (left.getArData().getDetectDate() < right.getArData().getDetectDate()) {
				ret = 1;
			}

			return ret;
		}
	}

	/*
	 * <pre> オーバーライドメソッド </pre>
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		LogUtil.getInstance().writeLog("START:");
		Dcv000ExpandableListAdapter adapter = (Dcv000ExpandableListAdapter) parent.getExpandableListAdapter();

		Dcv000RowData movieData = adapter.getGroup(groupPosition);

		// Only a group without children opens a movie. Returning true marks the click as handled,
		// so the list view does not apply its default expand handling.
		if (!movieData.isExistChild()) {
			requestGetMovieData(movieData);

		}

		LogUtil.getInstance().writeLog("END:");
		return true;
	}

	/*
	 * <pre> オーバーライドメソッド </pre>
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		LogUtil.getInstance().writeLog("START:");
		Dcv000ExpandableListAdapter adapter = (Dcv000ExpandableListAdapter) parent.getExpandableListAdapter();
		// A child row always requests its movie directly.
		Dcv000RowData movieData = adapter.getChild(groupPosition, childPosition);
		requestGetMovieData(movieData);
		LogUtil.getInstance().writeLog("END:");
		return true;
	}

	/**
	 * 映像データ要求データ取得.
	 *
	 * @param movieData 映像データ
	 * @note 映像詳細画面再生時のListPos取得のために前後の映像を検索する
	 */
	private final void requestGetMovieData(Dcv000RowData movieData) {
		LogUtil.getInstance().writeLog("START:");
		List<Dcv000RowData> list = null;
		// Same tab-to-list mapping as playMoviePrevNext, and the diagnosis tab returns without a
		// request.
		switch (tabHost.getCurrentTab()) {
			case 1:
				list = dcv003Fragment.getList();
				break;
			case 2:
				list = null;
				break;
			default:
				list = dcv002Fragment.getList();
				break;
		}
		if (list == null)
			return;

		// The position flags come from neighbouring row ids. In a list numbered 0 to 4, row 0 is
		// First, row 4 is Last, row 2 is None, and a single row 0 is FirstAndLast.
		ListPosType listPos = ListPosType.None;
		Dcv000RowData target = serchElement(list, movieData.getRowId() - 1);
		if(target == null) {
			// １つ手前が取得できない場合は最初の画像
			listPos = ListPosType.First;
		}

		target = serchElement(list, movieData.getRowId() + 1);
		if(target == null) {
			// １つ後ろが取得できない場合は最後の画像
			if(listPos == ListPosType.First) {
				listPos = ListPosType.FirstAndLast;
			}else {

				listPos = ListPosType.Last;
			}
		}

		requestGetMovieData(movieData, movieData.getArData(), listPos);
		LogUtil.getInstance().writeLog("END:");
	}

	/**
	 * 映像データ要求データ取得.
	 *
	 * @param movieData 映像データ
	 * @param ar 現在処理対象のAR情報
	 * @param listPos 行カーソル位置
	 */
	private final void requestGetMovieData(final Dcv000RowData movieData, AR ar, ListPosType listPos) {
		LogUtil.getInstance().writeLog("START:");
		// A row already fetched goes straight to the detail screen with its event's protect value,
		// or 0 for a plain AR.
		if (movieData.isGetMovie()) {
			isDownloadingMoveFile = false;
			AR targeAr = movieData.getArData();
			moveActivityDcv005(movieData,
					(targeAr instanceof Event)? (int)((Event)targeAr).getProtect() : 0 , listPos);
			return;

		} else {
			// 取得中のダイアログ表示
			isDownloadingMoveFile = true;
			final boolean optionMoveFile = true;
			// Cancelling the wait dialog clears the busy flag, closes the dialog and clears the
			// pending FTP process for the movie instance.
			activity.updateProcWaitCancelDialog(null, new CallbackHandler() {
				@Override
				public void onContinue() {
					isDownloadingMoveFile = false;

					activity.updateDialog(DialogType.DISMISS_PROC, optionMoveFile);
					ConnectDRControl connectDRControl = ConnectDRControl.getInstance();
					connectDRControl.clearFTPProcess(FTP_INSTANCE_MOVEDOWNLOAD);
				}
			}, true);

			// データの取得
			ConnectDRControl connectDRCtrl = ConnectDRControl.getInstance();
			// Any earlier movie transfer on the same instance is cleared before the new one
			// starts.
			connectDRCtrl.clearFTPProcess(FTP_INSTANCE_MOVEDOWNLOAD);

			// The source and output paths come from the AR passed in. That AR is either the row's
			// own or a neighbour chosen by execOnResult.
			connectDRCtrl.getFile(FTP_INSTANCE_MOVEDOWNLOAD,
					ar.getSrcFilePath(), ar.getOutFilePath(), 60, new FtpGetFileCallbackHandler() {

				@Override
				public void onResponse(boolean result, String rcvMessage, String folderPath) {
					LogUtil.getInstance().writeLog("START:" + result);

					// The flag is cleared before the dismiss, so the dialog can close unless
					// another job is busy.
					isDownloadingMoveFile = false;
					updateDialog(DialogType.DISMISS_PROC);
					if (result) {
						MovieInfo file = new MovieInfo();
						file.setSaveFileFullPath(folderPath);

						// 対象ファイルに存在するAR情報の更新.
						AR targetAr = searchAR(ar.getPictureName(), 0);
						updateAR(targetAr, folderPath);
						// Each download adds one path to the row, and execOnResult counts these
						// paths to decide when to stop.
						movieData.addMoviePath(folderPath);

						// 前後映像の取得要否を判断して詳細画面へ遷移
						execOnResult(movieData, listPos);

					} else {
						// ファイル取得失敗の場合の処理
						activity.updateDialog(DialogType.DISMISS_PROC, optionMoveFile);

						// OK選択時はエラーダイアログの消去のみ行う
						final CallbackHandler cb = new CallbackHandler() {
							@Override
							public void onContinue() {
								activity.updateDialog(DialogType.DISMISS_PROC, optionMoveFile);
							}
						};
						// A failed download only shows an alert, and the row stays unfetched.
						String msg = activity.getString(R.string.dcv000_msg_ng_movie_download);
						activity.updateAlertDialog(null, msg, cb, optionMoveFile);
					}

					LogUtil.getInstance().writeLog("END:");
				}
			});
		}
		LogUtil.getInstance().writeLog("END:");
	}

	/**
	 * ファイル取得後対象映像のAR更新処理
	 * @param ar AR_LIST側の更新対象AR
	 * @param folderPath ダウンロードした映像が保存されたファイルパス
	 */
	private void updateAR(AR ar, String folderPath) {

		// MOVE 読み込みの場合は処理をスキップ
		if(ar.getLoadType() != LoadTypes.MOVE) {

			// mp4ファイル開く
			Mp4FileParser parser = new Mp4FileParser();
			// AR entries loaded as MOVE are not parsed. For the others, the parsed MP4 is used to
			// update the AR's times, and the parser is closed in finally even if parsing fails.
			try {
				parser.parse(folderPath);

				// 動画時刻AR_LIST側へ設定
				CardFileIoUtils.updateAR(ar, parser);
			} catch (IOException e) {

				LogUtil.getInstance().writeLog(e);
			} finally {
				parser.close();
			}
		}
	}

	/**
	 * ダウンロード後、前後映像の取得要否を判断して詳細画面へ遷移する
	 *
	 * @param movieData 映像データ
	 * @param listPos 行カーソル位置
	 */
	private void execOnResult(final Dcv000RowData movieData, ListPosType listPos) {
		LogUtil.getInstance().writeLog("START:");
		// Neighbour fetching applies only to Event rows that still have fewer than
		// GET_MOVIE_MAX_COUNT paths. Anything else opens the detail screen at once.
		isDownloadingMoveFile = false;
		AR targeAR = movieData.getArData();

		Event event = (targeAR instanceof Event)? (Event)(targeAR) : null;
		boolean isEvent = (event != null)? true: false;
		boolean isTemperCase = false;

		// 動画が最大数ある場合は前後映像を取得しない
		if (!isEvent || (movieData.getMoviePath().size()== GET_MOVIE_MAX_COUNT)) {
			isTemperCase = true;
		} else {

			// 対象画像の連番から、連番+1の対象画像を取得
			AR nextAR = searchAR(event.getPictureName(), +1);
			// Neighbours are looked up first among displayed entries and then among entries
			// without a file.
			if (nextAR == null) {
				nextAR = searchNoAR(event.getPictureName(), +1);
			}

			// 対象画像の連番から、連番-1の対象画像を取得
			AR prevAR = searchAR(event.getPictureName(), -1);
			if (prevAR == null) {
				prevAR = searchNoAR(event.getPictureName(), -1);
			}
			AR nowAR = searchAR(event.getPictureName(), 0);
			AR targetAR = null;
			// Parking example: event time 100000 with the current clip ending at 150000 gives
			// 150000 <= 160000, so the next clip is fetched. A clip ending at 170000 fetches
			// nothing more.
			if (event.getTriggerType() == TriggerTypes.PARKING_REC) {
				// 駐車検出の場合は、現画像の最終フレームがイベント後60秒以内なら次画像を取得
				if (nextAR != null) {
					if (nowAR.getLastFrameTimestamp() <= (event.getTimestamp() + EVENT_PARK_AFTER_TIME)) {
						targetAR = nextAR;
					} else {
						isTemperCase = true;
					}
				} else {
					isTemperCase = true;
				}
			} else if (event.getProtect() == 0) {
				// プロテクト値が0の場合は、現画像の最終フレームがイベント後8秒以内なら次画像を取得
				if (nextAR != null) {
					// Unprotected events use the 8000 window. With event time 100000, a clip
					// ending at 107000 fetches the next clip, and one ending at 109000 does not.
					if (nowAR.getLastFrameTimestamp() <= (event.getTimestamp() + EVENT_AFTER_TIME)) {
						targetAR = nextAR;
					} else {
						isTemperCase = true;
					}
				} else {
					isTemperCase = true;
				}
			} else {
				// プロテクトに値がある場合は、イベント前12秒が現画像の開始以前なら前画像を取得

				if (prevAR != null) {
					// Protected events look backwards. With event time 100000 and the current clip
					// starting at 95000, 88000 <= 95000, so the previous clip is fetched. A clip
					// starting at 85000 fetches nothing more.
					if ((event.getTimestamp() - EVENT_BEFORE_TIME) <= nowAR.getTimestamp()) {
						targetAR = prevAR;
					} else {
						isTemperCase = true;
					}
				} else {
					isTemperCase = true;
				}
			}
			if( !isTemperCase ) {
				// A neighbour taken from noArList is added to arList so that the download
				// callback's searchAR(name, 0) finds it and can update its times.
				if (!arList.contains(targetAR)) {
					arList.add(targetAR);
				}
				final AR finalAR = targetAR;
				// The neighbour download is posted to the main thread with the same row. Its
				// callback comes back here, and by then the row holds two paths and goes to the
				// detail screen.
				mainLopper.post(new Runnable() {
					@Override
					public void run() {
						requestGetMovieData(movieData, finalAR, listPos);
					}
				});
				return;
			}
		}

		// 前後画像入手の処理が終わった場合は詳細画面へ遷移
		moveActivityDcv005(movieData, (isEvent)? (int)event.getProtect() : 0, listPos);

		LogUtil.getInstance().writeLog("END:");
	}

	/**
	 * 連番を変化させた画像名のAR情報をAR情報リストから検索する
	 *
	 * @param pictureName 検索対象の画像名
	 * @param number 検索対象の連番の変化
	 */
	private final AR searchAR(String pictureName, int number) {
		String[] nameElements = pictureName.split(PICTURENAME_SEPARATE_CHAR);
		// The name is split at underscores. Only the first part and the second part, read as an
		// int, are used, and the number is written back as four zero-padded digits: A_0009 with +1
		// gives A_0010.
		int nowNameNumber = Integer.valueOf(nameElements[1]);
		int temperNameNumber = nowNameNumber + number;

		// 連番が0以下の場合は該当なしとする
		if (temperNameNumber <= 0) {
			return null;
		}

		String temperPictureName = nameElements[0] + PICTURENAME_SEPARATE_CHAR
				+ String.format("%04d", temperNameNumber);
		for (int i = 0, len = arList.size(); i < len; i++) {
			if (temperPictureName.equals(arList.get(i).getPictureName())) {
				return arList.get(i);
			}
		}
		return null;
	}

	/**
	 * 連番を変化させた画像名のAR情報をファイルの存在しないAR情報リストから検索する
	 *
	 * @param pictureName 検索対象の画像名
	 * @param number 検索対象の連番の変化(＋－の指定可能)
	 */
	private final AR searchNoAR(String pictureName, int number) {
		String[] nameElements = pictureName.split(PICTURENAME_SEPARATE_CHAR);
		// Same rebuild and match as searchAR, but searched in the list of entries without a file.
		int nowNameNumber = Integer.valueOf(nameElements[1]);
		int temperNameNumber = nowNameNumber + number;

		// 連番が0以下の場合は該当なしとする
		if (temperNameNumber <= 0) {
			return null;
		}

		String temperFileName = nameElements[0] + PICTURENAME_SEPARATE_CHAR
				+ String.format("%04d", temperNameNumber);
		for (int i = 0, len = noArList.size(); i < len; i++) {
			if (temperFileName.equals(noArList.get(i).getPictureName())) {
				return noArList.get(i);
			}
		}
		return null;
	}

	/**
	 * <pre> Activityを呼ぶ </pre>
	 *
	 * @param movieData 映像データ
	 * @param protect 呼び出し対象のProtect値
	 * @param listPos 行カーソル位置
	 */
	private final void moveActivityDcv005(Dcv000RowData movieData, int protect, Const.ListPosType listPos) {
		LogUtil.getInstance().writeLog("START:");
		AR ar = movieData.getArData();
		// The database row is found by the list type and row id written by createMovieInfoEntity.
		// With no match, a new entity is filled and passed to update with the same condition.
		String where = "list_type = ? and row_id = ?";
		String[] args = new String[] { String.valueOf(movieData.getListType()), String.valueOf(movieData.getRowId()) };
		List<MovieInfoEntity> result = movieInfoDao.select(where, args);

		// resultが存在しない場合newする
		MovieInfoEntity entity = (result.isEmpty()) ? new MovieInfoEntity() : result.get(0);
		// The first and second movie paths fill the two path and thumbnail columns in order. A
		// failed thumbnail only logs the error.
		Iterator<String> iterator = movieData.getMoviePath().iterator();
		if(iterator.hasNext()){
			entity.setFilePathMovie(iterator.next());
			try {
				entity.setFilePathThumb(BitmapUtils.createThumbnail(entity.getFilePathMovie()));
			} catch (IOException e) {
				LogUtil.getInstance().writeLog(e);
			}
		}
		if(iterator.hasNext()){
			entity.setFilePathMovie2(iterator.next());
			try {
				entity.setFilePathThumb2(BitmapUtils.createThumbnail(entity.getFilePathMovie2()));
			} catch (IOException e) {
				LogUtil.getInstance().writeLog(e);
			}
		}
		movieInfoDao.update(entity, where, args);

		// The row is marked fetched and no longer new, so a later click skips the download.
		movieData.setGetMovie(true);
		movieData.setNewData(false);

		// currentRowData is what onResume uses to find the previous or next row when the detail
		// screen returns.
		currentRowData = movieData;
		Dcv005ExtraValue extraValue = new Dcv005ExtraValue();

		extraValue.setListType(movieData.getListType());
		extraValue.setRowId(movieData.getRowId());
		extraValue.setDetectDate(ar.getDetectDate());

		extraValue.setListPos(listPos.getValue());

		// 映像詳細画面へ遷移
		activity.moveActivity(Dcv005Activity.class, extraValue, getFragmentId());
		// The dismiss goes through updateDialog, so the wait dialog stays if other work is still
		// running.
		updateDialog(DialogType.DISMISS_PROC);
		LogUtil.getInstance().writeLog("END:");
	}

	/*
	 * <pre> オーバーライドメソッド </pre>
	 */
	@Override
	public void onTabChanged(String tabId) {
		LogUtil.getInstance().writeLog("START:");
		// This is true only when the recorder is in maintenance mode while the Wi-Fi flag is off,
		// as moveFragmentMovingCar leaves it. In that case the list is reloaded; when the flag was
		// already on, the connect dialog is shown.
		boolean isExistNetwork = (ConnectDRControl.getConnectStatus() == ConnectStatus.MAINTENANCE_MODE)
				&& !activity.getEnableWifiConnect();

		switch (tabId) {
			case TabName.EVENT:
				// イベント件数リセット
				TextView txtRowCount = (TextView) tabDcv003.findViewById(R.id.txt_row_count);
				// Opening the event tab hides the new-event badge.
				if (txtRowCount.getVisibility() == View.VISIBLE) {
					txtRowCount.setVisibility(View.INVISIBLE);
				}
				txtTitle.setText(R.string.dcv000_lbl_event);

				// Wi-Fi接続を有効にする
				activity.setEnableWifiConnect(true);
				if (isExistNetwork) {
					noticeFinishedInit(activity.getFragment());
				} else {
					// 接続ダイアログ表示
					activity.updateDialogConnect(true);
				}
				break;
			// The diagnosis tab changes only the title and leaves the Wi-Fi flag untouched.
			case TabName.ADVENTURE:
				txtTitle.setText(R.string.dcv000_lbl_diagnosis_title);
				break;
			case TabName.ALL:
			default:
				txtTitle.setText(R.string.dcv000_lbl_trips);

				// Wi-Fi接続を有効にする
				activity.setEnableWifiConnect(true);
				if (isExistNetwork) {
					noticeFinishedInit(activity.getFragment());
				} else {
					// 接続ダイアログ表示
					activity.updateDialogConnect(true);
				}
				break;
		}
		LogUtil.getInstance().writeLog("END:");
	}

	/*
	 * <pre> オーバーライドメソッド </pre>
	 */
	@Override
	protected void onSelectedItem(View view, int position, long id) {
		// Drawer menu selections are handed to DisplayUtils with this activity.
		DisplayUtils.execSelectMenu(activity, position, true);
	}

	/*
	 * <pre> スーパークラスのメソッドを実装(オーバーライド) </pre>
	 *
	 * @return リスト
	 */
	@Override
	protected ListAdapter createDrawerListAdapter() {
		return DisplayUtils.createDrawerListAdapter(getActivity());
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// Runs on delayHandler DISP_DATA_TRANSFERRING_TIME after invalidateDisp shows the label.
		hideTransferLabel();
	}

	/**
	 * [画]通信中のメッセージ表示ラベル表示ＯＦＦ
	 */
	public final void hideTransferLabel() {
		// When the label is visible it is hidden and the pending delayed run is removed. This also
		// makes an early hide cancel the timer.
		if (textDataTransfer.getVisibility() == View.VISIBLE) {
			textDataTransfer.setVisibility(View.GONE);
			delayHandler.removeCallbacks(this);
		}
	}

	/*
	 * <pre> オーバーライドメソッド </pre>
	 */
	@Override
	public void onResponseConnect(ReturnConnectStatus returnValue, ConnectStatus status) {
		// Each successful connection re-runs the readiness check, and that reloads the list when
		// the child fragments are ready and Wi-Fi is enabled.
		if (returnValue == ReturnConnectStatus.OK) {
			noticeFinishedInit(this);
		}
	}

	/*
	 * <pre> オーバーライドメソッド </pre>
	 */
	@Override
	public void onRecieveEventNotice(Object info) {
	}

	/**
	 * ダイアログ表示を更新する.
	 *
	 * @param type ダイアログの種類
	 * @return ダイアログを表示したら true
	 */
	public boolean updateDialog(DialogType type) {

		if (activity == null) {
			return false;
		}
		
		// A dismiss becomes PROC_WAIT while any download, list build or screen update is still
		// active, so the dialog closes only after the last one finishes. Before initialize has
		// run, nothing is shown and false is returned.
		if (type == DialogType.DISMISS_PROC) {

			if (isDownloadingVrecMovMng || isDownloadingMovPrct
					|| isDownloadingMoveFileList || isUpdateList || isInvalidateDisp || isDownloadingMoveFile) {

				type = DialogType.PROC_WAIT;
			}
		}
		if (type == DialogType.DISMISS_PROC) {
			return activity.updateDialog(type, false);
		} else {
			return activity.updateDialog(type, true);
		}
	}
	
	/*
	 * <pre> オーバーライドメソッド </pre>
	 */
	@Override
	public void onResponse(RequestType type, boolean isSucceeded, String rcvMessage, Object info) {
	}

	@Override
	public int getFragmentId() {
		// This layout id serves as the request code when the detail screen is opened, and the
		// child fragments are told apart by their own layout ids.
		return R.layout.fragment_dcv000;
	}
}
