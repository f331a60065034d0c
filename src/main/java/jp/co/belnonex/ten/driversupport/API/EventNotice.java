/*
 * Holds the single callback that receives event notices as EVENT_NOTICE_DATA; the application
 * registers it with setCB_EventNotice on the shared instance. Nothing in this class invokes it,
 * and the protected field means only code in the same package or a subclass can call onRecieved
 * through it.
 */
package jp.co.belnonex.ten.driversupport.API;

import jp.co.belnonex.ten.driversupport.API.returndata.EVENT_NOTICE_DATA;

/**
 *
 * イベント通知を受信するクラス。
 *
 */
public class EventNotice {
    /**
     * CB_EventNotice インターフェースの変数。
     */
    protected CB_EventNotice eventNotice = null;

    /**
     * EventNoticeクラスのインスタンスの生成。
     */
    private static EventNotice instance = new EventNotice();

    /**
     * デフォルトコンストラクタ
     */
    private EventNotice() {
    }

    /**
     * インスタンス取得します。
     * @return インスタンス
     */
    public static EventNotice getInstance() {
        return instance;
    }

    /**
     * 	EventNoticeのsetter
     *
     * @param cbk   CB_EventNoticeを実装しているオブジェクト
     */
    public void setCB_EventNotice(CB_EventNotice cbk) {
        eventNotice = cbk;
    }


    /**
     * イベント通知受信コールバック関数を定義した
     */
    public interface CB_EventNotice {
        void onRecieved(EVENT_NOTICE_DATA result);
    }
}
