/*
 * Shows a live camera feed in this fragment by repeatedly requesting single frames from
 * ConnectDRControl and swapping them into an ImageView. onResume registers the fragment as a
 * listener and starts a one-second main-looper timer. Each tick displays the bitmap at
 * currentBmpThumbIndex and calls requestStartLiveImage, which sends only in maintenance mode and
 * while no request is pending (isRequesting). Each received frame is handled on a new background
 * thread: it strips a 48-byte header, writes the data to a .dat file, converts it with FFmpeg into
 * one of two alternating JPEG files, decodes it into the slot not on screen, then publishes that
 * slot's index. onPause stops the timer, asks for the feed to stop, unregisters the listener and
 * recycles the static two-slot bitmap array, and onDestroy deletes both JPEG files.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.coder.ffmpeg.jni.FFmpegCommand;

import java.io.File;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.utils.BitmapUtils;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.ConnectStatus;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.RequestType;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.ReturnConnectStatus;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl.ReturnStatus;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControlListener;
import jp.co.belnonex.ten.drecviewer.display.utils.Const;
import jp.co.belnonex.ten.drecviewer.display.utils.DRCommunicationErrorHandlerUtils.CallbackHandler;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;

/**
 * DcvM011(ライブ画像) <br>
 *
 */
public final class Dcv011Fragment extends AbstractFragment
        implements View.OnClickListener, ConnectDRControlListener {

    /** ライブ画像元データファイル名 */
    private static final String TMP_SOURCE_FILE_NAME = "LiveImage.dat";
    /** ライブ画像保存ファイル名1 */
    private static final String TMP_IMG_FILE_NAME1 = "LiveImage1.jpg";
    /** ライブ画像保存ファイル名2 */
    private static final String TMP_IMG_FILE_NAME2 = "LiveImage2.jpg";
    /** 次のリクエストを動かすタイマー間隔(ms) */
    private static final int RELOAD_TIMER = 1000;

    /** アクティビティ */
    private AbstractActivity activity = null;

    /** ビデオイメージ親Layout */
    private RelativeLayout videoLayout = null;

    /** ビデオイメージ */
    private ImageView videoView = null;

    /** 終了ボタン */
    private ImageButton btnClose = null;

    /** グリッドビューボタン */
    private ImageButton btnGridView = null;

    /** グリッド線 */
    private ImageView gridLineView = null;

    /** 初期化フラグ */
    private boolean initialized = false;

    /** サムネイルイメージビットマップ配列 */
    private static Bitmap[] bmpThumb = new Bitmap[2];

    /** 現在のビットマップサムネイルインデックス */
    private static int currentBmpThumbIndex = 0;

    /** 次のコマンドタイマーHandler */
    private Handler reloadTimerHandler = new Handler(Looper.getMainLooper());

    /** リクエスト中フラグ */
    private boolean isRequesting = false;

    /**
     * Viewが構築された時の初期化処理
     */
    @Override
    protected void initialize() {

        LogUtil.getInstance().writeLog("START:");

        // The guard makes the view lookups, listener setup and initial grid toggle run once per
        // fragment instance, even if initialize is called again.
        if (!initialized) {

            // アクティビティを取得する。
            activity = (AbstractActivity) getActivity();

            // コントローラーの取得
            videoLayout = (RelativeLayout) getView().findViewById(R.id.video_layout);
            videoView = (ImageView) getView().findViewById(R.id.video_view);
            btnClose = (ImageButton) getView().findViewById(R.id.btn_close);
            btnGridView = (ImageButton) getView().findViewById(R.id.btn_grid_view);
            gridLineView = (ImageView) getView().findViewById(R.id.grid_line);

            // コントローラーのリスナー設定
            btnClose.setOnClickListener(this);
            btnGridView.setOnClickListener(this);

            // グリッド表示の初期切り替え
            onClick(btnGridView);

            initialized = true;

        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 画面表示時に呼ばれる。<br>
     * リスナーを登録し、ライブ画像要求タイマーを開始する。
     */
    @Override
    public void onResume() {
        LogUtil.getInstance().writeLog("START:");
        super.onResume();

        // メンテナンス通信管理クラスのインスタンスを取得し、リスナーを追加
        ConnectDRControl instance = ConnectDRControl.getInstance();
        instance.addControlListener(this);

        // リクエスト中フラグを立ち下げる
        isRequesting = false;

        // ライブ画像要求タイマーを開始する。
        startReloadTimerTask();

        // Re-added on each resume because the listener removes itself after its first run, so the
        // video view is sized once per resume.
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * レイアウトが変更されたときのイベントリスナー
     *
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // No frame exists yet at this point, so the fixed Const.DEFAULT_MOVE_SIZE is
                    // used as the source size passed to BitmapUtils.getResize with the layout's
                    // current size.
                    BitmapUtils.Size orgSize = new BitmapUtils.Size(Const.DEFAULT_MOVE_SIZE.getWidth(),
                            Const.DEFAULT_MOVE_SIZE.getHeight());
                    BitmapUtils.Size newSize = new BitmapUtils.Size(videoLayout.getWidth(), videoLayout.getHeight());

                    // 表示サイズを算出
                    BitmapUtils.Size useSize = BitmapUtils.getResize(orgSize, newSize);

                    // Layout params are changed and a layout requested only when the computed size
                    // differs from the view's current size.
                    if (videoView.getWidth() != useSize.getWidth()
                            || videoView.getHeight() != useSize.getHeight()) {
                        videoView.getLayoutParams().width = useSize.getWidth();
                        videoView.getLayoutParams().height = useSize.getHeight();
                        videoView.requestLayout();
                    }

                    // removeOnGlobalLayoutListener exists only from API 16; older releases use the
                    // earlier removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT < 16) {
                        videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            };

    /**
     * 画面が非表示になる直前に呼ばれる。<br>
     * タイマーとライブ画像受信を停止し、ビットマップを解放する。
     */
    @Override
    public void onPause() {
        LogUtil.getInstance().writeLog("START:");
        super.onPause();

        // メンテナンス通信管理クラスのインスタンスを取得
        ConnectDRControl instance = ConnectDRControl.getInstance();

        // The timer is stopped before the stop request so that no tick can send a new start
        // request after the feed has been told to stop.
        stopReloadTimerTask();

        // ライブ画像停止依頼要求
        instance.requestStopLiveImage();

        // リスナーを解除
        instance.removeControlListener(this);

        // ビデオ画像を消去
        videoView.setImageBitmap(null);

        // ビットマップを解放
        for (Bitmap bitmap : bmpThumb) {
            // Bitmaps already recycled or never filled are skipped; recycled entries stay in the
            // array.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * フラグメントが破棄された時に呼び出される。
     */
    @Override
    public void onDestroy() {

        // Both JPEG slots are removed when the fragment is destroyed; File.delete reports a
        // missing file by returning false, and the catch logs any exception it throws.
        File file = getJpgFile(0);
        try {
            file.delete();
        } catch (Exception e) {
            LogUtil.getInstance().writeLog(e);
        }

        file = getJpgFile(1);
        try {
            file.delete();
        } catch (Exception e) {
            LogUtil.getInstance().writeLog(e);
        }

        videoLayout = null;
        videoView = null;
        btnClose = null;
        btnGridView = null;
        gridLineView = null;

        // 親クラスの呼び出し
        super.onDestroy();
    }

    /**
     * コントローラーをクリックした時のイベントリスナー
     */
    @Override
    public void onClick(View v) {
        LogUtil.getInstance().writeLog("START:");
        switch (v.getId()) {

            // 終了ボタンの場合
            case R.id.btn_close:
                // Closing finishes the whole hosting activity, not only this fragment.
                activity.finish();
                break;

            // グリッドボタンの場合
            case R.id.btn_grid_view:
                // Before API 16 ImageView has no getImageAlpha/setImageAlpha, so this branch uses
                // the alpha methods instead; either branch flips between 0 and 255 and swaps the
                // button icon to match.
                if (Build.VERSION.SDK_INT < 16) {
                    // 非表示の場合は表示する
                    if ((int) (gridLineView.getAlpha() * 255) == 0) {
                        btnGridView.setImageResource(R.drawable.ic_grid_off_white_24dp);
                        gridLineView.setAlpha(255);
                    } else {
                        btnGridView.setImageResource(R.drawable.ic_grid_on_white_24dp);
                        gridLineView.setAlpha(0);
                    }
                } else {
                    // 非表示の場合は表示する
                    if (gridLineView.getImageAlpha() == 0) {
                        btnGridView.setImageResource(R.drawable.ic_grid_off_white_24dp);
                        gridLineView.setImageAlpha(255);
                    } else {
                        btnGridView.setImageResource(R.drawable.ic_grid_on_white_24dp);
                        gridLineView.setImageAlpha(0);
                    }
                }
                gridLineView.invalidate();
                break;

        }
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 戻るキーイベント<br>
     *
     * @see KeyEvent
     * @param event
     *        KeyEvent
     * @return boolean
     *         false;
     **/
    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        return false;
    }

    /**
     * 接続状態の変化通知
     *
     * @param result 結果コード
     * @param status 通信遷移状態
     */
    @Override
    public void onResponseConnect(ReturnConnectStatus result, ConnectStatus status) {
        // 接続結果がOKの場合
        if (result == ReturnConnectStatus.OK) {

            // After a successful reconnect the flag is cleared so a request lost with the old
            // connection cannot block the restart; non-OK results are ignored here.
            isRequesting = false;

            // 依頼を再開する。
            requestStartLiveImage();
        }
    }

    /**
     * コマンド単位のレスポンス受信
     *
     * @param type コマンド種別
     * @param result 結果情報
     * @param resultInfo 結果詳細
     * @param transCompletion 結果データ
     */
    @Override
    public void onResponse(final RequestType type,
            final boolean result,
            final String resultInfo,
            final Object transCompletion) {
        LogUtil.getInstance().writeLog("START:");

        // ライブ画像取得開始時、受信時
        if (type == RequestType.START_LIVE_IMAGE || type == RequestType.RECIEVE_LIVE_IMAGE) {
            // A failed start or receive shows an alert whose retry handler clears isRequesting and
            // sends again, and whose finish handler closes the activity; successful responses need
            // no work here because frames arrive through onRecieveLiveImage.
            if (!result) {

                // 現在のダイアログを閉じる。
                activity.updateDialog(AbstractActivity.DialogType.DISMISS_PROC, true);

                // Handler設定
                CallbackHandler retryHandler = new CallbackHandler() {
                    @Override
                    public void onContinue() {

                        // 現在のダイアログを再度閉じる。
                        activity.updateDialog(AbstractActivity.DialogType.DISMISS_PROC, true);

                        // フラグを立ち下げる。
                        isRequesting = false;

                        // 再試行
                        requestStartLiveImage();
                    }
                };

                // Handler設定
                CallbackHandler finishHandler = new CallbackHandler() {
                    @Override
                    public void onContinue() {

                        // 現在のダイアログを再度閉じる。
                        activity.updateDialog(AbstractActivity.DialogType.DISMISS_PROC, true);

                        // 終了する
                        activity.finish();
                    }
                };

                // エラーダイアログを表示する
                String msg = getString(R.string.dcv011_msg_fail_start_live_image);
                activity.updateAlertDialog(null, msg, retryHandler, finishHandler, true);
            }
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * ライブ画像の受信
     *
     * @param result 結果
     * @param resultInfo 結果詳細
     * @param transCompletion 受信データ
     */
    @Override
    public void onRecieveLiveImage(final boolean result, final String resultInfo,
            final byte[] transCompletion) {
        LogUtil.getInstance().writeLog("START:");

        // 戻り値が成功でない場合は、処理しない。
        if (!result) {
            // Failed frames are dropped here without touching the bitmap slots or isRequesting.
            return;
        }

        // スレッド作成
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.getInstance().writeLog("START:");

                try {

                    // 結果コードがOKの場合のみ処理を行う。
                    if (result) {

                        // 次に表示するインデックスを算出
                        int nextBmpThumbIndex = currentBmpThumbIndex == 0 ? 1 : 0;

                        // 次回書き込むビットマップイメージを解放する。
                        if (bmpThumb[nextBmpThumbIndex] != null
                                && !bmpThumb[nextBmpThumbIndex].isRecycled()) {
                            // Only the off-screen slot is recycled, so the bitmap the ImageView is
                            // currently drawing is left intact.
                            bmpThumb[nextBmpThumbIndex].recycle();
                            bmpThumb[nextBmpThumbIndex] = null;
                        }

                        // 先頭48バイトのヘッダを除いたデータをコピー
                        byte[] transCompletionByte = transCompletion;
                        // Drops the 48-byte header: a 10048-byte payload yields a 10000-byte array
                        // copied from offset 48; a payload shorter than 48 bytes throws, which the
                        // catch below logs before the finally clears the flag.
                        byte[] jpgBytes =
                                new byte[transCompletionByte.length - 48];
                        System.arraycopy(transCompletionByte, 48,
                                jpgBytes, 0, jpgBytes.length);

                        File datFile;
                        File file;
                        // ライブ画像ファイルを書き込む
                        datFile = getDatFile();
                        // The same .dat file under the app root path is reused for every frame.
                        FileUtil.saveFilePath(jpgBytes, datFile.getPath());

                        file = getJpgFile(nextBmpThumbIndex);
                        try {
                            // Removing the previous JPEG in this slot means that if conversion
                            // fails, decodeFile finds no file and returns null instead of decoding
                            // an old frame.
                            file.delete();
                        } catch (Exception e) {
                            LogUtil.getInstance().writeLog(e);
                        }

                        // FFmpegでJPEGに変換する。
                        String exec = "ffmpeg -y -i " + datFile.getPath() + " "
                                + "-f image2 -vframes 1 "
                                + file.getPath();

                        FFmpegCommand.INSTANCE.runCmd(exec.split(" "));

                        // 変換完了を待つ。
                        Thread.sleep(200);

                        // ファイルを削除
                        boolean deleted = true;
                        // Tries up to 10 times, 100 ms apart, so at most about one second is
                        // spent; the loop ends as soon as a delete succeeds or the file no longer
                        // exists, because deleted then stays true.
                        for (int index = 0; index < 10; index++) {
                            try {
                                if (datFile.exists()) {
                                    deleted = datFile.delete();
                                }
                            } catch (Exception e) {
                                LogUtil.getInstance().writeLog(e);
                                deleted = false;
                            }
                            if (deleted) {
                                break;
                            }
                            Thread.sleep(100);
                        }

                        // The index moves to the new slot only after decoding has finished, so the
                        // timer never shows a half-written slot. If conversion failed, decodeFile
                        // returns null, and the index stays on the slot still being shown.
                        bmpThumb[nextBmpThumbIndex] = BitmapFactory.decodeFile(file.getPath());
                        if (bmpThumb[nextBmpThumbIndex] != null) {
                            currentBmpThumbIndex = nextBmpThumbIndex;
                        }

                    } else {
                        isRequesting = false;
                    }

                } catch (Exception e) {
                    LogUtil.getInstance().writeLog(e);

                } finally {

                    // リクエストフラグを立ち下げる
                    isRequesting = false;

                    // ダイアログを閉じる
                    activity.updateDialog(AbstractActivity.DialogType.DISMISS_PROC, true);
                }

                LogUtil.getInstance().writeLog("END:");

            }
        }).start();

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 他画面からのイベント通知 対応イベントなし
     *
     * @param eventNotice 通知イベント
     */
    @Override
    public void onRecieveEventNotice(Object eventNotice) {

    }

    /**
     * ライブ画像要求実施
     */
    private void requestStartLiveImage() {
        // Called from the timer, after a reconnect and from the retry handlers; at most one
        // request is outstanding at a time because of the flag checks below.
        LogUtil.getInstance().writeLog("START:");

        // メンテナンスモードでない場合は、処理しない。
        if (ConnectDRControl.getConnectStatus() != ConnectStatus.MAINTENANCE_MODE) {
            return;
        }

        // 現在リクエスト中の場合は、処理しない。
        if (isRequesting) {
            return;
        }

        // 最初はグルグルを表示する。
        boolean first = true;
        // The wait dialog is shown only while both slots are null, that is before any frame has
        // been stored.
        for (Bitmap bitmap : bmpThumb) {
            if (bitmap != null) {
                first = false;
                break;
            }
        }
        if (first) {
            activity.updateDialog(AbstractActivity.DialogType.PROC_WAIT, true);   // ワイターを表示
        }

        // Handler設定
        CallbackHandler retryHandler = new CallbackHandler() {
            @Override
            public void onContinue() {

                // フラグを立ち下げる。
                isRequesting = false;

                // 現在のダイアログを再度閉じる。
                activity.updateDialog(AbstractActivity.DialogType.DISMISS_PROC, true);

                // 再試行
                requestStartLiveImage();
            }
        };

        // Handler設定
        CallbackHandler finishHandler = new CallbackHandler() {
            @Override
            public void onContinue() {

                // 現在のダイアログを再度閉じる。
                activity.updateDialog(AbstractActivity.DialogType.DISMISS_PROC, true);

                // 終了する
                activity.finish();
            }
        };

        // リクエストを中に設定
        isRequesting = true;

        // 現在のダイアログを閉じる。
        activity.updateDialog(AbstractActivity.DialogType.DISMISS_PROC, false);

        // ライブ画像取得要求
        ReturnStatus retStatus = ConnectDRControl.getInstance().requestStartLiveImage();
        // When the request cannot even be issued, the same retry-or-finish alert is shown;
        // isRequesting stays set until the retry handler clears it.
        if (retStatus != ReturnStatus.OK) {

            // エラーダイアログを表示する
            String msg = getString(R.string.dcv011_msg_fail_start_live_image);
            activity.updateAlertDialog(null, msg, retryHandler, finishHandler, true);
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * Data取得ファイルオブジェクトの生成メソッドラッパーです。
     *
     * @return Data取得ファイルオブジェクト
     */
    private final File getDatFile() {
        return new File(activity.getAppRootPath(), TMP_SOURCE_FILE_NAME);
    }

    /**
     * 画像取得ファイルオブジェクトの生成メソッドラッパーです。
     * インデックスを指定して、取得することで交互に切り替えることができる。
     *
     * @param index インデックス
     * @return 画像取得ファイルオブジェクト
     */
    private final File getJpgFile(int index) {

        // Index 0 maps to LiveImage1.jpg and every other value to LiveImage2.jpg, matching the two
        // bitmap slots.
        if (index == 0) {
            return new File(activity.getAppRootPath(), TMP_IMG_FILE_NAME1);
        }

        return new File(activity.getAppRootPath(), TMP_IMG_FILE_NAME2);
    }

    /**
     * コマンド送信監視タイマー配置
     */
    private void startReloadTimerTask() {

        // コマンド送信処理用タイマー開始
        reloadTimerHandler.removeCallbacks(onReloadTimerTask);
        // Removing pending callbacks first means repeated starts, for example on several resumes,
        // leave only one tick queued.
        reloadTimerHandler.postDelayed(onReloadTimerTask, RELOAD_TIMER);
    }

    /**
     * コマンド送信監視タイマー停止
     */
    private void stopReloadTimerTask() {

        // コマンド送信処理用タイマー削除
        reloadTimerHandler.removeCallbacks(onReloadTimerTask);
    }

    /**
     * コマンド送信監視タイマークラス
     */
    private Runnable onReloadTimerTask = new Runnable() {
        @Override
        public void run() {

            LogUtil.getInstance().writeLog("START:");

            // 次のコマンドタイマーを停止する。
            reloadTimerHandler.removeCallbacks(onReloadTimerTask);

            // 自画面がアクティブでない場合は、処理しない。
            if (!getIsActiveFragment()) {
                // Returns without reposting, so the timer stops until onResume starts it again.
                return;
            }

            // 前の画像を設定する。
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // 次に表示するビットマップ
                    Bitmap currentBitmap = bmpThumb[currentBmpThumbIndex];

                    // ビットマップを書き込む。
                    if (currentBitmap != null && !currentBitmap.isRecycled()) {

                        // Unlike the layout listener, the view is sized from the real frame
                        // dimensions, and layout is requested only when that size changes.
                        BitmapUtils.Size orgSize = new BitmapUtils.Size(currentBitmap.getWidth(),
                                currentBitmap.getHeight());
                        BitmapUtils.Size newSize = new BitmapUtils.Size(videoLayout.getWidth(), videoLayout.getHeight());

                        // 表示サイズを算出
                        BitmapUtils.Size useSize = BitmapUtils.getResize(orgSize, newSize);

                        if (videoView.getWidth() != useSize.getWidth()
                                || videoView.getHeight() != useSize.getHeight()) {
                            videoView.getLayoutParams().width = useSize.getWidth();
                            videoView.getLayoutParams().height = useSize.getHeight();
                            videoView.requestLayout();
                        }

                        videoView.setImageBitmap(currentBitmap);
                    }
                }
            });

            // 次の依頼を開始する。
            requestStartLiveImage();

            // 次のタイマーを配置する。
            reloadTimerHandler.postDelayed(onReloadTimerTask, RELOAD_TIMER);

            LogUtil.getInstance().writeLog("END:");
        }
    };

    /**
     * 実装クラスから提供されるFragmentのリソースIdを返却する。
     *
     * @return FragmentコンテンツのリソースId
     */
    @Override
    public int getFragmentId() {
        // Layout resource inflated for this fragment, containing the video layout, image views and
        // buttons looked up in initialize.
        return R.layout.fragment_dcv011;
    }

}
