/*
 * Connects the app to a recorder unit called DR over Wi-Fi Direct and a socket API, tracks the
 * connection state, and sends every outcome to registered ConnectDRControlListener objects. One
 * nested helper singleton per API group receives that library's asynchronous callbacks and hands
 * them back to this singleton. Those callbacks turn into ConnectStatus changes that live in static
 * state. Connecting is a chain of steps: requestConnect calls startConnect, which does one step
 * for the current status (start Wi-Fi Direct, open the socket, or ask for maintenance mode). Each
 * asynchronous result comes back through sendOnResponseConnect and calls startConnect again until
 * a final ReturnConnectStatus is reached. FTP listing and download go through per-host FtpInfo
 * queues that send one request at a time and run only in maintenance mode; initialize must be
 * called first, because it stores the Application and loads ports and credentials.
 */
package jp.co.belnonex.ten.drecviewer.common.wifi;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import jp.co.belnonex.ten.drecviewer.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.drecviewer.common.wifi.utils.CardFileIoUtils;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;
import jp.co.belnonex.ten.driversupport.API.ConnectConfirmRequest;
import jp.co.belnonex.ten.driversupport.API.ConnectDR;
import jp.co.belnonex.ten.driversupport.API.DriveInfoRequest;
import jp.co.belnonex.ten.driversupport.API.EventNotice;
import jp.co.belnonex.ten.driversupport.API.GetDriveSettingData;
import jp.co.belnonex.ten.driversupport.API.GetLiveImage;
import jp.co.belnonex.ten.driversupport.API.MaintenanceModeEnd;
import jp.co.belnonex.ten.driversupport.API.MaintenanceModeEndNoticeAnsin;
import jp.co.belnonex.ten.driversupport.API.MaintenanceModeShift;
import jp.co.belnonex.ten.driversupport.API.PositionRequest;
import jp.co.belnonex.ten.driversupport.API.RecieveData;
import jp.co.belnonex.ten.driversupport.API.RetainData;
import jp.co.belnonex.ten.driversupport.API.SetDriveSettingData;
import jp.co.belnonex.ten.driversupport.API.StopGetLiveImage;
import jp.co.belnonex.ten.driversupport.API.requestdata.CONNECT_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.DRIVE_INFO_REQUEST;
import jp.co.belnonex.ten.driversupport.API.requestdata.LIVEIMAGE_DATA;
import jp.co.belnonex.ten.driversupport.API.requestdata.SETTING_FILE_REQUSET;
import jp.co.belnonex.ten.driversupport.API.requestdata.SETTING_FILE_SEND;
import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.CONNECT_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DISCONNECT_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_INFO_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.DRIVE_INFO_REQUEST_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_NOTICE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.MAINTENANCE_MODE_RESULT;
import jp.co.belnonex.ten.driversupport.API.returndata.SETTING_FILE_DATA;
import jp.co.belnonex.ten.driversupport.API.returndata.SETTING_FILE_SEND_DATA;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;
import jp.co.belnonex.ten.driversupport.ftp.API.GetFile;
import jp.co.belnonex.ten.driversupport.ftp.API.GetFileList;
import jp.co.belnonex.ten.driversupport.ftp.API.GetThumbnail;
import jp.co.belnonex.ten.driversupport.ftp.API.requestdata.GET_FILELIST_REQUEST;
import jp.co.belnonex.ten.driversupport.ftp.API.requestdata.GET_FILE_REQUEST;
import jp.co.belnonex.ten.driversupport.ftp.API.requestdata.GET_THUMBNAIL_REQUEST;
import jp.co.belnonex.ten.driversupport.ftp.API.returndata.GET_FILELIST_RESULT;
import jp.co.belnonex.ten.driversupport.ftp.API.returndata.GET_FILE_RESULT;
import jp.co.belnonex.ten.driversupport.ftp.API.returndata.GET_THUMBNAIL_RESULT;

/**
 * DRとの接続情報クラス
 */
public final class ConnectDRControl {

    /**
     * WI-FIダイレクト接続後処理タイムアウト(sec)
     */
    private static final int WIFIDIRECT_TIME_OUT_SEC = 5;

    /**
     * dinfファイル取得タイムアウト(sec)
     */
    public static final int DINF_FILE_TIME_OUT_SEC = 10;
    /**
     * movファイル取得タイムアウト(sec)
     */
    public static final int MOVE_FILE_TIME_OUT_SEC = 60;

    /**
     * filelist処理のタイムアウト値(sec)
     */
    private static final int DEFAULT_FILE_LIST_TIME_OUT_SEC = 5;
    /**
     * file処理のタイムアウト値(sec)
     */
    private static final int DEFAULT_FILE_TIME_OUT_SEC = 60;

    /**
     * インスタンス
     */
    private static final ConnectDRControl INSTANCE = new ConnectDRControl();

    /**
     * 通常モードかどうかを保持する変数
     */
    private static boolean isUsuallyMode = false;

    /**
     * 接続状態を保持する変数
     */
    private static ConnectStatus connectStatus = ConnectStatus.WIFI_DIS_CONNECT;

    /**
     * アプリ
     */
    private Application app;

    /**
     * 接続パスワード
     */
    private String conParamPassword;

    /**
     * イベントリスナーリスト
     */
    private List<ConnectDRControlListener> listenerList = new ArrayList<>();

    /**
     * FTP処理格納Map
     */
    private HashMap<String, FtpInfo> ftpMap = new HashMap<>();

    /**
     * 接続処理中フラグ
     */
    private boolean isConnectingProcess = false;

    /**
     * 直前の接続状態を保持するインスタンス変数
     */
    private ConnectStatus prevConnectStatus = ConnectStatus.WIFI_DIS_CONNECT;

    /**
     * Remote FTP directory names, relative to the FTP root. getDinfFileList lists DIR_DRINF, and
     * the move-file methods list or build paths under DIR_MOVE.
     */
    private static final String DIR_DRINF = "DRINF";
    private static final String DIR_MOVE = "MOVE";

    /**
     * Joined under DIR_MOVE with File.separatorChar, so the remote path for FILE_NAME_MOV_PRCT is
     * "MOVE/MOV_PRCT.DAT" on Android, where the separator is '/'.
     */
    public static final String FILE_NAME_MOV_PRCT = "MOV_PRCT.DAT";
    public static final String FILE_NAME_VREC_MOV_MNG = "VREC_MOV_MNG.DAT";


    /**
     * Both patterns are applied with find() to the lower-cased full path, so a match anywhere in
     * the path is enough. For example "MOVE/SUB/123456789012_M0001.MP4" becomes
     * "move/sub/123456789012_m0001.mp4" and matches 12 digits, "_m", 4 digits and ".mp4".
     * "DRINF/DINF01@.DAT" matches the dinf pattern because the '@' is optional and "[.]" is a
     * literal dot.
     */
    public static final String PATTERN_MOVE_REGEX_FILE = "[0-9]{12}_m[0-9]{4}[.]mp4";
    public static final String PATTERN_DINF_REGEX_FILE = "dinf[0-9]{2}[@]?[.]dat";

    /**
     * Connection settings loaded from resources by initialize. They stay 0 until then.
     * HOST_PORT_NO is the socket port used in startConnect, and CONTROL_PORT_NO and
     * TRANSFER_PORT_NO go only into thumbnail requests.
     */
    private static int HOST_PORT_NO;
    private static int CONTROL_PORT_NO;
    private static int TRANSFER_PORT_NO;
    /**
     * FTP credentials and the thumbnail size, also set only by initialize. Every FTP request built
     * by the public get methods uses FTP_USER_ID and FTP_PASSWORD, and until initialize runs they
     * are null.
     */
    private static String FTP_USER_ID;
    private static String FTP_PASSWORD;
    private static int FTP_THUMB_FILE_SIZE_KB;

    /**
     * 最後に接続解除した時間(ms)
     */
    private long lastDisConnectTm = 0;

    /** 再接続待ち時間 */
    private static final int RECONNECT_WAIT_TIMESPAN = 5;

    /*
    クラスインスタンス
     */
    private WiFiDirectReceiverInfo wifiDri = WiFiDirectReceiverInfo.getInstance();
    /**
     * Callback receivers for each library API group, fetched as singletons. The private
     * constructor below points each library's callback at them, so they are wired as soon as
     * INSTANCE is created during class initialization.
     */
    private ConnectDRInfo cdi = ConnectDRInfo.getInstance();
    private LiveImageInfo lii = LiveImageInfo.getInstance();
    private PositionRequestInfo pri = PositionRequestInfo.getInstance();
    private DriveInfoRequestInfo diri = DriveInfoRequestInfo.getInstance();
    private DriveSettingDataInfo dsdi = DriveSettingDataInfo.getInstance();
    private MaintenanceModeInfo mmi = MaintenanceModeInfo.getInstance();
    private EventNoticeInfo eni = EventNoticeInfo.getInstance();
    private ConnectConfirmRequestInfo ccri = ConnectConfirmRequestInfo.getInstance();


    /**
     * コンストラクタ
     */
    private ConnectDRControl() {
        // Registers each helper as the callback target of its library singleton. The body of
        // wifiDri.setCallbacks is empty, because the Wi-Fi Direct broadcast receiver is registered
        // later, by initWiFiDirectReceiver, once a Context is available.
        this.wifiDri.setCallbacks();
        this.cdi.setCallbacks();
        this.lii.setCallbacks();
        this.pri.setCallbacks();
        this.diri.setCallbacks();
        this.dsdi.setCallbacks();
        this.mmi.setCallbacks();
        this.eni.setCallbacks();
        this.ccri.setCallbacks();
    }

    /**
     * FTPファイルリスト取得処理コールバック用内部クラス
     */
    private static class FtpInfo implements IConnectInfo, GetFileList.CB_GetFileListRequest, GetFile.CB_GetFileRequest,  GetThumbnail.CB_GetThumbnailRequest  {
        /**
         * Pending FTP requests in FIFO order. onSend takes the head only when no request is in
         * flight, so requests from one FtpInfo reach the server one at a time.
         */
        private ConcurrentLinkedQueue<SendData> sendList = new ConcurrentLinkedQueue<>();
        /**
         * The request now in flight. The result callbacks read its parameters and listeners, then
         * set it back to null. A null value makes a late result (for example after clearQueue)
         * return early.
         */
        private SendData currentSendData = null;
        /**
         * Used as an in-flight flag rather than to guard data: onSend locks it just before issuing
         * a request, and each result callback unlocks it in its finally block.
         * ReentrantLock.unlock throws IllegalMonitorStateException when called by a thread that
         * does not hold the lock, so the lock and the unlock must happen on the same thread.
         */
        private final ReentrantLock SEND_LOCK = new ReentrantLock();
        /**
         * One API object of each kind per FtpInfo, so every host entry in ftpMap has its own set.
         * setCallbacks points all three at this object, and getFtpInstance does that right after
         * construction.
         */
        private final GetFileList gfl = new GetFileList();
        private final GetFile gf = new GetFile();
        private final GetThumbnail gt = new GetThumbnail();

        /**
         * ftpProcessType
         */
        private enum ProcessType {
            /**
             * Selects how onSend casts SendData's param and which API it calls:
             * GET_FILELIST_REQUEST with gfl, GET_FILE_REQUEST with gf, GET_THUMBNAIL_REQUEST with
             * gt.
             */
            FILE_LIST,
            FILE,
            THUMBNAIL,
        }

        /**
         * コンストラクタ
         */
        public FtpInfo() {
        }

        /**
         * イベントハンドラのセット
         */
        public void setCallbacks() {
            // Called once by getFtpInstance when a host entry is created. Without it, results from
            // the three API objects would not come back to the onGet… methods below.
            this.gfl.setCB_GetFileListRequest(this);
            this.gf.setCB_GetFileRequest(this);
            this.gt.setCB_GetThumbnailRequest(this);
        }

        /**
         * イベントハンドラのクリア
         */
        @Override
        public void clearCallbacks() {
            // Detaches this object from its API objects. clearFTPProcess calls it after clearQueue
            // and just before removing the map entry.
            this.gfl.setCB_GetFileListRequest(null);
            this.gf.setCB_GetFileRequest(null);
            this.gt.setCB_GetThumbnailRequest(null);
        }

        /**
         * 送信キューのクリア
         */
        public void clearQueue() {
            // Drops every queued request and forgets the one in flight. Because currentSendData
            // becomes null, a result still arriving for the dropped request finds no current
            // entry. The list callback then only releases the lock and calls onSend, while the
            // file and thumbnail callbacks return at once.
            this.sendList.clear();
            this.currentSendData = null;
            // unlock is guarded by isLocked so that clearing an idle queue does not call unlock on
            // a lock nobody holds.
            if (this.SEND_LOCK.isLocked()) {
                this.SEND_LOCK.unlock();
            }
        }

        /**
         * データ保持用
         */
        private class SendData {
            /**
             * コンストラクタ
             */
            public SendData(final ProcessType type, final Object param) {
                // type and param must agree (for example FILE with a GET_FILE_REQUEST), because
                // onSend and the result callbacks cast param by type without checking.
                this.type = type;
                this.param = param;
            }

            private Object param;
            private ProcessType type;

            /**
             * リスナー
             */
            private FtpGetFileCallbackHandler callbackGetFile = null;
            /**
             * For FILE and THUMBNAIL only callbackGetFile is set. For FILE_LIST, the two list
             * callbacks, tarPathList and resultPathList are set instead.
             */
            private FtpGetFileListCallbackHandler callbackGetFileList = null;
            private FtpGetFileListInnerCallbackHandler callbackInnerGetFileList = null;
            /**
             * The same queue and result list objects are carried from one chained listing request
             * to the next. The directories still to list are taken from tarPathList, and every
             * listing is appended to resultPathList.
             */
            private ConcurrentLinkedQueue<String> tarPathList;
            private ArrayList<String> resultPathList;

            public ProcessType getType() {
                return this.type;
            }

            public Object getParam() {
                return this.param;
            }

            public FtpGetFileCallbackHandler getFtpGetFileCallbackHandler() {
                return this.callbackGetFile;
            }

            public void setFtpGetFileCallbackHandler(final FtpGetFileCallbackHandler callbackGetFile) {
                this.callbackGetFile = callbackGetFile;
            }

            public FtpGetFileListCallbackHandler getFtpGetFileListCallbackHandler() {
                return this.callbackGetFileList;
            }

            public void setFtpGetFileListCallbackHandler(final FtpGetFileListCallbackHandler callbackGetFileList) {
                this.callbackGetFileList = callbackGetFileList;
            }

            public FtpGetFileListInnerCallbackHandler getFtpGetFileListInnerCallbackHandler() {
                return this.callbackInnerGetFileList;
            }

            public void setFtpGetFileListInnerCallbackHandler(final FtpGetFileListInnerCallbackHandler callbackGetFileList) {
                this.callbackInnerGetFileList = callbackGetFileList;
            }

            public ConcurrentLinkedQueue<String> getFtpGetFileListTargetPathList() {
                return this.tarPathList;
            }

            public void setFtpGetFileListTargetPathList(final ConcurrentLinkedQueue<String> tarPathList) {
                this.tarPathList = tarPathList;
            }

            public ArrayList<String> getFtpGetFileListResultPathList() {
                return this.resultPathList;
            }

            public void setFtpGetFileListResultPathList(final ArrayList<String> RESULTPathList) {
                this.resultPathList = RESULTPathList;
            }
        }

        /**
         * リクエスト送信
         */
        private void onSend() {
            // Starts at most one request per call. Other work is started by the result callbacks:
            // their finally block clears currentSendData and calls onSend again, which drains the
            // queue one entry at a time.
            LogUtil.getInstance().writeLog("START:");

            // Nothing is sent while a request is in flight or the queue is empty. A request
            // offered while busy stays queued until the running request's callback calls onSend
            // again.
            if (SEND_LOCK.isLocked() || sendList.peek() == null) {
                // 送信中
            } else {
                // 処理対象設定
                this.currentSendData = this.sendList.poll();
                // The poll above is safe because the peek check guarantees an entry, as long as no
                // other thread polls the queue at the same moment.
                LogUtil.getInstance().writeLog(this.currentSendData.getType().name());

                // Debug mode serves each request from files under "<external storage>/<debug
                // dir>/input" instead of FTP, and calls the matching result callback before
                // returning. That callback's finally calls onSend again, so in debug mode one call
                // processes the whole queue through nested calls.
                if (SettingProperties.getInstance().getBoolean("application.mode.debug") == true) {
                    try {
                        // Needs initialize to have stored an Application that is a Globals, or the
                        // cast fails and the catch below releases the lock.
                        String rootPath = ((Globals)ConnectDRControl.getInstance().app).getExternalStorageDirectory();
                        File file = new File(rootPath + File.separatorChar
                                                      + SettingProperties.getInstance().getString("save.external.storage.debugdir")
                                                      + File.separatorChar
                                                      + "input");

                        // テスト用
                        File from;
                        File to;
                        switch (this.currentSendData.getType()) {
                            case FILE_LIST:
                                // Locked before the local listing so that onGetFileListRequest's
                                // finally finds it held and releases it, matching the normal path.
                                this.SEND_LOCK.lock();
                                GET_FILELIST_REQUEST reqList = (GET_FILELIST_REQUEST)this.currentSendData.getParam();
                                // テスト用
                                from = reqList.strTargetPath.startsWith(file.getPath()) ? new File(reqList.strTargetPath) : new File(file, reqList.strTargetPath);
                                // The path is resolved first: a relative target such as "MOVE"
                                // becomes input/MOVE, while a path that already starts with the
                                // input directory is used as it is. Entries returned here are full
                                // paths from getPath, so a later nested listing passes them back
                                // unchanged and they are not prefixed twice. listFiles returns
                                // null for a missing or non-directory path, which yields an empty
                                // list.
                                File[] list = from.listFiles();

                                ArrayList<String> sList = new ArrayList<String>();
                                if (list != null) {
                                    for (File f : list) {
                                        sList.add(f.getPath());
                                    }
                                }
                                GET_FILELIST_RESULT res = new GET_FILELIST_RESULT();
                                // A local listing always reports code 0, even when the directory
                                // does not exist.
                                res.nResultCode = 0;
                                res.sFileList = sList.toArray(new String[sList.size()]);
                                this.onGetFileListRequest(res);
                                break;
                            case FILE:
                                this.SEND_LOCK.lock();
                                GET_FILE_REQUEST reqF = (GET_FILE_REQUEST)this.currentSendData.getParam();
                                // テスト用
                                from = reqF.strRetrieveFile.startsWith(file.getPath()) ? new File(reqF.strRetrieveFile) : new File(file, reqF.strRetrieveFile);
                                // Destination is the caller's save path as given.
                                // CardFileIoUtils.copy writes there, and any exception it throws
                                // is handled by the catch below.
                                to = new File(reqF.strSaveFilePath);
                                GET_FILE_RESULT resF = new GET_FILE_RESULT();
                                // A missing source file gives code -1, so onGetFileRequest reports
                                // failure to the listener instead of skipping it.
                                if (from.exists() == true) {
                                    CardFileIoUtils.copy(from, to);
                                    resF.nResultCode = 0;
                                } else {
                                    resF.nResultCode = -1;
                                }
                                this.onGetFileRequest(resF);
                                break;
                            case THUMBNAIL:
                                this.SEND_LOCK.lock();
                                GET_THUMBNAIL_REQUEST reqT = (GET_THUMBNAIL_REQUEST)this.currentSendData.getParam();
                                // テスト用
                                from = reqT.strRetrieveFile.startsWith(file.getPath()) ? new File(reqT.strRetrieveFile) : new File(file, reqT.strRetrieveFile);
                                to = new File(reqT.strSaveFilePath);
                                GET_THUMBNAIL_RESULT resT = new GET_THUMBNAIL_RESULT();
                                // Same handling as the FILE case: the thumbnail is a full copy of
                                // the local file, and the requested size in KB is not applied.
                                if (from.exists() == true) {
                                    CardFileIoUtils.copy(from, to);
                                    resT.nResultCode = 0;
                                } else {
                                    resT.nResultCode = -1;
                                }
                                this.onGetThumbnailRequest(resT);
                                break;
                            default:
                                break;
                        }

                    } catch (Exception e) {
                        // Handles an exception thrown during the synchronous work, such as a bad
                        // cast or a failed copy. Unlocking here lets later requests be sent
                        // instead of leaving the flag held with nothing to release it.
                        e.printStackTrace();
                        this.SEND_LOCK.unlock();
                    }
                    // Debug requests end here, so the "END:" log line below is written only on the
                    // normal path.
                    return;
                } else {
                    // Normal path: locks, logs the request without the password, and passes it to
                    // the FTP API. The outcome arrives later through the matching onGet… callback,
                    // which releases the lock and sends the next entry.
                    try {
                        switch (this.currentSendData.getType()) {
                            case FILE_LIST:
                                this.SEND_LOCK.lock();
                                GET_FILELIST_REQUEST reqList = (GET_FILELIST_REQUEST)this.currentSendData.getParam();
                                LogUtil.getInstance().writeLog(String.format("getFileList:userId = %s hostIp = %s dirPath = %s"
                                        , reqList.strFTPUserName
                                        , reqList.strHostIPAddress
                                        , reqList.strTargetPath));
                                // If the API call itself throws, the catch below releases the
                                // lock.
                                this.gfl.getFileListRequest(reqList);
                                break;
                            case FILE:
                                this.SEND_LOCK.lock();
                                GET_FILE_REQUEST reqF = (GET_FILE_REQUEST)this.currentSendData.getParam();
                                LogUtil.getInstance().writeLog(String.format("getFile:userId = %s hostIp = %s filePath = %s outFilePath = %s"
                                        , reqF.strFTPUserName
                                        , reqF.strHostIPAddress
                                        , reqF.strRetrieveFile
                                        , reqF.strSaveFilePath));
                                this.gf.getFileRequest(reqF);
                                break;
                            case THUMBNAIL:
                                this.SEND_LOCK.lock();
                                GET_THUMBNAIL_REQUEST reqTh = (GET_THUMBNAIL_REQUEST)this.currentSendData.getParam();
                                LogUtil.getInstance().writeLog(String.format("getThumbnail:userId = %s hostIp = %s controlPortNo = %s transferPortNo = %s filePath = %s outFilePath = %s sizeKb = %s"
                                        , reqTh.strFTPUserName
                                        , reqTh.strHostIPAddress
                                        , reqTh.iFTPControlPort
                                        , reqTh.iFTPTransferPort
                                        , reqTh.strRetrieveFile
                                        , reqTh.strSaveFilePath
                                        , reqTh.iDataSizeKB));
                                this.gt.getThumbnailRequest(reqTh);
                                break;
                            default:
                                break;
                        }

                    } catch (Exception e) {
                        // Same role as the debug catch: an exception from the API call leaves no
                        // callback to release the lock, so it is released here.
                        e.printStackTrace();
                        this.SEND_LOCK.unlock();
                    }
                }
            }

            LogUtil.getInstance().writeLog("END:");
        }

        /**
         * ファイルリストを取得する
         *
         * @param userId ユーザID
         * @param password パスワード
         * @param hostIp 接続先ＩＰ
         * @param targetPath 取得を行うディレクトリパスのキュー
         * @param resultList 取得したファイルリスト(フォルダ / ファイル含む)の格納先
         */
        public void getFileList(final String userId, final String password, final String hostIp, final ConcurrentLinkedQueue<String> targetPath, final ArrayList<String> resultList,
                                final FtpGetFileListCallbackHandler callback,
                                final FtpGetFileListInnerCallbackHandler callbackInner) {
            // Sends one listing per directory. It polls the head of targetPath and keeps the rest
            // of the queue in SendData, and onGetFileListRequest calls back into this method until
            // the queue is empty, appending every listing to resultList. With an empty queue, no
            // request is made and the list goes at once to callbackInner, or to callback if there
            // is no inner handler.
            LogUtil.getInstance().writeLog("START:");

            if (targetPath.peek() != null) {
                GET_FILELIST_REQUEST req = new GET_FILELIST_REQUEST();
                req.strFTPUserName = userId;
                req.strFTPPassword =  password;
                req.strHostIPAddress = hostIp;
                // poll removes the head. For example, queue ["MOVE"] becomes empty and this
                // request lists "MOVE", so its callback reports instead of chaining.
                req.strTargetPath = targetPath.poll();
                // Listings use the fixed DEFAULT_FILE_LIST_TIME_OUT_SEC of 5 seconds. Only file
                // downloads take a timeout from the caller.
                req.iTimeOutSec = DEFAULT_FILE_LIST_TIME_OUT_SEC;
                SendData data = new SendData(ProcessType.FILE_LIST, req);
                data.setFtpGetFileListResultPathList(resultList);
                data.setFtpGetFileListTargetPathList(targetPath);
                data.setFtpGetFileListCallbackHandler(callback);
                data.setFtpGetFileListInnerCallbackHandler(callbackInner);

                // Queued before onSend, so if another request is in flight this one waits its turn
                // instead of being lost.
                this.sendList.offer(data);
                this.onSend();
            } else if (callbackInner != null) {
                callbackInner.onResponse(resultList, targetPath, callback);
            } else if (callback != null) {
                callback.onResponse(resultList);
            }

            LogUtil.getInstance().writeLog("END:");
        }

        /**
         * ファイルを取得する
         *
         * @param userId ユーザID
         * @param password パスワード
         * @param hostIp 接続先ＩＰ
         * @param filePath 取得を行うファイルパス
         * @param outFilePath ファイルを保存するパス
         * @param timeOutSec タイムアウト値(sec)
         */
        public void getFile(final String userId, final String password, final String hostIp, final String filePath, final String outFilePath, final int timeOutSec, final FtpGetFileCallbackHandler callback) {
            // Queues one download. When it completes, the listener gets a success flag plus the
            // remote path and the local save path taken from the request.
            LogUtil.getInstance().writeLog("START:");

            GET_FILE_REQUEST req = new GET_FILE_REQUEST();
            req.strFTPUserName = userId;
            req.strFTPPassword =  password;
            req.strHostIPAddress = hostIp;
            req.strRetrieveFile = filePath;
            req.strSaveFilePath = outFilePath;
            // The caller's timeout goes into the request unchanged. The public get methods pass
            // DEFAULT_FILE_TIME_OUT_SEC (60) or their own value.
            req.iTimeOutSec = timeOutSec;

            SendData data = new SendData(ProcessType.FILE, req);
            data.setFtpGetFileCallbackHandler(callback);
            this.sendList.offer(data);
            this.onSend();

            LogUtil.getInstance().writeLog("END:");
        }

        /**
         * サムネイルを取得する
         *
         * @param userId ユーザID
         * @param password パスワード
         * @param hostIp 接続先ＩＰ
         * @param controlPortNo 制御ポート番号
         * @param transferPortNo 転送ポート番号
         * @param filePath 取得を行うファイルパス
         * @param outFilePath ファイルを保存するパス
         * @param sizeKb 取得サイズ(KB)
         */
        public void getThumbnail(final String userId, final String password, final String hostIp, final int controlPortNo, final int transferPortNo, final String filePath, final String outFilePath, final int sizeKb, final FtpGetFileCallbackHandler callback) {
            // Queues one thumbnail download, unlike a file download, with explicit control and
            // transfer ports and a size in KB. No timeout is set on this request. The result comes
            // back through onGetThumbnailRequest to the same FtpGetFileCallbackHandler type used
            // for files.
            LogUtil.getInstance().writeLog("START:");

            GET_THUMBNAIL_REQUEST req = new GET_THUMBNAIL_REQUEST();
            req.strFTPUserName = userId;
            req.strFTPPassword =  password;
            req.strHostIPAddress = hostIp;
            req.iFTPControlPort = controlPortNo;
            req.iFTPTransferPort = transferPortNo;
            req.strRetrieveFile = filePath;
            req.strSaveFilePath = outFilePath;
            req.iDataSizeKB = sizeKb;

            SendData data = new SendData(ProcessType.THUMBNAIL, req);
            data.setFtpGetFileCallbackHandler(callback);
            this.sendList.offer(data);
            this.onSend();

            LogUtil.getInstance().writeLog("END:");
        }

        /*
         * 以下はAPIからのコールバックが入る
         */
        /**
         * FTPリスト一覧取得処理
         */
        @Override
        public void onGetFileListRequest(final GET_FILELIST_RESULT result) {
            // Result of one directory listing. It appends the names to the shared result list,
            // then either chains the next queued directory or reports the whole list. For example,
            // with targets ["A","B"], A's callback sees ["B"] and calls getFileList. onSend skips
            // because the lock is still held, and the finally below releases it and sends B. B's
            // callback then finds the queue empty and reports the combined list.
            LogUtil.getInstance().writeLog("START:");


            try {
                // The return sits inside the try, so even a result for a cleared request goes
                // through the finally block: it releases the lock and moves on to the next entry.
                if (this.currentSendData == null) {
                    return;
                }

                // currentからパラメータを取り出す
                final GET_FILELIST_REQUEST req = (GET_FILELIST_REQUEST)this.currentSendData.getParam();

                // The request is read back from currentSendData because the API result carries no
                // request details.
                LogUtil.getInstance().writeLog(String.format("getFileList:userId = %s hostIp = %s dirPath = %s"
                                                            , req.strFTPUserName
                                                            , req.strHostIPAddress
                                                            , req.strTargetPath));

                // FTPGetFIleList取得
                final FtpGetFileListCallbackHandler callback = this.currentSendData.getFtpGetFileListCallbackHandler();

                // 内部のリスナー
                final FtpGetFileListInnerCallbackHandler cbInner = this.currentSendData.getFtpGetFileListInnerCallbackHandler();

                // 受信したファイルリストを結果リストに追加
                final ArrayList<String> resultList = this.currentSendData.getFtpGetFileListResultPathList();
                // A null result or null list adds nothing, so a failed listing is handled the same
                // as an empty directory and the chain carries on. Only the list is read, not the
                // result code.
                if (result != null && result.sFileList != null) {
                    resultList.addAll(Arrays.asList(result.sFileList));
                }
                // 残りの取得対象
                ConcurrentLinkedQueue<String> targets = this.currentSendData.getFtpGetFileListTargetPathList();
                // An empty remaining queue ends the chain. The inner handler is preferred so it
                // can add more directories, as getMoveFileList does.
                if (targets.peek() == null) {
                    if (cbInner != null) {
                        // ファイルリスト取得後、終了返答
                        cbInner.onResponse(resultList, targets, callback);
                    } else if (callback != null) {
                        // ファイルリスト取得後、終了返答
                        callback.onResponse(resultList);
                    }
                } else {
                    // Chains the next directory with the same credentials and host as the finished
                    // request. It is queued now and sent by the onSend in the finally block.
                    this.getFileList(req.strFTPUserName, req.strFTPPassword, req.strHostIPAddress, targets, resultList, callback, cbInner);
                }

            } finally {
                // The finally block runs even if a listener throws, so the queue always advances.
                if (this.SEND_LOCK.isLocked()) {
                    this.SEND_LOCK.unlock();
                }
                // 次を処理
                this.currentSendData = null;
                this.onSend();
            }

            LogUtil.getInstance().writeLog("END:");
        }

        /**
         * FTPファイル取得処理
         */
        @Override
        public void onGetFileRequest(final GET_FILE_RESULT result) {
            // Result of one file download. Unlike the list callback, the null check is outside the
            // try, so a result that arrives after currentSendData was cleared does not touch the
            // lock or call onSend.
            LogUtil.getInstance().writeLog("START:");

            if (this.currentSendData == null) {
                return;
            }
            try {

                // currentからパラメータを取り出す
                final GET_FILE_REQUEST req = (GET_FILE_REQUEST)this.currentSendData.getParam();

                LogUtil.getInstance().writeLog(String.format("getFile:userId = %s hostIp = %s filePath = %s outFilePath = %s"
                                                            , req.strFTPUserName
                                                            , req.strHostIPAddress
                                                            , req.strRetrieveFile
                                                            , req.strSaveFilePath));

                // Success requires a non-null result with code 0. A null result is reported as
                // failure, not skipped.
                final boolean isResultOK = result != null && result.nResultCode == 0;

                // リスナー取得
                final FtpGetFileCallbackHandler callback = this.currentSendData.getFtpGetFileCallbackHandler();
                // The listener gets the remote path as ftName and the local save path as ltName,
                // both taken from the original request.
                if (callback != null) {
                    // 実ファイルも渡す
                    callback.onResponse(isResultOK, req.strRetrieveFile, req.strSaveFilePath);
                }
            } finally {
                // Releases the in-flight flag and sends the next queued request, even if the
                // listener threw.
                if (this.SEND_LOCK.isLocked()) {
                    this.SEND_LOCK.unlock();
                }
                // 次を処理
                this.currentSendData = null;
                this.onSend();
            }

            LogUtil.getInstance().writeLog("END:");
        }

        /**
         * FTPサムネイル取得処理
         */
        @Override
        public void onGetThumbnailRequest(final GET_THUMBNAIL_RESULT result) {
            // Result of one thumbnail download. It follows the same steps as onGetFileRequest:
            // early return when nothing is current, success only for a non-null result with code
            // 0, and a finally block that releases the lock and sends the next request.
            LogUtil.getInstance().writeLog("START:");


            if (this.currentSendData == null) {
                return;
            }

            try {

                // currentからパラメータを取り出す
                final GET_THUMBNAIL_REQUEST req = (GET_THUMBNAIL_REQUEST)this.currentSendData.getParam();

                LogUtil.getInstance().writeLog(String.format("getThumbnail:userId = %s hostIp = %s controlPortNo = %s transferPortNo = %s filePath = %s outFilePath = %s sizeKb = %s"
                                                            , req.strFTPUserName
                                                            , req.strHostIPAddress
                                                            , req.iFTPControlPort
                                                            , req.iFTPTransferPort
                                                            , req.strRetrieveFile
                                                            , req.strSaveFilePath
                                                            , req.iDataSizeKB));

                // The success rule matches file downloads, so listeners can share one
                // FtpGetFileCallbackHandler for both kinds.
                final boolean isResultOK = result != null && result.nResultCode == 0;

                // リスナー取得
                final FtpGetFileCallbackHandler callback = this.currentSendData.getFtpGetFileCallbackHandler();
                if (callback != null) {
                    // 実ファイルも渡す
                    callback.onResponse(isResultOK, req.strRetrieveFile, req.strSaveFilePath);
                }
            } finally {
                // Same release-and-advance as the other callbacks, so thumbnails and files share
                // one queue per host.
                if (this.SEND_LOCK.isLocked()) {
                    this.SEND_LOCK.unlock();
                }
                // 次を処理
                this.currentSendData = null;
                this.onSend();
            }

            LogUtil.getInstance().writeLog("END:");
        }
    }

    /**
     * 接続確認結果受信クラス
     */
    private static class ConnectConfirmRequestInfo implements IConnectInfo, ConnectConfirmRequest.CB_SetConnectConfirmRequest {
        /**
         * インスタンス
         */
        private static final ConnectConfirmRequestInfo INSTANCE = new ConnectConfirmRequestInfo();

        /**
         * シングルトン
         */
        public static final ConnectConfirmRequestInfo getInstance() {
           // Eager singleton created during class initialization, so the ConnectDRControl
           // constructor can wire it.
           return INSTANCE;
        }

        @Override
        public void setCallbacks() {
            // Receives the result of ConnectConfirmRequest.sendConfirm in onResult below.
            ConnectConfirmRequest.getInstance().setCB_SetConnectConfirmRequest(this);

        }

        @Override
        public void clearCallbacks() {
            ConnectConfirmRequest.getInstance().setCB_SetConnectConfirmRequest(null);
        }

        /**
         * 接続確認
         * @return
         */
        public int setRegularFlg() {
            // Sets RecieveData.regularFlg, then picks the API by DenbunData.productClass: 2 calls
            // PositionRequest.getPosition, any other value calls
            // ConnectConfirmRequest.sendConfirm. Returns that API's int code unchanged.
            // PositionRequestInfo.setRegularFlg has the same body, so whichever helper
            // startConnect picks, the same request is sent.
            LogUtil.getInstance().writeLog("START:");
            RecieveData.regularFlg = true;

            int rtn = 0;
            if (DenbunData.productClass == 2) {
                rtn =   PositionRequest.getInstance().getPosition();
            } else {
                rtn =   ConnectConfirmRequest.getInstance().sendConfirm();
            }
            LogUtil.getInstance().writeLog("END:" + rtn);
            return rtn;
        }

        /**
         * onResultへのコールバック
         * @param result
         */
        @Override
        public void onResult(final COMMON_RESULT result) {
            // Only logs and asks the controller to re-check the status. The result code does not
            // change any state here, and sendOnChangeConnectStatus reports only a drop.
            LogUtil.getInstance().writeLog(String.format("onResult:result = %s message = %s", result.nResult, result.message));
            ConnectDRControl.getInstance().sendOnChangeConnectStatus();
        }
    }


    /**
     * 位置情報要求受信クラス
     */
    private static class PositionRequestInfo implements IConnectInfo, PositionRequest.CB_SetPositionRequest {
        /**
         * インスタンス
         */
        private static final PositionRequestInfo INSTANCE = new PositionRequestInfo();

        /**
         * シングルトン
         */
        public static final PositionRequestInfo getInstance() {
           return INSTANCE;
        }

        @Override
        public void setCallbacks() {
            // Receives the DRIVE_INFO_DATA produced by PositionRequest.getPosition in onResult
            // below.
            PositionRequest.getInstance().setCB_SetPositionRequest(this);

        }

        @Override
        public void clearCallbacks() {
            PositionRequest.getInstance().setCB_SetPositionRequest(null);
        }

        /**
         * 位置情報取得
         * @return
         */
        public int setRegularFlg() {
            // Same steps as ConnectConfirmRequestInfo.setRegularFlg: sets the regular flag and
            // sends the position or confirm request chosen by productClass, then returns the API
            // code.
            LogUtil.getInstance().writeLog("START:");
            RecieveData.regularFlg = true;

            int rtn = 0;
            if (DenbunData.productClass == 2) {
                rtn =   PositionRequest.getInstance().getPosition();
            } else {
                rtn =   ConnectConfirmRequest.getInstance().sendConfirm();
            }
            LogUtil.getInstance().writeLog("END:" + rtn);
            return rtn;
        }

        /**
         * onResultへのコールバック
         * @param result
         */
        @Override
        public void onResult(final DRIVE_INFO_DATA result) {
            // Like the confirm callback, only logs and re-checks the connection status. The
            // position data itself is not stored or forwarded by this class.
            LogUtil.getInstance().writeLog(String.format("onResult:result = %s message = %s", result.nResult, result.message));
            ConnectDRControl.getInstance().sendOnChangeConnectStatus();
        }
    }

    /**
     * イベント通知受信クラス
     */
    private static class EventNoticeInfo implements IConnectInfo, EventNotice.CB_EventNotice {
        /**
         * インスタンス
         */
        private static final EventNoticeInfo INSTANCE = new EventNoticeInfo();

        /**
         * シングルトン
         */
        public static final EventNoticeInfo getInstance() {
           return INSTANCE;
        }

        @Override
        public void setCallbacks() {
            // Receives notices sent by the connected unit without a request.
            EventNotice.getInstance().setCB_EventNotice(this);

        }

        @Override
        public void clearCallbacks() {
            EventNotice.getInstance().setCB_EventNotice(null);
        }

        @Override
        public void onRecieved(final EVENT_NOTICE_DATA result) {
            // Passes the whole EVENT_NOTICE_DATA to every listener through sendEventNotice. No
            // connection status change happens here.
            LogUtil.getInstance().writeLog("START:");
            LogUtil.getInstance().writeLog(String.format("onRecieved:mode = %s message = %s", result.nResult, result.message));
            ConnectDRControl.getInstance().sendEventNotice(result);
            LogUtil.getInstance().writeLog("END:");
        }
    }

    /**
     * メンテナンスクラス
     */
    private static class MaintenanceModeInfo  implements IConnectInfo, MaintenanceModeShift.CB_MaintenanceModeRequest, MaintenanceModeEnd.CB_MaintenanceModeEndRequest, MaintenanceModeEndNoticeAnsin.CB_MaintenanceModeEndNoticeAnsin {
        /**
         * インスタンス
         */
        private static final MaintenanceModeInfo INSTANCE = new MaintenanceModeInfo();

        /**
         * シングルトン
         */
        public static final MaintenanceModeInfo getInstance() {
            return INSTANCE;
        }

        /**
         * 非同期イベント用request
         */
        private RequestType requestType;

        @Override
        public void setCallbacks() {
            // Registers for three APIs: the start result, the end result and the end notice. The
            // end notice object's setter is named setCB_EventNotice.
            MaintenanceModeShift mMs = MaintenanceModeShift.getInstance();
            MaintenanceModeEnd mMe = MaintenanceModeEnd.getInstance();
            MaintenanceModeEndNoticeAnsin mMena = MaintenanceModeEndNoticeAnsin.getInstance();

            mMs.setCB_MaintenanceModeRequest(this);
            mMe.setCB_MaintenanceModeEndRequest(this);
            mMena.setCB_EventNotice(this);
        }

        @Override
        public void clearCallbacks() {
            MaintenanceModeShift mMs = MaintenanceModeShift.getInstance();
            MaintenanceModeEnd mMe = MaintenanceModeEnd.getInstance();
            MaintenanceModeEndNoticeAnsin mMena = MaintenanceModeEndNoticeAnsin.getInstance();

            mMs.setCB_MaintenanceModeRequest(null);
            mMe.setCB_MaintenanceModeEndRequest(null);
            mMena.setCB_EventNotice(null);
        }

        /**
         * メンテナンスモードを開始する
         * @return
         */
        public int requestStartMaintenanceMode() {
            // Asks the unit to enter maintenance mode and returns the API's immediate code.
            // startConnect turns that code into a ReturnStatus, and the real outcome arrives in
            // onMaintenanceModeRequest or onResultMaintenanceRequest.
            LogUtil.getInstance().writeLog("START:");
            // requestType is shared by start and end requests. The most recent request decides how
            // onResultMaintenanceRequest and onMaintenanceModeEndRequest label what they send to
            // listeners.
            this.requestType = RequestType.START_MAINTENANCE_MODE;

            MaintenanceModeShift mMs = MaintenanceModeShift.getInstance();
            int rtn =  mMs.maintenanceModeRequest();

            LogUtil.getInstance().writeLog("END:" + rtn);
            return rtn;
        }

        /**
         * メンテナンスモードを終了する
         * @return
         */
        public int requestEndMaintenanceMode() {
            LogUtil.getInstance().writeLog("START:");
            // Asks the unit to leave maintenance mode. The result arrives in
            // onMaintenanceModeEndRequest, or in onResultMaintenanceRequest for a rejection code.
            this.requestType = RequestType.END_MAINTENANCE_MODE;
            MaintenanceModeEnd mMe = MaintenanceModeEnd.getInstance();
            int rtn = mMe.maintenanceModeEndRequest();

            LogUtil.getInstance().writeLog("END:" + rtn);
            return rtn;
        }

        /**
         * onMaintenanceModeRequestへのコールバック
         * @param result
         */
        @Override
        public void onMaintenanceModeRequest(final COMMON_RESULT result) {
            // Result of the maintenance start request. The order matters: listeners get the
            // response first, then the status-change check, and finally sendOnResponseConnect,
            // which clears the connecting flag and ends the connect chain with OK or an error.
            LogUtil.getInstance().writeLog("START:");
            LogUtil.getInstance().writeLog(String.format("onMaintenanceModeRequest:result = %s message = %s", result.nResult, result.message));

            boolean bResult = false;
            final ConnectDRControl cDc = ConnectDRControl.getInstance();
            final MAINTENANCE_MODE_RESULT mResult = new MAINTENANCE_MODE_RESULT();

            // Code 0 asks for MAINTENANCE_MODE, but setConnectStatus accepts it only when Wi-Fi
            // and the socket are up and RecieveData.maintenanceFlg is true. Otherwise the stored
            // status becomes USUALLY_MODE or lower.
            if (result.nResult == 0) {
                ConnectDRControl.setConnectStatus(ConnectStatus.MAINTENANCE_MODE);
                bResult = true;
            }

            // The MAINTENANCE_MODE_RESULT passed on always carries bResult 1. It is built here,
            // not copied from the received result.
            mResult.bResult = 1;
            // While isConnectingProcess is still set, the status-change calls made here return at
            // once. Only after sendOnResponseConnect clears the flag can later changes be
            // reported.
            cDc.sendOnResponse(RequestType.START_MAINTENANCE_MODE, bResult, "", mResult);
            cDc.sendOnChangeConnectStatus();
            cDc.sendOnResponseConnect(RequestType.START_MAINTENANCE_MODE, bResult, "", mResult);

            LogUtil.getInstance().writeLog("END:");
        }

        /**
         * onResultMaintenanceRequestへのコールバック
         * @param result
         */
        @Override
        public void onResultMaintenanceRequest(final MAINTENANCE_MODE_RESULT result) {
            // Handles the unit's maintenance result byte. Codes 0 and 1 need no action here; any
            // other code reports failure under the last requestType.
            LogUtil.getInstance().writeLog("START:" + this.requestType);

            boolean bResult = true;
            LogUtil.getInstance().writeLog(String.format("onResultMaintenanceRequest:result = %02x", result.bResult));
            final ConnectDRControl cDc = ConnectDRControl.getInstance();

            if (result.bResult == 0 || result.bResult == 1) {

            } else {
                // bResult is compared as a byte, so 0xf0 matches the signed value -16. Only that
                // code moves the status to MOVING_MODE; other rejections leave it as it is.
                if (result.bResult == (byte)0xf0) {
                    ConnectDRControl.setConnectStatus(ConnectStatus.MOVING_MODE);
                }
                // For example, code 0x02 after a start request reports START_MAINTENANCE_MODE
                // failure, and sendOnResponseConnect then gives NG_UNKNOWN and disconnects. After
                // an end request, the label is END_MAINTENANCE_MODE, which sendOnResponseConnect
                // has no case for, so only the onResponse listeners hear of it.
                cDc.sendOnResponse(this.requestType, false, "", result);
                cDc.sendOnChangeConnectStatus();
                cDc.sendOnResponseConnect(this.requestType, false, "", result);
                bResult = false;
            }
            LogUtil.getInstance().writeLog("END:" + bResult);
        }

        /**
         * onResultへのコールバック（メンテナンスモード終了が帰ってきた）
         * @param result
         */
        @Override
        public void onMaintenanceModeEndRequest(final COMMON_RESULT result) {
            // Result of leaving maintenance mode. It does not call sendOnResponseConnect, so
            // connect listeners hear of it only through sendOnChangeConnectStatus, and only when
            // the status value drops.
            LogUtil.getInstance().writeLog("START:" + this.requestType);
            LogUtil.getInstance().writeLog(String.format("onMaintenanceModeEndRequest:result = %s message = %s", result.nResult, result.message));

            boolean bResult = false;
            final ConnectDRControl cDc = ConnectDRControl.getInstance();
            // Success asks for REBOOT_MODE and failure asks for DR_DIS_CONNECT. Both pass through
            // setConnectStatus, so a lost Wi-Fi link or socket still gives the lower status.
            if (result.nResult == 0) {
                ConnectDRControl.setConnectStatus(ConnectStatus.REBOOT_MODE);
                bResult = true;
            } else {
                ConnectDRControl.setConnectStatus(ConnectStatus.DR_DIS_CONNECT);
            }
            cDc.sendOnResponse(this.requestType, bResult, result.message, result);
            cDc.sendOnChangeConnectStatus();
            LogUtil.getInstance().writeLog("END:" + bResult);
        }

        /**
         * Required by the callback interface but does nothing, so connect results from this API do
         * not affect the connection state.
         */
        @Override
        public void onResultConnect(final boolean bResult) {

        }

        /**
         * メンテナンスモード終了通知受信（移動中へ遷移）
         * @param data MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA
         */
        @Override
        public void onRecieved(final MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA data) {
            // The unit's notice that maintenance ended. The status becomes MOVING_MODE unless
            // Wi-Fi or the socket is down. MOVING_MODE's value (4) is above MAINTENANCE_MODE's
            // (3), so the change check reports nothing for this move.
            LogUtil.getInstance().writeLog("START:");
            final ConnectDRControl cDc = ConnectDRControl.getInstance();
            ConnectDRControl.setConnectStatus(ConnectStatus.MOVING_MODE);
            cDc.sendOnChangeConnectStatus();


            LogUtil.getInstance().writeLog("END:");
        }
    }

    /**
     * ドライブ情報取得・設定クラス
     */
    private static class DriveSettingDataInfo  implements IConnectInfo, GetDriveSettingData.CB_GetDriveSettingData, SetDriveSettingData.CB_SetDriveSettingData {
        /**
         * インスタンス
         */
        private static final DriveSettingDataInfo INSTANCE = new DriveSettingDataInfo();

        /**
         * シングルトン
         */
        public static final DriveSettingDataInfo getInstance() {
            return INSTANCE;
        }

        /**
         * 非同期イベント用requestType
         */
        private RequestType requestType;

        @Override
        public void setCallbacks() {
            // One object receives both read and write results. The two onResult overloads are told
            // apart only by their parameter type.
            GetDriveSettingData gDSD = GetDriveSettingData.getInstance();
            SetDriveSettingData sDSD = SetDriveSettingData.getInstance();

            gDSD.setCB_GetDriveSettingData(this);
            sDSD.setCB_DriveInfoSetting(this);
        }


        @Override
        public void clearCallbacks() {
            GetDriveSettingData gDSD = GetDriveSettingData.getInstance();
            SetDriveSettingData sDSD = SetDriveSettingData.getInstance();

            gDSD.setCB_GetDriveSettingData(null);
            sDSD.setCB_DriveInfoSetting(null);
        }

        /**
         * ドライブ設定ファイル取得要求を行う
         * @param fileType {@link jp.co.belnonex.ten.driversupport.datautil.API.FileUtil.FileType}
         * @param outFile {@link java.io.File}
         * @return
         */
        public int requestGetSettingInfo(final FileUtil.FileType fileType, final File outFile) {
            // Requests a setting file and returns an API code. In debug mode outFile is treated as
            // a directory: SETINF.DAT is copied into it from the debug input folder, and a success
            // result is posted, even if the copy failed. The normal branch passes outFile's path
            // straight to the library as the target.
            LogUtil.getInstance().writeLog("START:");

            LogUtil.getInstance().writeLog(String.format("driveInfoRequest:fileType = %s outFilePath = %s", fileType, outFile.getPath()));
            this.requestType = RequestType.GET_SETTING_INFO;

            if (SettingProperties.getInstance().getBoolean("application.mode.debug") == true) {
                String rootPath = ((Globals)ConnectDRControl.getInstance().app).getExternalStorageDirectory();
                File sdCard = new File(rootPath + File.separatorChar
                        + SettingProperties.getInstance().getString("save.external.storage.debugdir")
                        + File.separatorChar
                        + "input");

                // テスト用
                File from = new File(sdCard, "SETINF.DAT");
                File to = new File(outFile, "SETINF.DAT");
                try {
                    CardFileIoUtils.copy(from, to);
                } catch (IOException e) {}

                final SETTING_FILE_DATA data = new SETTING_FILE_DATA();
                data.nRecievedResult = 0;
                data.fileType = fileType;
                data.strFilePath = to.getPath();

                // Posting to the main looper delays onResult until after this method returns. The
                // caller therefore gets the return code before listeners see the GET_SETTING_INFO
                // response, the same order the asynchronous library gives.
                final Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    public void run() {
                        onResult(data);
                    }
                });
                return 0;
            } else {

                GetDriveSettingData gDSD = GetDriveSettingData.getInstance();
                SETTING_FILE_REQUSET req = new SETTING_FILE_REQUSET();
                req.fileType = fileType;
                req.filePath = outFile.getPath();
                // The library's immediate code goes back unchanged. The caller maps it with the
                // default table in convertReturnStatus.
                int rtn = gDSD.driveInfoRequest(req);

                LogUtil.getInstance().writeLog("END:" + rtn);
                return rtn;
            }
        }

        /**
         * ドライブ設定ファイル送信要求を行う
         * @param fileType {@link jp.co.belnonex.ten.driversupport.datautil.API.FileUtil.FileTypeSendData}
         * @param inFile {@link java.io.File}
         * @return
         */
        public int requestUploadSettingInfo(final FileUtil.FileTypeSendData fileType, final File inFile) {
            // Sends a local setting file to the unit. This path has no debug branch, so it always
            // calls SetDriveSettingData.
            LogUtil.getInstance().writeLog("START:");
            LogUtil.getInstance().writeLog(String.format("settingDriveInfoRequest:fileType = %s filePath = %s", fileType, inFile.getPath()));
            this.requestType = RequestType.UPLODA_SETTING_INFO;
            SetDriveSettingData sDSD = SetDriveSettingData.getInstance();
            SETTING_FILE_SEND req = new SETTING_FILE_SEND();
            req.fileSendData = fileType;
            req.strFilePath = inFile.getPath();

            int rtn = sDSD.settingDriveInfoRequest(req);

            LogUtil.getInstance().writeLog("END:" + rtn);
            return rtn;
        }

        /**
         * onResultへのコールバック（読み込み完了）
         * @param data SETTING_FILE_DATA
         */
        @Override
        public void onResult(final SETTING_FILE_DATA data) {
            // Read result: nRecievedResult 0 means success, and the data with its file path goes
            // to listeners labelled with the last requestType, GET_SETTING_INFO or
            // UPLODA_SETTING_INFO.
            LogUtil.getInstance().writeLog("START:" + this.requestType);
            LogUtil.getInstance().writeLog(String.format("onResult:result = %s filePath = %s", data.nRecievedResult, data.strFilePath));

            final ConnectDRControl cDc = ConnectDRControl.getInstance();
            boolean isResult = data.nRecievedResult == 0;

            // コンフィグパスを渡す
            cDc.sendOnResponse(this.requestType, isResult, "", data);
            LogUtil.getInstance().writeLog("END:");
        }

        /**
         * onResultへのコールバック（書き込み完了）
         * @param data SETTING_FILE_SEND_DATA
         */
        @Override
        public void onResult(final SETTING_FILE_SEND_DATA data) {
            // Write result, handled like a read. If a read was requested after this upload, the
            // shared requestType labels this response GET_SETTING_INFO.
            LogUtil.getInstance().writeLog("START:" + this.requestType);
            LogUtil.getInstance().writeLog(String.format("onResult:result = %s filePath = %s", data.nRecievedResult, data.strFilePath));
            final ConnectDRControl cDc  = ConnectDRControl.getInstance();
            boolean isResult = data.nRecievedResult == 0;

            // コンフィグパスを渡す
            cDc.sendOnResponse(this.requestType, isResult, "", data);
            LogUtil.getInstance().writeLog("END:");
        }
    }

    /**
     * DRED情報受信クラス
     */
    private static class DriveInfoRequestInfo implements IConnectInfo, DriveInfoRequest.CB_SetDriveInfoRequest {
        /**
         * インスタンス
         */
        private static final DriveInfoRequestInfo INSTANCE = new DriveInfoRequestInfo();

        /**
         * シングルトン
         */
        public static final DriveInfoRequestInfo getInstance() {
            return INSTANCE;
        }

        /**
         * 非同期イベント用requestType
         */
        private RequestType requestType;

        @Override
        public void setCallbacks() {
            // Receives the DRIVE_INFO_REQUEST_RESULT for getDriveInfo in onResult below.
            DriveInfoRequest driInR = DriveInfoRequest.getInstance();
            driInR.setCB_DriveInfoRequest(this);
        }

        @Override
        public void clearCallbacks() {
            DriveInfoRequest driInR = DriveInfoRequest.getInstance();
            driInR.setCB_DriveInfoRequest(null);
        }

        /**
         * dinfデータを取得する
         * @param startDate
         * @param endDate
         * @param fPath
         * @return
         */
        public int requestDriveInfo(final Calendar startDate, final Calendar endDate, final String fPath) {
            // Requests dinf data for a date range saved to fPath. In debug mode it copies
            // DINF01@.DAT from the debug DRINF folder to fPath, skipping the first 16 bytes, and
            // posts a success result to the main looper. Otherwise it sends a request with data
            // type 0x01 and returns the API code.
            LogUtil.getInstance().writeLog("START:");
            this.requestType = RequestType.GET_DRIVE_INFO;

            if (SettingProperties.getInstance().getBoolean("application.mode.debug") == true) {

                String rootPath = ((Globals)ConnectDRControl.getInstance().app).getExternalStorageDirectory();
                File sdCard = new File(rootPath + File.separatorChar
                                               + SettingProperties.getInstance().getString("save.external.storage.debugdir")
                                               + File.separatorChar
                                               + "input"
                                               + File.separatorChar
                                               + "DRINF");

                // テスト用
                File from = new File(sdCard, "DINF01@.DAT");
                File to = new File(fPath);
                // Creates missing parent directories so the FileOutputStream below can create the
                // file.
                to.getParentFile().mkdirs();
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    fis = new FileInputStream(from);
                    fos = new FileOutputStream(to);

                    // 先頭16バイトのヘッダをとばす
                    fis.skip(16);
                    // Copies the rest of the file through a 1024 * 1024 = 1,048,576-byte buffer.
                    // Read or write errors are swallowed, and success is still reported.
                    CardFileIoUtils.copy(fis, fos, ByteBuffer.allocate(1024 * 1024).array());
                } catch (IOException e) {}
                finally {
                    // Both streams are closed here whether or not the copy succeeded. Close errors
                    // are ignored.
                    try {
                        if (fis != null) fis.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {}
                }

                final DRIVE_INFO_REQUEST_RESULT data = new DRIVE_INFO_REQUEST_RESULT();
                data.nRecieveResult = 0;

                final Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    public void run() {
                        onResult(data);
                    }
                });
                return 0;
            } else {

                DriveInfoRequest driInR = DriveInfoRequest.getInstance();
                DRIVE_INFO_REQUEST req = new DRIVE_INFO_REQUEST();
                // Only the data type is fixed. The dates and the save path come from the caller as
                // given.
                req.bDataType = 0x01;
                req.calStartDate = startDate;
                req.calEndDate = endDate;
                req.strSaveFilePath = fPath;

                int rtn = driInR.getDriveInfo(req);

                LogUtil.getInstance().writeLog("END:" + rtn);
                return rtn;
            }
        }


        /**
         * ドライブ情報
         * @param result
         */
        @Override
        public void onResult(final DRIVE_INFO_REQUEST_RESULT result) {
            // Reports success when nRecieveResult is 0 and passes the whole result, including the
            // saved path, to listeners as GET_DRIVE_INFO.
            LogUtil.getInstance().writeLog("START:" + this.requestType);
            LogUtil.getInstance().writeLog(String.format("onResult:result = %s path = %s", result.nRecieveResult, result.strSaveFileFullPath));
            final ConnectDRControl cDc  = ConnectDRControl.getInstance();
            boolean isResult = result.nRecieveResult == 0;

            cDc.sendOnResponse(this.requestType, isResult, "", result);
            LogUtil.getInstance().writeLog("END:" + isResult);
        }
    }

    /**
     * ライブイメージリクエストクラス
     */
    private static class LiveImageInfo implements IConnectInfo, GetLiveImage.CB_GetLiveImage, StopGetLiveImage.CB_StopGetLiveImage  {
        /**
         * インスタンス
         */
        private static final LiveImageInfo INSTANCE = new LiveImageInfo();

        /**
         * シングルトン
         */
        public static final LiveImageInfo getInstance() {
            return INSTANCE;
        }

        /**
         * 非同期イベント用request
         */
        private RequestType requestType;

        @Override
        public void setCallbacks() {
            // One object receives results for both start and stop. onResult tells them apart only
            // through the stored requestType.
            GetLiveImage gLI = GetLiveImage.getInstance();
            StopGetLiveImage sGLI = StopGetLiveImage.getInstance();

            gLI.setCB_GetLiveImage(this);
            sGLI.setCB_StopGetLiveImage(this);
        }

        @Override
        public void clearCallbacks() {
            GetLiveImage gLI = GetLiveImage.getInstance();
            StopGetLiveImage sGLI = StopGetLiveImage.getInstance();

            gLI.setCB_GetLiveImage(null);
            sGLI.setCB_StopGetLiveImage(null);
        }

        /**
         * ライブイメージ取得を開始する
         * @return
         */
        public int requestStartLiveImage() {
            // Starts the live image stream with fixed parameters: only the camera 1 flag is set,
            // and the image, sound, DInf, fps and format fields get the constant values below. The
            // return is the API's immediate code, and frames then arrive through
            // onResultRecieveImageData.
            LogUtil.getInstance().writeLog("START:");
            this.requestType = RequestType.START_LIVE_IMAGE;

            GetLiveImage gLI = GetLiveImage.getInstance();
            LIVEIMAGE_DATA data = new LIVEIMAGE_DATA();

            // 画像データ受信要求
            data.bImageData = 2;
            data.bSoundData= 0;
            // DInfデータ受信要求なし
            data.bDInfData = 0;
            data.bCamera1Image = 1;
            data.bCamera2Image = 0;
            data.bCamera3Image = 0;
            data.bCamera4Image = 0;
            data.bCamera5Image = 0;
            // FPS
            data.bFps = -1;
            data.bFormatType = 0;


            int rtn = gLI.getLiveImage(data);
            LogUtil.getInstance().writeLog("END:" + rtn);
            return rtn;
        }

        /**
         * 停止要求
         * @return
         */
        public int requestStopLiveImage() {
            // Stops the stream. The asynchronous result comes back through onResult labelled
            // STOP_LIVE_IMAGE.
            LogUtil.getInstance().writeLog("START:");
            this.requestType = RequestType.STOP_LIVE_IMAGE;

            StopGetLiveImage sGLI = StopGetLiveImage.getInstance();

            int rtn = sGLI.stopGetLiveImage();

            LogUtil.getInstance().writeLog("END:" + rtn);
            return rtn;
        }

        /**
         * onResultへのコールバック
         * @param result
         */
        @Override
        public void onResult(final COMMON_RESULT result) {
            // Shared result for start and stop. Code 0 means success, and the label comes from
            // whichever of the two was requested last.
            LogUtil.getInstance().writeLog("START:" + this.requestType);
            LogUtil.getInstance().writeLog(String.format("onResult:result = %s message = %s", result.nResult, result.message));

            boolean bResult =  false;

            final ConnectDRControl cDc  = ConnectDRControl.getInstance();
            if (result.nResult == 0) {
                bResult = true;
            }

            cDc.sendOnResponse(this.requestType, bResult, result.message, result);
            LogUtil.getInstance().writeLog("END:" + bResult);
        }

        /**
         * 画像受信へのコールバック
         * @param result
         */
        @Override
        public void onResultRecieveImageData(final COMMON_RESULT result) {
            // Called for each received frame. It is always labelled RECIEVE_LIVE_IMAGE, whatever
            // requestType holds.
            LogUtil.getInstance().writeLog("START:" + this.requestType);
            LogUtil.getInstance().writeLog(String.format("onResultRecieveImageData:result = %s message = %s", result.nResult, result.message));

            boolean bResult =  false;


            final ConnectDRControl cDc  = ConnectDRControl.getInstance();
            // The success flag goes to both notifications, so a failed frame still reaches
            // onRecieveLiveImage with isOK false.
            if (result.nResult == 0) {
                bResult = true;
            }

            // Responseの送信
            cDc.sendOnResponse(RequestType.RECIEVE_LIVE_IMAGE, bResult, result.message, result);

            // LIVE画像専用コールバック
            cDc.sendOnRecieveLiveImage(bResult, result.message);
            LogUtil.getInstance().writeLog("END:" + bResult);
        }
    }

    /**
     * DR接続クラス
     */
    private static class ConnectDRInfo implements IConnectInfo, ConnectDR.CB_ConnectDR, ConnectDR.CB_DisConnectDR, ConnectDR.CB_DisConnectDR_Notice  {
        /**
         * インスタンス
         */
        private static final ConnectDRInfo INSTANCE = new ConnectDRInfo();

        /**
         * シングルトン
         */
        public static final ConnectDRInfo getInstance() {
            return INSTANCE;
        }

        /**
         * 非同期イベント用request
         */
        private RequestType requestType;

        /**
         * イベントハンドラのセット
         */
        @Override
        public void setCallbacks() {
            ConnectDR cDR = ConnectDR.getInstance();

            // Registers for connect results, disconnect results and disconnect notices that the
            // unit starts on its own.
            cDR.setCB_ConnectDR(this);
            cDR.setCB_DisconnectDR(this);
            cDR.setCB_DisconnectDRNotice(this);
        }


        /**
         * イベントハンドラのクリア
         */
        @Override
        public void clearCallbacks() {
            ConnectDR cDR = ConnectDR.getInstance();

            cDR.setCB_ConnectDR(null);
            cDR.setCB_DisconnectDR(null);
            cDR.setCB_DisconnectDRNotice(null);
        }

        /**
         * DRへの接続要求
         * @param context アプリコンテキスト
         * @param strAddress ターゲットＩＰ
         * @param nPortNo ポートﾅﾝﾊﾞｰ
         * @param strPassword パスワード
         * @return 関数結果
         */
        public int requestConnect(final Context context, final String strAddress, final int nPortNo, final String strPassword) {
            // Opens the socket connection. The request asks only for event notifications; every
            // other nRequest field is 0. The outcome normally arrives in onResult(CONNECT_DATA).
            // If startConnect rejects the call at once, the status drops to DR_DIS_CONNECT and
            // sendOnResponseConnect reports NG_UNKNOWN with null data.
            LogUtil.getInstance().writeLog("START:");
            LogUtil.getInstance().writeLog(String.format("startConnect:ip = %s portNo = %d", strAddress, nPortNo));
            this.requestType = RequestType.CONNECT;

            ConnectDR cDR = ConnectDR.getInstance();

            CONNECT_REQUEST req = new CONNECT_REQUEST();
            req.strAddress = strAddress;
            req.nPortNo = nPortNo;
            req.nRequestPoint = 0;
            req.nRequestDriveInfo = 0;
            req.nRequestDigitacho = 0;
            req.nRequestDlog = 0;
            // イベント通知
            req.nRequestEvent = 1;
            req.nRequestStatus = 0;
            // アラート受信要求
            req.nRequestAlert = 0;
            req.strPassword = strPassword;
            req.context = context;

            // The immediate code uses the CONNECT table in convertReturnStatus, where -1 and -2
            // mean address and port errors.
            int rtn = cDR.startConnect(req, true);
            if (rtn != 0) {
                ConnectDRControl.setConnectStatus(ConnectStatus.DR_DIS_CONNECT);
                final ConnectDRControl cDc = ConnectDRControl.getInstance();
                cDc.sendOnResponseConnect(RequestType.CONNECT, false, "", null);
            }

            LogUtil.getInstance().writeLog("END:" + rtn);
            return rtn;
        }

        /**
         * DRへの接続解除要求
         * @return 関数結果
         */
        public int requestDisConnect() {
            LogUtil.getInstance().writeLog("START:");
            // Closes the socket. The result arrives in onResult(COMMON_RESULT), which sets
            // DR_DIS_CONNECT.
            this.requestType = RequestType.DIS_CONNECT;

            int rtn = ConnectDR.getInstance().disConnectDR();
            LogUtil.getInstance().writeLog("END:" + rtn);
            return rtn;
        }

        /**
         * onResultへのコールバック
         * @param data
         */
        @Override
        public void onResult(final CONNECT_DATA data) {
            // Connect result. Code 0 asks for USUALLY_MODE; anything else sets DR_DIS_CONNECT. On
            // success, sendOnResponseConnect calls startConnect again, which now sees
            // USUALLY_MODE: it reports OK in normal mode or requests maintenance mode. On failure,
            // a non-zero bErrorStatus becomes NG_PASSWORD_ERROR.
            LogUtil.getInstance().writeLog("START:" + this.requestType);
            LogUtil.getInstance().writeLog(String.format("onResult:result = %s mode = %s ErrorStatus=%s", data.nResultCode, data.nMode, data.bErrorStatus));

            final ConnectDRControl cDc = ConnectDRControl.getInstance();
            boolean bResult = false;
            if (data.nResultCode == 0) {
                ConnectDRControl.setConnectStatus(ConnectStatus.USUALLY_MODE);
                bResult = true;
            } else {
                ConnectDRControl.setConnectStatus(ConnectStatus.DR_DIS_CONNECT);
            }

            cDc.sendOnResponse(this.requestType, bResult, "", data);
            cDc.sendOnChangeConnectStatus();
            cDc.sendOnResponseConnect(RequestType.CONNECT, bResult, "", data);

            LogUtil.getInstance().writeLog("END:" + bResult);
        }

        /**
         * onResultDisconnectへのコールバック
         * @param result
         */
        @Override
        public void onResult(final COMMON_RESULT result) {
            // Disconnect result. The status becomes DR_DIS_CONNECT whatever the code; the code
            // only decides the isOK flag sent to listeners.
            LogUtil.getInstance().writeLog("START:" + this.requestType);
            LogUtil.getInstance().writeLog(String.format("onResult:result = %s message = %s", result.nResult, result.message));

            final ConnectDRControl cDc = ConnectDRControl.getInstance();
            ConnectDRControl.setConnectStatus(ConnectStatus.DR_DIS_CONNECT);
            boolean bResult =  false;
            if (result.nResult == 0) {
                bResult = true;
            }

            cDc.sendOnResponse(this.requestType, bResult, result.message, result);
            cDc.sendOnChangeConnectStatus();
            LogUtil.getInstance().writeLog("END:" + bResult);
        }

        /**
         * 接続されたDRからの通知
         * @param result
         */
        @Override
        public void onReceived(final DISCONNECT_DATA result) {
            // Disconnect notice from the unit. The status drops to DR_DIS_CONNECT unless it is
            // MOVING_MODE, which is kept, and the change check then reports any drop.
            LogUtil.getInstance().writeLog("START:");
            LogUtil.getInstance().writeLog(String.format("onReceived:mode = %s message = %s", result.nResult, result.message));
            final ConnectDRControl cDc = ConnectDRControl.getInstance();
            // 移動中の場合、MOVINGのまま
            if (ConnectDRControl.getConnectStatus() != ConnectStatus.MOVING_MODE) {
                // メモリ上でのみ保持している為、ここで状態遷移を行う
                ConnectDRControl.setConnectStatus(ConnectStatus.DR_DIS_CONNECT);
            }

            cDc.sendOnChangeConnectStatus();
            LogUtil.getInstance().writeLog("END:");
        }
    }

    /**
     * WiFiConnect通知クラス
     */
    private static class WiFiDirectReceiverInfo implements IConnectInfo, WiFiDirectReceiver.IWiFiDirectConnectEventHandler {

        /**
         * Static, so the Context saved by initWiFiDirectReceiver is the one later used to
         * unregister the receiver. Instance code reaches it and isRegisted through this.
         */
        private static Context context;
        /** Receiver登録した可否 */
        private static boolean isRegisted = false;

        /**
         * インスタンス
         */
        private static final WiFiDirectReceiverInfo INSTANCE = new WiFiDirectReceiverInfo();

        /**
         * シングルトン
         */
        public static final WiFiDirectReceiverInfo getInstance() {
            return INSTANCE;
        }

        /**
         * Runs the connection timeout on the main thread.
         */
        private Handler conPrcTimeoutHandler = new Handler(Looper.getMainLooper());

        /** 接続状況チェックを開始しているかどうか */
        private boolean isStartCheckWiFiDirectConnection = false;

        /**
         * Fires WIFIDIRECT_TIME_OUT_SEC * 1000 = 5000 ms after startConnectRequestTask if neither
         * completion nor disconnection cancelled it. It then runs the disconnection path, so
         * listeners get NG_WIFI_DIS_CONNECT.
         */
        private Runnable onTimeoutConnectRequestTask = new Runnable() {
            @Override
            public void run() {
                LogUtil.getInstance().writeLog("START:");
                conPrcTimeoutHandler.removeCallbacks(onTimeoutConnectRequestTask);
                onDisconneciton(null);
                LogUtil.getInstance().writeLog("END:");
            }
        };

        /**
         * Wi-Fi Direct接続状態をチェックする
         */
        public void checkWiFiDirectConnection() {
            // Ignored until the first connection-info answer sets the flag. That happens only on
            // the API level above 28 path in initWiFiDirectReceiver.
            if (this.isStartCheckWiFiDirectConnection == true) {
                WiFiDirectReceiver.getInstance().checkConnection();
            }
        }

        /**
         * WiFiDirectReceiver初期化
         * @param context
         */
        public void initWiFiDirectReceiver(Context context) {
            // Order matters: any earlier registration is removed first, which also cancels its
            // timeout. The new timeout then starts before the receiver is registered, so either
            // outcome handler can cancel it.
            unregisterReceiver();
            this.startConnectRequestTask();
            this.context = context;
            final WiFiDirectReceiver receiver = WiFiDirectReceiver.getInstance();
            // Each call creates a new channel on the main looper and hands the manager and channel
            // to the receiver.
            final WifiP2pManager manager = (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
            final WifiP2pManager.Channel channel = manager.initialize(context, context.getMainLooper(), null);

            receiver.initialize(manager, channel, this);
            // The registration is recorded because Context.unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            context.registerReceiver(receiver, receiver.getIntentFilter());
            this.isRegisted = true;

            // Above API level 28 the current connection is queried directly. On older levels the
            // outcome depends on the receiver's broadcasts or on the 5-second timeout.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                    @Override
                    public void onConnectionInfoAvailable(WifiP2pInfo info) {

                        // A null group owner address means no group is formed, so the failure path
                        // runs at once without asking for group info.
                        if (info.groupOwnerAddress != null) {

                            // The address is stored in the receiver. getHostAddress reads it back
                            // as the socket and FTP host.
                            String hostAdr = info.groupOwnerAddress.getHostAddress();
                            receiver.setHostAddress(hostAdr);

                            manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                                @Override
                                public void onGroupInfoAvailable(WifiP2pGroup group) {
                                    // A group is present, so the receiver is marked connected
                                    // before onConnecitonCompleate. Otherwise setConnectStatus
                                    // would see Wi-Fi as down and report WIFI_DIS_CONNECT.
                                    if (group != null) {
                                        receiver.setConnected(true);

                                        group.getNetworkName();

                                        // 接続完了処理
                                        onConnecitonCompleate(receiver.getHostAddress());
                                    // 切断時処理(失敗)
                                    } else {
                                        receiver.setConnected(false);
                                        onDisconneciton(null);
                                    }
                                    // Set on both outcomes, so later checkWiFiDirectConnection
                                    // calls reach the receiver.
                                    isStartCheckWiFiDirectConnection = true;
                                }
                            });

                        // 切断時処理(失敗)
                        } else {
                            receiver.setConnected(false);
                            onDisconneciton(null);
                            isStartCheckWiFiDirectConnection = true;
                        }
                    }
                });
            }
        }

        @Override
        public void setCallbacks() {
        }

        /**
         * イベントハンドラのクリア
         * ReceiverのUnRegister
         */
        @Override
        public void clearCallbacks() {
            // For this helper, clearing callbacks means unregistering the broadcast receiver,
            // which also cancels the timeout.
            unregisterReceiver();
        }

        /**
         * Receiverの登録解除
         */
        private final void unregisterReceiver() {
            // Skips the call when nothing is registered, so calling this twice is harmless.
            if (this.isRegisted == true) {
                final WiFiDirectReceiver receiver = WiFiDirectReceiver.getInstance();
                this.context.unregisterReceiver(receiver);
                this.isRegisted = false;
                this.stopConnectRequestTask();
            }
        }

        /**
         * Wi-Fi Direct接続完了
         * @param hostAddress
         */
        @Override
        public void onConnecitonCompleate(final String hostAddress) {
            // Wi-Fi Direct is up. It cancels the timeout and asks for DR_DIS_CONNECT, meaning
            // Wi-Fi is up but no socket yet. sendOnResponseConnect then calls startConnect again,
            // which sees DR_DIS_CONNECT and opens the socket.
            final ConnectDRControl cDc = ConnectDRControl.getInstance();
            final RequestType type = RequestType.WIFI_DIRECT_RECEVER;
            // 接続時の処理を終了
            this.stopConnectRequestTask();

            // メモリ上でのみ保持している為、ここで状態遷移を行う
            ConnectDRControl.setConnectStatus(ConnectStatus.DR_DIS_CONNECT);
            cDc.sendOnResponse(type, true, "ConnecitonCompleate", hostAddress);
            cDc.sendOnChangeConnectStatus();
            cDc.sendOnResponseConnect(type, true, "ConnecitonCompleate", hostAddress);
        }

        /**
         * Wi-Fi Direct切断処理
         * @param result
         */
        @Override
        public void onDisconneciton(final Object result) {
            // Wi-Fi Direct is down or timed out. The status becomes WIFI_DIS_CONNECT, and
            // sendOnResponseConnect reports NG_WIFI_DIS_CONNECT to connect listeners.
            final ConnectDRControl cDc = ConnectDRControl.getInstance();
            final RequestType type = RequestType.WIFI_DIRECT_RECEVER;
            // 接続時の処理を終了
            this.stopConnectRequestTask();

            // メモリ上でのみ保持している為、ここで状態遷移を行う
            ConnectDRControl.setConnectStatus(ConnectStatus.WIFI_DIS_CONNECT);
            cDc.sendOnResponse(type, false, "Disconneciton", result);
            cDc.sendOnChangeConnectStatus();
            cDc.sendOnResponseConnect(type, false, "Disconneciton", result);
        }

        /**
         * 監視処理開始
         */
        private void startConnectRequestTask() {
            // Removing before posting keeps at most one pending timeout, even when initialization
            // is repeated.
            this.conPrcTimeoutHandler.removeCallbacks(this.onTimeoutConnectRequestTask);
            this.conPrcTimeoutHandler.postDelayed(this.onTimeoutConnectRequestTask, WIFIDIRECT_TIME_OUT_SEC * 1000);
        }

        /**
         * 監視処理停止
         */
        private void stopConnectRequestTask() {
            this.conPrcTimeoutHandler.removeCallbacks(this.onTimeoutConnectRequestTask);
        }
    }

    /**
     * Connectに必要なパターン
     */
    private interface IConnectInfo {
        /**
         * Every helper wires its library callbacks in setCallbacks and detaches them in
         * clearCallbacks.
         */
        public void setCallbacks();
        public void clearCallbacks();
    }

    /**
     * インスタンス取得
     * @return
     */
    public static final ConnectDRControl getInstance() {
        // Eager singleton. Creating it runs the constructor that registers every helper's
        // callbacks.
        return INSTANCE;
    }

    /**
     * データ受け渡しの為のリクエスト種別Enum
     */
    public enum RequestType {
        /** Wifi生成 */
        WIFI_DIRECT_RECEVER,
        /** 接続 */
        CONNECT,
        /** DR切断 */
        DIS_CONNECT,
        /** メンテナンスﾓｰﾄﾞ開始 */
        START_MAINTENANCE_MODE,
        /** メンテナンスﾓｰﾄﾞ終了 */
        END_MAINTENANCE_MODE,
        /** ﾗｲﾌﾞｲﾒｰｼﾞ開始 */
        START_LIVE_IMAGE,
        /** ﾗｲﾌﾞｲﾒｰｼﾞ受信 */
        RECIEVE_LIVE_IMAGE,
        /** ﾗｲﾌﾞｲﾒｰｼﾞ停止 */
        STOP_LIVE_IMAGE,
        /** ﾄﾞﾗｲﾌﾞ設定情報取得 */
        GET_SETTING_INFO,
        /** ﾄﾞﾗｲﾌﾞ設定情報送信 */
        UPLODA_SETTING_INFO,
        /** DRED情報要求 */
        GET_DRIVE_INFO,
    }

    /**
     * 接続処理結果Enum
     */
    public enum ReturnConnectStatus {
        /** 正常 */
        OK,
        /** 切断中 */
        NG_WIFI_DIS_CONNECT,
        /** パスワードエラー */
        NG_PASSWORD_ERROR,
        /** 移動中 */
        NG_MOVING,
        /** 再起動待ち */
        NG_REBOOT,
        /** その他 */
        NG_UNKNOWN,
        /** 処理継続 */
        CONTINUE,
    }

    /**
     * リクエスト結果のEnum
     */
    public enum ReturnStatus {
        /** API：正常 */
        OK,
        /** API：接続エラー */
        NG_CONNECT_IP_ERROR,
        /** API：接続エラー */
        NG_CONNECT_PORT_ERROR,
        /** API：コールバック未設定 */
        NG_UNSET_CALLBACK,
        /** API：未接続 */
        NG_NOT_CONNECT,
        /** API：送信キューに追加できなかった */
        NG_ADD_TRANSMIT_QUEUE,
        /** API：リクエストデータの作成にエラー */
        NG_REQUEST_DATA_ERROR,
        /** 未知のエラー */
        NG_UNKNOWN
    }

    /**
     * 接続状態Enum
     */
    public enum ConnectStatus {
        /**
         * The values order the states for sendOnChangeConnectStatus, which reports only when
         * getValue falls. REBOOT_MODE and MOVING_MODE share 4, so a change between them is never
         * reported, and a move from either to MAINTENANCE_MODE (3) counts as a drop.
         */
        WIFI_DIS_CONNECT(0),
        DR_DIS_CONNECT(1),
        USUALLY_MODE(2),
        MAINTENANCE_MODE(3),
        REBOOT_MODE(4),
        MOVING_MODE(4);

        /**
         * Value given by the constructor; getValue exposes it for the drop check.
         */
        private int value = 0;

        private ConnectStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }


    }

    /**
     * フォルダの取得リスナー
     */
    public interface FtpGetFileListCallbackHandler {
        /**
         * Receives the final list of remote paths. The public list methods call it directly with
         * an empty list when not in maintenance mode.
         */
        public void onResponse(ArrayList<String> sList);
    }

    /**
     * フォルダの内部リスナー
     */
    private interface FtpGetFileListInnerCallbackHandler {
        /**
         * Gets the names collected so far, the now-empty target queue and the outer callback. It
         * may queue more directories and call getFileList again, or report to the outer callback.
         */
        public void onResponse(ArrayList<String> sList, ConcurrentLinkedQueue<String> tarList, final FtpGetFileListCallbackHandler callback);
    }

    /**
     * ファイルを取得リスナー
     */
    public interface FtpGetFileCallbackHandler {
        /**
         * result is true only for code 0. ftName is the remote path requested and ltName the local
         * save path.
         */
        public void onResponse(boolean result, String ftName, String ltName);
    }

    /**
     * 初期化処理
     * @param app
     */
    public final void initialize(final Application app) {
        // Must run before connecting or any FTP call. It stores the Application used for Wi-Fi
        // Direct and debug paths, and loads the port, credential and thumbnail-size statics from
        // resources.
        this.app = app;
        final Resources resource = app.getResources();
        HOST_PORT_NO = resource.getInteger(R.integer.local_portno);
        CONTROL_PORT_NO = resource.getInteger(R.integer.ftp_control_portno);
        TRANSFER_PORT_NO = resource.getInteger(R.integer.ftp_transfer_portno);
        FTP_USER_ID = resource.getString(R.string.ftp_user_id);
        FTP_PASSWORD = resource.getString(R.string.ftp_password);
        FTP_THUMB_FILE_SIZE_KB = resource.getInteger(R.integer.ftp_thumb_file_size_kb);
    }

    /**
     * イベントリスナーを登録する
     * @param listener
     */
    public void addControlListener(final ConnectDRControlListener listener) {
        LogUtil.getInstance().writeLog("START:");


        // Duplicates are detected with equals and ignored. The list is a plain ArrayList iterated
        // by every send method, so a listener must not add or remove listeners from inside a
        // callback.
        if (!this.listenerList.contains(listener)) {
            this.listenerList.add(listener);
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * イベントリスナーを削除する
     * @param listener
     */
    public void removeControlListener(final ConnectDRControlListener listener) {
        LogUtil.getInstance().writeLog("START:");

        // Removing a listener that was never added does nothing.
        if (this.listenerList.contains(listener)) {
            this.listenerList.remove(listener);
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 現在の状態取得
     * @return ConnectStatus
     */
    public static ConnectStatus getConnectStatus() {
        // Debug mode always reports MAINTENANCE_MODE so that the FTP methods run against local
        // files. Otherwise the stored status goes back through setConnectStatus on every call. For
        // example, a stored USUALLY_MODE becomes DR_DIS_CONNECT once the socket status reads 0.
        if (SettingProperties.getInstance().getBoolean("application.mode.debug") == true) {
            return ConnectStatus.MAINTENANCE_MODE;
        } else {
            setConnectStatus(connectStatus);
            LogUtil.getInstance().writeLog(connectStatus.name());
            return connectStatus;
        }

    }

    /**
     * 現在の状態判定
     * @return ConnectStatus
     */
    private static ConnectStatus setConnectStatus(final ConnectStatus connectStatus) {
        // 必要なインスタンス取得
        final WiFiDirectReceiver wiFiDirectReceiver = WiFiDirectReceiver.getInstance();
        // The requested status applies only when lower layers allow it: Wi-Fi down forces
        // WIFI_DIS_CONNECT, and socket status 0 forces DR_DIS_CONNECT. For example, a request for
        // MOVING_MODE with Wi-Fi up and a live socket is stored as MOVING_MODE; with Wi-Fi down it
        // is stored as WIFI_DIS_CONNECT.
        final ConnectDR dR = ConnectDR.getInstance();

        // WI-FIの接続状態を確認
        if (wiFiDirectReceiver.isConnected() == false) {
            ConnectDRControl.connectStatus = ConnectStatus.WIFI_DIS_CONNECT;
        }
        // ソケットの接続状態を確認
        else if(dR.getSocketStatus() == 0) {
            ConnectDRControl.connectStatus = ConnectStatus.DR_DIS_CONNECT;
        }
        // メンテ選択時の場合、メンテナンス中か判定
        else if (connectStatus == ConnectStatus.MAINTENANCE_MODE) {
            // MAINTENANCE_MODE is accepted only while RecieveData.maintenanceFlg is set. Without
            // it, the status falls back to USUALLY_MODE.
            if (RecieveData.maintenanceFlg == true) {
                ConnectDRControl.connectStatus = ConnectStatus.MAINTENANCE_MODE;
            } else {
                ConnectDRControl.connectStatus = ConnectStatus.USUALLY_MODE;
            }
        } else {
            ConnectDRControl.connectStatus = connectStatus;
        }

        // Returns the stored result, which callers such as getConnectStatus use as the current
        // status.
        return ConnectDRControl.connectStatus;
    }

    /**
     * MoveListの取得
     */
    public void getMoveFileList(final String hostIp, final FtpGetFileListCallbackHandler callback) {
        // Lists two levels: first the entries under MOVE, then every entry returned, and finally
        // keeps the paths that match PATTERN_MOVE_REGEX_FILE. hostIp only selects the FtpInfo
        // queue; the FTP server address always comes from getHostAddress.
        LogUtil.getInstance().writeLog("START:");
        final ArrayList<String> resultList = new ArrayList<>();
        // フォルダ取得
        if (this.getConnectStatus() != ConnectStatus.MAINTENANCE_MODE) {
            // Outside maintenance mode the callback gets an empty list at once, on the caller's
            // thread.
            callback.onResponse(resultList);
        } else {
            FtpInfo ftp = this.getFtpInstance(hostIp);
            ConcurrentLinkedQueue<String> targets = new ConcurrentLinkedQueue<String>();
            targets.offer(DIR_MOVE);
            // The outer callback is passed through untouched; the inner handler below decides when
            // to call it.
            ftp.getFileList(FTP_USER_ID, FTP_PASSWORD, ConnectDRControl.getHostAddress(), targets, resultList, callback, new FtpGetFileListInnerCallbackHandler() {

                @Override
                public void onResponse(ArrayList<String> results, ConcurrentLinkedQueue<String> tarList, final FtpGetFileListCallbackHandler callback) {
                    // Every first-level entry, file or folder, is queued as a directory to list.
                    // An empty first listing leaves the queue empty, so the next getFileList
                    // reports an empty list at once.
                    for (String filePath : results) {
                        tarList.offer(filePath);
                    }
                    // A new result list keeps first-level names out of the final output. This call
                    // runs inside the first request's callback while the lock is held, so the
                    // request is queued and sent by that callback's finally block.
                    ftp.getFileList(FTP_USER_ID, FTP_PASSWORD, ConnectDRControl.getHostAddress(), tarList, new ArrayList<String>(), callback, new FtpGetFileListInnerCallbackHandler() {

                        @Override
                        public void onResponse(ArrayList<String> results, ConcurrentLinkedQueue<String> tarList, FtpGetFileListCallbackHandler callback) {

                            // 対象外のファイルを除去
                            ArrayList<String> filterdList = new ArrayList<String>();
                            // Lower-casing before matching lets upper-case names such as
                            // "_M0001.MP4" pass.
                            Pattern p = Pattern.compile(PATTERN_MOVE_REGEX_FILE);
                            for (String path : results) {
                                Matcher m = p.matcher(path.toLowerCase(Locale.US));
                                if (m.find()) {
                                    filterdList.add(path);
                                }
                            }
                            // ファイルリスト返却
                            callback.onResponse(filterdList);
                        }
                    });
                }
            });
        }
    }

    /**
     * DinfListの取得
     */
    public void getDinfFileList(final String hostIp, final FtpGetFileListCallbackHandler callback) {
        // Single-level listing of DRINF filtered by PATTERN_DINF_REGEX_FILE. Outside maintenance
        // mode the callback gets an empty list at once.
        LogUtil.getInstance().writeLog("START:");
        final ArrayList<String> resultList = new ArrayList<>();
        // フォルダ取得
        if (this.getConnectStatus() != ConnectStatus.MAINTENANCE_MODE) {
            // Returns after the empty answer, so the "END:" log line is written only for the FTP
            // path.
            callback.onResponse(resultList);
            return;
        } else {
            FtpInfo ftp = this.getFtpInstance(hostIp);
            ConcurrentLinkedQueue<String> targets = new ConcurrentLinkedQueue<String>();
            targets.offer(DIR_DRINF);
            ftp.getFileList(FTP_USER_ID, FTP_PASSWORD, ConnectDRControl.getHostAddress(), targets, resultList, callback, new FtpGetFileListInnerCallbackHandler() {

                @Override
                public void onResponse(ArrayList<String> results, ConcurrentLinkedQueue<String> tarList, final FtpGetFileListCallbackHandler callback) {
                    // 対象外のファイルを除去
                    ArrayList<String> filterdList = new ArrayList<String>();
                    // The inner handler runs once, when the single-entry target queue is empty, so
                    // the filter sees the whole DRINF listing.
                    Pattern p = Pattern.compile(PATTERN_DINF_REGEX_FILE);
                    for (String path : results) {
                        Matcher m = p.matcher(path.toLowerCase(Locale.US));
                        if (m.find()) {
                            filterdList.add(path);
                        }
                    }
                    // ファイルリスト返却
                    callback.onResponse(filterdList);
                }
            });
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * MovPrctファイル保存
     * @param hostIp
     * @param savePath
     * @param callback
     */
    public void getMovPrctFile(final String hostIp, final String savePath, final FtpGetFileCallbackHandler callback) {
        // Downloads MOVE/MOV_PRCT.DAT to savePath with the 60-second DEFAULT_FILE_TIME_OUT_SEC.
        // Outside maintenance mode the callback gets failure at once with the same paths.
        LogUtil.getInstance().writeLog("START:");

        final String path = DIR_MOVE + File.separatorChar + FILE_NAME_MOV_PRCT;

        if (this.getConnectStatus() != ConnectStatus.MAINTENANCE_MODE) {
            callback.onResponse(false, path, savePath);
            return;
        } else {
            FtpInfo ftp = this.getFtpInstance(hostIp);
            ftp.getFile(FTP_USER_ID, FTP_PASSWORD, ConnectDRControl.getHostAddress(), path, savePath, DEFAULT_FILE_TIME_OUT_SEC, callback);
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * MoveMngファイル保存
     * @param hostIp
     * @param savePath
     * @param callback
     */
    public void getVrecMovMngFile(final String hostIp, final String savePath, final FtpGetFileCallbackHandler callback) {
        // Same as getMovPrctFile, for MOVE/VREC_MOV_MNG.DAT.
        LogUtil.getInstance().writeLog("START:");

        final String path = DIR_MOVE + File.separatorChar + FILE_NAME_VREC_MOV_MNG;

        if (this.getConnectStatus() != ConnectStatus.MAINTENANCE_MODE) {
            callback.onResponse(false, path, savePath);
            return;
        } else {
            FtpInfo ftp = this.getFtpInstance(hostIp);
            ftp.getFile(FTP_USER_ID, FTP_PASSWORD, ConnectDRControl.getHostAddress(), path, savePath, DEFAULT_FILE_TIME_OUT_SEC, callback);
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * ファイル保存
     * @param hostIp
     * @param retrievePath
     * @param savePath
     * @param timeOutSec
     * @param callback
     */
    public void getFile(final String hostIp, final String retrievePath, final String savePath, final int timeOutSec, final FtpGetFileCallbackHandler callback) {
        // Downloads any remote path with the caller's timeout. The public constants
        // DINF_FILE_TIME_OUT_SEC (10) and MOVE_FILE_TIME_OUT_SEC (60) are available for that
        // argument.
        LogUtil.getInstance().writeLog("START:");

        if (this.getConnectStatus() != ConnectStatus.MAINTENANCE_MODE) {
            callback.onResponse(false, retrievePath, savePath);
            return;
        } else {
            FtpInfo ftp = this.getFtpInstance(hostIp);
            ftp.getFile(FTP_USER_ID, FTP_PASSWORD, ConnectDRControl.getHostAddress(), retrievePath, savePath, timeOutSec, callback);
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * サムネイル保存
     */
    public void getThumbnail(final String hostIp, final String retrievePath , final String savePath, final FtpGetFileCallbackHandler callback) {
        // Downloads a thumbnail using the control and transfer ports and the size in KB loaded by
        // initialize. Outside maintenance mode it reports failure at once.
        LogUtil.getInstance().writeLog("START:");

        if (this.getConnectStatus() != ConnectStatus.MAINTENANCE_MODE) {
            callback.onResponse(false, retrievePath, savePath);
            return;
        } else {
            FtpInfo ftp = this.getFtpInstance(hostIp);
            ftp.getThumbnail(FTP_USER_ID, FTP_PASSWORD, ConnectDRControl.getHostAddress(), CONTROL_PORT_NO, TRANSFER_PORT_NO, retrievePath, savePath, FTP_THUMB_FILE_SIZE_KB, callback);
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 取得・転送のキャンセル
     * @param hostIp
     */
    public void clearFTPProcess(final String hostIp) {
        // Cancels all work for one host: it empties that queue, detaches the callbacks and drops
        // the map entry. The next request for that host creates a fresh FtpInfo through
        // getFtpInstance. Unknown hosts are ignored.
        if (this.ftpMap.containsKey(hostIp) == false) {
            return;
        }

        FtpInfo ftpInfo = this.ftpMap.get(hostIp);
        ftpInfo.clearQueue();
        ftpInfo.clearCallbacks();
        // KEYの削除を行う
        this.ftpMap.remove(hostIp);
    }

    /**
     * ホストに対応するFTP処理を取得する（未登録の場合は生成して登録する）
     * @param hostIp
     * @return FtpInfo
     */
    private FtpInfo getFtpInstance(final String hostIp) {
        // Creates and wires an FtpInfo the first time a host key is seen. Later calls reuse it, so
        // requests for the same key share one queue.
        if (!this.ftpMap.containsKey(hostIp)) {
            FtpInfo ftpInfo = new FtpInfo();
            ftpInfo.setCallbacks();
            this.ftpMap.put(hostIp, ftpInfo);
        }
        return this.ftpMap.get(hostIp);
    }

    /**
     * 接続処理中かどうか判定
     * @return isFinish
     */
    public boolean isConnectRequestTask() {
        // True while a connect chain waits for an asynchronous result. requestConnect will not
        // start another chain, and sendOnChangeConnectStatus reports nothing, while it is set.
        return this.isConnectingProcess;
    }

    /**
     * 接続リクエスト開始
     */
    private void startConnectRequestTask() {
        // Set by each startConnect step that waits for a callback.
        this.isConnectingProcess = true;
    }

    /**
     * リクエスト停止
     */
    private void stopConnectRequestTask() {
        // Cleared by sendOnResponseConnect, and by startConnect when a maintenance request fails
        // at once.
        this.isConnectingProcess = false;
    }

    /**
     * 接続処理
     * @param password パスワード
     * @param isUsually 通常処理か否か
     */
    public void requestConnect(String password, boolean isUsually) {
        // Public entry for connecting. password and isUsually are kept in fields because later
        // steps run from callbacks, not from this call. A CONTINUE result means the final answer
        // arrives later through sendOnResponseConnect.
        LogUtil.getInstance().writeLog("START:");
        final ConnectStatus pStatus = this.getConnectStatus();
        // 既にメンテナンスモードの場合、OKを通知して終了
        if (pStatus == ConnectStatus.MAINTENANCE_MODE) {
            // Already in maintenance mode, so listeners get OK at once and no request is sent.
            for (final ConnectDRControlListener listener : this.listenerList) {
                listener.onResponseConnect(ReturnConnectStatus.OK, pStatus);
            }
            return;
        }

        // 既に接続要求が走っている場合、処理しない
        if (this.isConnectRequestTask()) {
            // A chain is already running, so this call is dropped without any listener notice.
            return;
        }

        this.conParamPassword = password;
        // With isUsually true, the chain stops at USUALLY_MODE and reports OK instead of
        // requesting maintenance mode.
        ConnectDRControl.isUsuallyMode = isUsually;
        ReturnConnectStatus rtn = this.startConnect();

        // Only final answers are sent here. CONTINUE means a step is still pending.
        if (rtn != ReturnConnectStatus.CONTINUE) {
            for (final ConnectDRControlListener listener : this.listenerList) {
                listener.onResponseConnect(rtn, this.getConnectStatus());
            }
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 処理を行う
     * @return ReturnStatus
     */
    private ReturnConnectStatus startConnect() {
        // Runs one connect step for the current status and returns CONTINUE while an asynchronous
        // step is pending. It is called by requestConnect and again by sendOnResponseConnect after
        // each successful step. Wi-Fi down, then socket down, then usual mode lead to maintenance
        // mode.
        LogUtil.getInstance().writeLog("START:");
        ReturnConnectStatus isOK = ReturnConnectStatus.CONTINUE;
        ConnectStatus status = this.getConnectStatus();

        switch (status) {
            // Starts Wi-Fi Direct on the stored Application. The result comes back through
            // onConnecitonCompleate or onDisconneciton, or through the 5-second timeout.
            case WIFI_DIS_CONNECT:
                // 接続開始
                this.startConnectRequestTask();
                // WI-FI接続を行う
                this.wifiDri.initWiFiDirectReceiver(this.app);

                // No immediate result here; isOK stays CONTINUE.
                break;
            // Wi-Fi is up but no socket. It waits if needed, then opens the socket to the Wi-Fi
            // Direct host address on HOST_PORT_NO.
            case DR_DIS_CONNECT:
                // 接続開始
                this.startConnectRequestTask();

                // 最後の切断後、一定時間待ってから接続処理を行う
                try {
                    // Busy-waits on the calling thread in 100 ms sleeps until lastDisConnectTm +
                    // RECONNECT_WAIT_TIMESPAN milliseconds has passed. While lastDisConnectTm is
                    // still 0, the loop never runs.
                    long conTm = this.lastDisConnectTm + RECONNECT_WAIT_TIMESPAN;
                    while (conTm > System.currentTimeMillis()) {
                        Thread.sleep(100);
                        Thread.yield();
                    }
                } catch (InterruptedException e) {
                    LogUtil.getInstance().writeLog(e);
                }

                // The host comes from the Wi-Fi Direct receiver, set when the connection info was
                // read.
                String hostAddress = ConnectDRControl.getHostAddress();
                int portNo = ConnectDRControl.HOST_PORT_NO;

                // ドライバに接続を行う
                ReturnStatus rReturnStatus  = this.convertReturnStatus(this.cdi.requestConnect(this.app, hostAddress, portNo, this.conParamPassword), RequestType.CONNECT);
                // An immediate rejection gives NG_UNKNOWN. ConnectDRInfo.requestConnect has by
                // then already reset the status and cleared the connecting flag through
                // sendOnResponseConnect.
                if (rReturnStatus != ReturnStatus.OK) {
                    isOK = ReturnConnectStatus.NG_UNKNOWN;
                }
                break;
            // The socket is up. It first sends the regular request chosen by productClass, then
            // either stops in usual mode or requests maintenance mode.
            case USUALLY_MODE:
                // 定期取得フラグを設定する
                if (DenbunData.productClass == 2) {
                    // The helper's return code is not checked, so a failed regular request does
                    // not stop the chain.
                    this.pri.setRegularFlg();
                } else {
                    this.ccri.setRegularFlg();
                }

                // 通常モードの場合、以降の処理を行わない
                if (ConnectDRControl.isUsuallyMode) {
                    // Usual mode was requested, so the chain ends here with OK and the connecting
                    // flag is left unset.
                    isOK =  ReturnConnectStatus.OK;
                    break;
                }

                // 接続開始
                this.startConnectRequestTask();
                // メンテナンスモードを開始する
                ReturnStatus rMainteanceReturnStatus  = this.convertReturnStatus(this.mmi.requestStartMaintenanceMode(), RequestType.START_MAINTENANCE_MODE);
                // An immediate rejection clears the flag, because no callback will come to clear
                // it.
                if (rMainteanceReturnStatus != ReturnStatus.OK) {
                    this.stopConnectRequestTask();
                    isOK = ReturnConnectStatus.NG_UNKNOWN;
                }
                break;
            // Already there, so the chain ends with OK.
            case MAINTENANCE_MODE:
                isOK =  ReturnConnectStatus.OK;
                break;
            // Sends a new maintenance request and returns NG_MOVING whether the request was
            // accepted or not. If it was accepted, the flag stays set and the later result still
            // goes through sendOnResponseConnect.
            case MOVING_MODE:
                // 状態再チェック
                this.startConnectRequestTask();
                // メンテナンスモードを開始する
                ReturnStatus rMovingReturnStatus  = this.convertReturnStatus(this.mmi.requestStartMaintenanceMode(), RequestType.START_MAINTENANCE_MODE);
                if (rMovingReturnStatus != ReturnStatus.OK) {
                    this.stopConnectRequestTask();
                    isOK = ReturnConnectStatus.NG_UNKNOWN;
                }
                isOK = ReturnConnectStatus.NG_MOVING;
                break;
            // Nothing is sent while the unit reboots; the caller gets NG_REBOOT.
            case REBOOT_MODE:
                isOK = ReturnConnectStatus.NG_REBOOT;
                break;
            default:
                break;
        }

        LogUtil.getInstance().writeLog("END:" + isOK);
        return isOK;
    }

    /**
     * DRへの接続解除要求
     */
    public ReturnStatus requestDisConnect() {
        // Drops every queued FTP request for all hosts, then disconnects according to the current
        // status. Maintenance mode is left through the end request, and usual mode closes the
        // socket. Any other status returns OK without sending anything.
        LogUtil.getInstance().writeLog("START:");
        ReturnStatus rtn = ReturnStatus.OK;

        // 全ての送受信を破棄
        for (FtpInfo ftp: this.ftpMap.values()){
            // Only the queues are cleared. Entries and callbacks stay in ftpMap, unlike in
            // clearFTPProcess.
            ftp.clearQueue();
        }

        // 現在の状態を取得し、状態に合わせて切断処理を行う
        ConnectStatus status = this.getConnectStatus();

        // The end request is the only step sent from maintenance mode. Its result later sets
        // REBOOT_MODE or DR_DIS_CONNECT.
        if (status == ConnectStatus.MAINTENANCE_MODE) {
            // メンテナンスの場合、メンテナンスモードを抜ける
            rtn = this.convertReturnStatus(this.mmi.requestEndMaintenanceMode(), RequestType.END_MAINTENANCE_MODE);
            // Recorded for the reconnect wait in startConnect. It is set even when the request was
            // rejected at once.
            this.lastDisConnectTm = System.currentTimeMillis();

            // 普段のモードからDRの切断を行う
        } else if (status == ConnectStatus.USUALLY_MODE) {
            // Closes the socket from usual mode and records the time for the reconnect wait.
            rtn = this.convertReturnStatus(this.cdi.requestDisConnect(), RequestType.DIS_CONNECT);
            this.lastDisConnectTm = System.currentTimeMillis();
        } else {
            // その他の場合、何もしない
        }

        LogUtil.getInstance().writeLog("END:");

        return rtn;
    }

    /**
     * dinfファイルの要求を行う
     * @param startDate
     * @param endDate
     * @param fPath
     */
    public ReturnStatus requestDriveInfo(final Calendar startDate, final Calendar endDate, final String fPath) {
        // Returns only the immediate code mapped by convertReturnStatus. The data, or the failure,
        // reaches listeners later through onResponse as GET_DRIVE_INFO.
        LogUtil.getInstance().writeLog("START:");

        ReturnStatus rtn = ReturnStatus.NG_UNKNOWN;

        rtn = this.convertReturnStatus(this.diri.requestDriveInfo(startDate, endDate, fPath), RequestType.GET_DRIVE_INFO);

        LogUtil.getInstance().writeLog("END:");
        return rtn;
    }

    /**
     * 設定情報取得を行う
     * @param type
     * @param file
     * @return ReturnStatus
     */
    public ReturnStatus requestGetSettingInfo(final FileUtil.FileType type, final File file) {
        LogUtil.getInstance().writeLog("START:");

        ReturnStatus rtn = ReturnStatus.NG_UNKNOWN;
        // The immediate result only; the file path and outcome arrive through onResponse as
        // GET_SETTING_INFO.
        rtn = this.convertReturnStatus(this.dsdi.requestGetSettingInfo(type, file), RequestType.GET_SETTING_INFO);

        LogUtil.getInstance().writeLog("END:");
        return rtn;
    }

    /**
     * 設定情報送信要求を行う
     * @param type
     * @param file
     * @return ReturnStatus
     */
    public ReturnStatus requestUploadSettingInfo(final FileUtil.FileTypeSendData type, final File file) {
        LogUtil.getInstance().writeLog("START:");

        ReturnStatus rtn = ReturnStatus.NG_UNKNOWN;
        // The immediate result only; the outcome arrives through onResponse labelled with the
        // helper's last requestType.
        rtn = this.convertReturnStatus(this.dsdi.requestUploadSettingInfo(type, file), RequestType.UPLODA_SETTING_INFO);

        LogUtil.getInstance().writeLog("END:");
        return rtn;
    }

    /**
     * ライブイメージを開始する
     * @return ReturnStatus
     */
    public ReturnStatus requestStartLiveImage() {
        LogUtil.getInstance().writeLog("START:");

        ReturnStatus rtn = ReturnStatus.NG_UNKNOWN;
        // The immediate result only. The start result comes back through onResponse, and each
        // frame through onRecieveLiveImage.
        rtn = this.convertReturnStatus(this.lii.requestStartLiveImage(), RequestType.START_LIVE_IMAGE);

        LogUtil.getInstance().writeLog("END:");
        return rtn;
    }

    /**
     * ライブイメージを停止する
     * @return ReturnStatus
     */
    public ReturnStatus requestStopLiveImage() {
        LogUtil.getInstance().writeLog("START:");
        ReturnStatus rtn = ReturnStatus.NG_UNKNOWN;

        // The immediate result only; the stop result comes back through onResponse.
        rtn = this.convertReturnStatus(this.lii.requestStopLiveImage(), RequestType.STOP_LIVE_IMAGE);

        LogUtil.getInstance().writeLog("END:");
        return rtn;
    }

    /**
     * API応答の種別から戻り値を判断する
     * @param rtnValue
     * @return
     */
    private static ReturnStatus convertReturnStatus(final int rtnValue, final RequestType requestType) {
        // Maps a library return code to ReturnStatus. CONNECT uses its own table, so -1 means
        // NG_CONNECT_IP_ERROR for a connect but NG_UNSET_CALLBACK for every other request. Codes
        // outside 0 to -4, such as -5, stay NG_UNKNOWN.
        ReturnStatus rtn = ReturnStatus.NG_UNKNOWN;
        switch (requestType) {
            case CONNECT:
                switch (rtnValue) {
                    case 0:
                        rtn = ReturnStatus.OK;
                        break;
                    case -1:
                        rtn = ReturnStatus.NG_CONNECT_IP_ERROR;
                        break;
                    case -2:
                        rtn = ReturnStatus.NG_CONNECT_PORT_ERROR;
                        break;
                    case -3:
                        rtn = ReturnStatus.NG_UNSET_CALLBACK;
                        break;
                    case -4:
                        rtn = ReturnStatus.NG_REQUEST_DATA_ERROR;
                        break;
                }
                break;
            default:
                switch (rtnValue) {
                    case 0:
                        rtn = ReturnStatus.OK;
                        break;
                    case -1:
                        rtn = ReturnStatus.NG_UNSET_CALLBACK;
                        break;
                    case -2:
                        rtn = ReturnStatus.NG_NOT_CONNECT;
                        break;
                    case -3:
                        rtn = ReturnStatus.NG_ADD_TRANSMIT_QUEUE;
                        break;
                    case -4:
                        rtn = ReturnStatus.NG_REQUEST_DATA_ERROR;
                        break;
                }
                break;
        }
        return rtn;
    }

    /**
     * onResponseConnectのレスポンス
     */
    protected void sendOnResponseConnect(final RequestType requestType, final boolean isOK, final String message, final Object data) {
        // Moves the connect chain on after an asynchronous step. It reads the status, clears the
        // connecting flag, and either calls startConnect for the next step or picks a final
        // answer. The flag is cleared before startConnect, so a step that waits again sets it
        // anew.
        LogUtil.getInstance().writeLog("START:");
        LogUtil.getInstance().writeLog(String.format("requestType = %s isConnectingProcess = %s", requestType, this.isConnectRequestTask()));
        // 必要な設定取得
        ConnectStatus nowStatus = this.getConnectStatus();
        // 接続処理の終了
        this.stopConnectRequestTask();
        // 返却データの書き込み
        ReturnConnectStatus rtn = null;

        // Only these three types advance the chain. Any other type, such as END_MAINTENANCE_MODE
        // from onResultMaintenanceRequest, leaves rtn null, so no listener is called and
        // prevConnectStatus stays the same.
        switch (requestType) {
            case WIFI_DIRECT_RECEVER:
                // WI-FI接続成功時
                if (isOK) {
                    // Wi-Fi is up, so the next step runs. startConnect now sees DR_DIS_CONNECT and
                    // opens the socket, normally returning CONTINUE, which is not reported.
                    rtn = this.startConnect();
                } else {
                    // WI-FI接続失敗時
                    rtn = ReturnConnectStatus.NG_WIFI_DIS_CONNECT;
                }
                break;
            case CONNECT:
                if (isOK) {
                    rtn = this.startConnect();
                } else {
                    CONNECT_DATA conData = null;
                    // data is null when ConnectDRInfo.requestConnect failed at once, which gives
                    // NG_UNKNOWN rather than a password error.
                    if (data != null && data instanceof CONNECT_DATA) {
                        conData = (CONNECT_DATA)data;
                    }

                    // A non-zero bErrorStatus in the connect result is reported as
                    // NG_PASSWORD_ERROR; all other failures are NG_UNKNOWN.
                    if (conData != null && conData.bErrorStatus != (byte)0x00) {
                        rtn = ReturnConnectStatus.NG_PASSWORD_ERROR;
                    } else {
                        rtn = ReturnConnectStatus.NG_UNKNOWN;
                    }
                }
                break;
            case START_MAINTENANCE_MODE:
                if (isOK) {
                    rtn = ReturnConnectStatus.OK;
                } else {
                    // While moving, failure is reported as NG_MOVING and the link is kept. Any
                    // other failure gives NG_UNKNOWN and starts a disconnect based on the current
                    // status.
                    if (nowStatus == ConnectStatus.MOVING_MODE) {
                        rtn = ReturnConnectStatus.NG_MOVING;
                    } else {
                        rtn = ReturnConnectStatus.NG_UNKNOWN;
                        // DRの切断を行う
                        this.requestDisConnect();
                    }
                }
                break;
        }

        if (rtn != null) {
            for (final ConnectDRControlListener listener : this.listenerList) {
                listener.onResponseConnect(rtn, nowStatus);
            }

            // prevConnectStatus is updated only when something was reported, so the next drop
            // check compares against the state that listeners last saw.
            this.prevConnectStatus = nowStatus;
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 接続状態の低下を通知する
     */
    protected void sendOnChangeConnectStatus() {
        // Reports a fall in connection level to connect listeners, outside a running connect
        // chain. For example, with prev MAINTENANCE_MODE (3) and now DR_DIS_CONNECT (1), 3 > 1
        // gives NG_UNKNOWN. With prev MAINTENANCE_MODE (3) and now MOVING_MODE (4), there is no
        // report and prev stays MAINTENANCE_MODE.
        LogUtil.getInstance().writeLog("START:");
        // 接続処理中の場合は処理しない
        if (this.isConnectRequestTask()) {
            // During a chain, sendOnResponseConnect gives the answer instead, so drops are not
            // reported twice.
            return;
        }

        // 直前の接続状態と異なる場合、状態を通知
        ConnectStatus prevStatus = this.prevConnectStatus;
        ConnectStatus nowStatus = this.getConnectStatus();

        // 接続状況が下がる場合に接続状況を通知する
        if (prevStatus.getValue() > nowStatus.getValue()) {
            ReturnConnectStatus rtn = null;

            // MAINTENANCE_MODE and REBOOT_MODE have no case. A fall to MAINTENANCE_MODE from
            // REBOOT_MODE or MOVING_MODE (both 4) therefore sends nothing, though prev is still
            // updated below.
            switch (nowStatus) {
                case WIFI_DIS_CONNECT:
                    rtn = ReturnConnectStatus.NG_WIFI_DIS_CONNECT;
                    break;
                case DR_DIS_CONNECT:
                    rtn = ReturnConnectStatus.NG_UNKNOWN;
                    break;
                case USUALLY_MODE:
                    rtn = ReturnConnectStatus.NG_UNKNOWN;
                    break;
                case MOVING_MODE:
                    rtn = ReturnConnectStatus.NG_MOVING;
                    break;
            }

            if (rtn != null) {
                for (final ConnectDRControlListener listener : this.listenerList) {
                    listener.onResponseConnect(rtn, nowStatus);
                }
            }

            // Updated on any drop, even when rtn is null, so the same drop is not checked again.
            this.prevConnectStatus = nowStatus;
        }

        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * onEventNoticeのレスポンス
     */
    protected void sendEventNotice(final Object data) {
        // Passes event data to every listener in registration order; connection state is not
        // touched.
        LogUtil.getInstance().writeLog("START:");
        for (final ConnectDRControlListener listener : this.listenerList) {
            listener.onRecieveEventNotice(data);
        }
        LogUtil.getInstance().writeLog("END:");
    }
    /**
     * onResponseのレスポンス
     */
    protected void sendOnResponse(final RequestType requestType, final boolean isOK, final String message, final Object data) {
        // Every response is followed by a drop check, so a response that lowered the status also
        // produces a connect notice once no chain is running.
        LogUtil.getInstance().writeLog("START:" + requestType);
        for (final ConnectDRControlListener listener : this.listenerList) {
            listener.onResponse(requestType, isOK, message, data);
        }
        // 条件があえばConnectStatusChangeを返す
        this.sendOnChangeConnectStatus();
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * ライブ画像受信の通知
     */
    protected void sendOnRecieveLiveImage(final boolean isOK, final String message) {
        // Passes the same shared image array to every listener, then nulls the static field.
        // Listeners still hold their reference, but any later read of RetainData before the next
        // frame finds null.
        LogUtil.getInstance().writeLog("START:");
        byte[] imageData = RetainData.ImageData.bImageData;

        for (final ConnectDRControlListener listener : this.listenerList) {
            listener.onRecieveLiveImage(isOK, message, imageData);
        }
        // 受信データをクリアする
        RetainData.ImageData.bImageData = null;
        LogUtil.getInstance().writeLog("END:");
    }

    /**
     * 接続先のホストアドレスを取得する
     * @return
     */
    public static String getHostAddress() {
        // Returns the address stored by the Wi-Fi Direct receiver. It is used as the socket host
        // and as the FTP server for every FTP method.
        return WiFiDirectReceiver.getInstance().getHostAddress();
    }

    /**
     * Wi-Fi Direct接続状態をチェックする
     */
    public void checkWiFiDirectConnection() {
        // Passes the check to the Wi-Fi Direct helper, which ignores it until the first
        // connection-info answer.
        this.wifiDri.checkWiFiDirectConnection();
    }

}
