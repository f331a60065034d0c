/*
 * Keeps the callback that receives the drive recorder's external-save result as COMMON_RESULT,
 * registered with setCB_GaibuNotice on the single shared instance. Nothing in this class calls
 * onRecievedOutside, and the protected field limits that call to same-package code or subclasses.
 */
package jp.co.belnonex.ten.driversupport.API;

import jp.co.belnonex.ten.driversupport.API.returndata.COMMON_RESULT;

/**
 * ドライブレコーダの外部保存結果を取得するクラス
 *
 *
 */
public class OutsideNotice {
    /**
     * CB_GaibuNotice インターフェースの変数。
     */
    protected CB_GaibuNotice gaibuNotice = null;

    /**
     * OutsideNoticeクラスのインスタンスの生成。
     */
    private static OutsideNotice instance = new OutsideNotice();

    /**
     * デフォルトコンストラクタ
     */
    private OutsideNotice() {
    }

    /**
     * インスタンス取得します。
     * @return インスタンス
     */
    public static OutsideNotice getInstance() {
        return instance;
    }

    /**
     * 	CB_GaibuNoticeのsetter
     *
     * @param cbk   CB_GaibuNoticeを実装しているオブジェクト
     */
    public void setCB_GaibuNotice(CB_GaibuNotice cbk) {
        gaibuNotice = cbk;
    }

    /**
     * ドライブレコーダの外部保存結果のコールバック関数を定義した。
     */
    public interface CB_GaibuNotice {
        void onRecievedOutside(COMMON_RESULT result);
    }


}
