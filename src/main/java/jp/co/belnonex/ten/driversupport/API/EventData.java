/*
 * Sends one request to the drive recorder for event image data and reports the result through a
 * registered callback. The caller first registers CB_EventDataRequest on the single shared
 * instance with setCB_EventData, then calls evenDataRequest. That method checks the request,
 * resets the shared DenbunData.lHogoRecieveCounter, and packs the request into a CommonSendData.
 * It passes this to DataManager.sendData together with a Handler bound to the calling thread's
 * Looper. When a message reaches that handler, msg.arg1 becomes the nResultCode of a new
 * EVENT_DATA handed to onResult.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.belnonex.ten.driversupport.API.requestdata.EVENT_DATA_REQUEST;
import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_DATA;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datacontrol.API.DenbunData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 *
 * ドラレコからのイベントデータを取得するクラス。
 *
 */
public class EventData {
    /**
     * CB_EventDataRequest インターフェースの変数。
     */
    protected CB_EventDataRequest eventDataReq = null;

    /**
     * Handler インターフェースの変数。
     */
    private Handler _handler = null;

    /**
     * EventDataクラスのインスタンスの生成。
     */
    private static EventData instance = new EventData();

    /**
     * デフォルトコンストラクタ
     */
    private EventData() {
    }

    /**
     * インスタンス取得します。
     * @return インスタンス
     */
    public static EventData getInstance() {
        return instance;
    }

    /**
     * アプリケーションからの要求を受けて【ドラレコからのイベントデータ取得要求送信】電文（解析部の制御情報部分で生成）を生成し、ドラレコに対して送信する。（ソケットを経由する）
     *
     * @param obj	EVENT_DATA_REQUESTクラス型のオブジェクト
     * @return nErr  エラーコード
     */
    public int evenDataRequest(EVENT_DATA_REQUEST obj) {
        // Return codes before anything is sent: -1 when no callback is registered, -2 when the
        // socket is closed, and -4 when either request field is invalid. Otherwise the value of
        // DataManager.sendData is returned unchanged.
        int nErr = -1;

        if (eventDataReq == null) {
            return nErr;
        }

        if (DataManager.isSocketClosed()) {
            return -2;
        }

        // strPictureName must be exactly 16 characters; a null name, or one of 15 or 17
        // characters, returns -4 without sending.
        boolean blnErr = (obj.strPictureName == null) || (obj.strPictureName.length() != 16);
        if (blnErr) {
            return -4;
        }

        // strFilePath must also be non-null and non-empty, or -4 is returned.
        blnErr = (obj.strFilePath == null) || (obj.strFilePath.length() == 0);
        if (blnErr) {
            return -4;
        }

        //イベント情報取得時の保護IMAGEデータcount数保持flg初期化
        DenbunData.lHogoRecieveCounter = -1;

        // 送信データ作成
        CommonSendData commn = new CommonSendData();
        commn.obj = obj;
        commn.nRetry = 4;           // 	リトライ回数
        commn.nTimeSpan = 3000;     // 	タイムアウト間隔
        // TAB_GUARD_IMAGEDATA selects the message type and obj carries the EVENT_DATA_REQUEST
        // itself; retry 4, timeout 3000 and format 2 are the same numbers the other requests in
        // this package use.
        commn.bConType = DenbunConst.DenbunType.TAB_GUARD_IMAGEDATA;
        commn.nFormatType = 2;		// 電文のフォーマット

        // The handler is bound to Looper.myLooper(), so the calling thread must own a Looper and
        // onResult runs on that thread; it is kept in _handler so clearHandler can reach that
        // Looper.
        _handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                EVENT_DATA resp = new EVENT_DATA();
                resp.nResultCode = msg.arg1;
                eventDataReq.onResult(resp);
            }
        };

        // 共通送信用メソッド
        nErr = DataManager.sendData(commn, _handler);

        return nErr;
    }


    /**
     * Handlerをクリア
     */
    public void clearHandler() {
        // Quits the Looper of the thread that made the latest request, ending its message loop;
        // _handler is only assigned by evenDataRequest after its checks pass, so such a request
        // must come first.
        _handler.getLooper().quit();
    }


    /**
     * 	CB_EventDataRequestのsetter
     *
     * @param cbk   CB_EventDataRequestを実装しているオブジェクト
     */
    public void setCB_EventData(CB_EventDataRequest cbk) {
        eventDataReq = cbk;
    }

    /**
     * イベント情報を取得要求をアプリケーション側へ返すコールバック関数
     */
    public interface CB_EventDataRequest {
        void onResult(EVENT_DATA result);
    }
}
