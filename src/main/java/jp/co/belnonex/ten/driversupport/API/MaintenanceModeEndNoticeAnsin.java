/*
 * Keeps the callback that hands MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA to the application; it is
 * registered on the shared instance through a setter named setCB_EventNotice. The class sends
 * nothing and never calls onRecieved itself. Its protected field limits callers to code in the
 * same package or a subclass.
 */
package jp.co.belnonex.ten.driversupport.API;

import jp.co.belnonex.ten.driversupport.API.returndata.MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA;

/**
 * ドラレコの画像取出モード終了要求に対する応答データを取得クラス。
 *
 */
public class MaintenanceModeEndNoticeAnsin {
    /**
     * CB_MaintenanceModeEndNoticeAnsin インターフェースの変数。
     */
    protected CB_MaintenanceModeEndNoticeAnsin maintenanceModeEndNoticeAnsin = null;

    /**
     * MaintenanceModeEndNoticeAnsinクラスのインスタンスの生成。
     */
    private static MaintenanceModeEndNoticeAnsin instance = new MaintenanceModeEndNoticeAnsin();

    /**
     * デフォルトコンストラクタ
     */
    private MaintenanceModeEndNoticeAnsin() {
    }

    /**
     * 	インスタンスを取得する
     * @return instance
     */
    public static MaintenanceModeEndNoticeAnsin getInstance(){
        return instance;
    }


    /**
     * 	MaintenanceModeEndNoticeAnsinのsetter
     *
     * @param cbk   CB_MaintenanceModeEndNoticeAnsinを実装しているオブジェクト
     */
    public void setCB_EventNotice(CB_MaintenanceModeEndNoticeAnsin cbk) {
        maintenanceModeEndNoticeAnsin = cbk;
    }

    /**
     * ドライブレコーダに対して画像取出モード終了要求に対する応答データをアプリケーション側に返すためのコールバック関数を定義した
     */
    public interface CB_MaintenanceModeEndNoticeAnsin {
        void onRecieved(MAINTENANCE_MODE_END_NOTICE_ANSIN_DATA result);
        
    }

}
