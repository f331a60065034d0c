/*
 * Asks the drive recorder to perform an external save of the file at a given path and returns the
 * result through CB_SetOutsideTransfer. The shared instance is created in a static initializer.
 * The callback must be set with setCB_OutsideTransfer before setOutsideTransfer is called. The
 * path string itself is the payload of the OUT_TRANS message.
 */
package jp.co.belnonex.ten.driversupport.API;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;
import jp.co.belnonex.ten.driversupport.datacontrol.API.CommonSendData;
import jp.co.belnonex.ten.driversupport.datautil.API.DenbunConst;
import jp.co.belnonex.ten.driversupport.socketcontrol.API.DataManager;

/**
 * ドライブレコーダ外部保存機能クラス。
 */
public class OutsideTransfer {
    /**
     * CB_SetOutsideTransferを変数として定義した。
     */
    protected CB_SetOutsideTransfer setOutsideTransfer = null;
    /*
    *ハンドラーを定義した。
    */
    private Handler _handler = null;

    /**
     * OutsideTransferクラスのインスタンス。
     */
    private static OutsideTransfer instance;

    /**
     * インスタンスを生成。
     */
    static {
        instance = new OutsideTransfer();
    }

    /**
     * デフォルトコンストラクタ
     */
    private OutsideTransfer() {
    }

    /**
     * インスタンス取得します。
     * @return インスタンス
     */
    public static OutsideTransfer getInstance() {
        return instance;
    }

    /**
     * ドライブレコーダに対して外部保存を行う定義した。
     * @param path 外部保存するファイルのパス
     * @return エラーコード
     */
    public int setOutsideTransfer(String path) {
        //例外時処理
        if (setOutsideTransfer == null) {
            // Returns -1 without a callback and -2 when the socket is closed, before the path is
            // looked at.
            return -1;
        }
        if (DataManager.isSocketClosed()) {
            return -2;
        }

        // Each of the three path checks returns -4: a null path, an empty path, or a path at which
        // no file or directory exists on this device.
        if (path == null) {
            return -4;
        }
        if (path.length() == 0) {
            return -4;
        }
        File f = new File(path);
        if (!f.exists()) {
            return -4;
        }

        CommonSendData commn = new CommonSendData();
        commn.bConType = DenbunConst.DenbunType.OUT_TRANS;
        commn.nFormatType = 2;
        commn.nRetry = 4;
        commn.nTimeSpan = 3000;
        commn.obj = path;

        // The handler is stored in _handler inside the call so clearHandler can later quit the
        // calling thread's Looper; each message passes msg.arg1 to the callback as
        // COMMON_RESULT.nResult.
        return DataManager.sendData(commn, _handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                COMMON_RESULT result = new COMMON_RESULT();
                result.nResult = msg.arg1;
                setOutsideTransfer.onResultOutsideTransfer(result);
            }
        });
    }

    /**
     * サブスレッドを終了させるためのメソッド
     */
    public void clearHandler() {
        // Quits the Looper of the thread that made the latest request; it needs an earlier request
        // that passed every check, since only then is _handler assigned.
        _handler.getLooper().quit();
    }

    /**
     * 	CB_SetOutsideTransferのsetter
     * @param cbk   CB_SetOutsideTransferを実装しているオブジェクト
     */
    public void setCB_OutsideTransfer(CB_SetOutsideTransfer cbk) {
        setOutsideTransfer = cbk;
    }

    /**
     * ドライブレコーダ外部保存要求をアプリケーション側へ返すコールバック関数。
     */
    public interface CB_SetOutsideTransfer {
        void onResultOutsideTransfer(COMMON_RESULT result);
    }

}
