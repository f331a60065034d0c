/*
 * Asks the drive recorder for its event file list by sending a SETINFO_REQ message whose argument
 * names a temporary file, and reports the result through CB_EventListRequest. The shared instance
 * needs setCB_EventListRequest before eventListRequest is called. GetDriveSettingData sends the
 * same SETINFO_REQ type, so DenbunData.blnEvenList is set true for the length of this request and
 * cleared again in the handler. The shared DenbunData.strSetInfFilePath and lSetInfCounter are
 * reset to null and -1 before sending.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import jp.co.belnonex.ten.driversupport.API.requestdata.SETTING_FILE_REQUSET;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_LIST_DATA;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.datautil.API.FileUtil;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * イベントリスト取得API
 */
public class EventList {

    /**
     * CB_EventListRequest インターフェースの変数。
     */
    protected CB_EventListRequest eventListData = null;

    /**
     * Handler インターフェースの変数。
     */
    private Handler _handler = null;



    /**
     * EventListクラスのインスタンスの生成。
     */
    private static EventList instance = new EventList();

    /**
     * デフォルトコンストラクタ
     */
    private EventList() {
    }

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static EventList getInstance() {
        return instance;
    }

    /**
     * 	CB_EventListRequestのsetter
     *
     * @param cbk   CB_EventListRequestを実装しているオブジェクト
     */
    public void setCB_EventListRequest(CB_EventListRequest cbk) {
        eventListData = cbk;
    }

    /**
     * アプリケーションからの要求を受けて【ドラレコからのイベントファイルリスト取得要求送信】電文（解析部の制御情報部分で生成）を生成し、ドラレコに対して送信する。（ソケットを経由する）
     *
     * @return nErr
     */
    public int eventListRequest() {
        int nErr;

        // アプリ側が初期化（CB_EventListRequest情報をセット）されているか否かの確認
        if (eventListData == null) {
            // Returns -1 if no callback is set and -2 if the socket is closed; otherwise it
            // returns the value of DataManager.sendData.
            return -1;
        }
        // ソケットクローズ確認
        if (DataManager.isSocketClosed()) {
            return -2;
        }

        //データ送信中flg ON
        DenbunData.blnEvenList = true;
        DenbunData.strSetInfFilePath = null;
        DenbunData.lSetInfCounter = -1;

        // 引数生成
        File fl = new File(FileUtil.context.getExternalFilesDir(null), "tmpMoveProcList");
        SETTING_FILE_REQUSET arg = new SETTING_FILE_REQUSET();
        // The file built just above is named tmpMoveProcList and sits in the app's external files
        // directory, which needs FileUtil.context set beforehand; startMaintenanceConnect sets it.
        // The file's path and the MOVE_PROC type form the SETTING_FILE_REQUSET.
        arg.filePath = fl.getPath();
        arg.fileType = FileUtil.FileType.MOVE_PROC;
        // 送信データ作成
        CommonSendData commn = new CommonSendData();
        commn.bConType = DenbunConst.DenbunType.SETINFO_REQ;
        commn.nFormatType = 2;
        commn.nRetry = 4;
        commn.nTimeSpan = 3000;
        commn.obj = arg;

        _handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                // The flag is cleared before the callback runs and whatever arg1 holds, so any
                // message here ends the event-list state.
                DenbunData.blnEvenList = false;
                EVENT_LIST_DATA resp = new EVENT_LIST_DATA();
                resp.nResultCode = msg.arg1;
                eventListData.onResult(resp);
            }
        };
        nErr = DataManager.sendData(commn, _handler);

        return nErr;
    }


    /**
     * Handlerをクリア
     */
    public void clearHandler() {
        // Quits the Looper of the thread that made the latest request; _handler is only assigned
        // once eventListRequest passes its checks, so such a request must come first.
        _handler.getLooper().quit();
    }

    /**
     * イベントリストをアプリケーション側へ返すコールバック関数。
     */
    public interface CB_EventListRequest {
        void onResult(EVENT_LIST_DATA eventListData);
    }
}
