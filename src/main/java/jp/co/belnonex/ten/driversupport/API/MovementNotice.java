/*
 * Keeps the callback for move-confirmation notices that the drive recorder sends on its own,
 * registered through setCB_MovementNotice on the single shared instance. This class never invokes
 * onRecieved. The protected field lets only same-package code or subclasses reach the callback and
 * pass MOVEMENT_NOTICE_DATA to it.
 */
package jp.co.belnonex.ten.driversupport.API;

import jp.co.belnonex.ten.driversupport.API.returndata.MOVEMENT_NOTICE_DATA;

/**
 * ドライブレコーダから自発的に送信されてくる移動確認通知情報を取得するクラス
 *
 *
 */
public class MovementNotice {
    /**
     * CB_MovementNotice インターフェースの変数。
     */
    protected CB_MovementNotice movementNotice = null;

    /**
     * MovementNoticeクラスのインスタンスの生成。
     */
    private static MovementNotice instance = new MovementNotice();

    /**
     * デフォルトコンストラクタ
     */
    private MovementNotice() {
    }

    /**
     * インスタンス取得します。
     * @return インスタンス
     */
    public static MovementNotice getInstance() {
        return instance;
    }

    /**
     * ドライブレコーダから自発的に送信されてくる移動確認通知情報を取得するコールバック関数を定義した。
     */
    public interface CB_MovementNotice {
        void onRecieved(MOVEMENT_NOTICE_DATA result);
    }

    /**
     * 	CB_MovementNoticeのsetter
     *
     * @param cbk   CB_MovementNoticeを実装しているオブジェクト
     */
    public void setCB_MovementNotice(CB_MovementNotice cbk) {
        movementNotice = cbk;
    }

}
