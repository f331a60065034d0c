package jp.co.belnonex.ten.driversupport.API;

import jp.co.belnonex.ten.driversupport.API.returndata.WARNING_NOTICE_DATA;

/**
 * WarningNoticeクラスは、記録器からの警告通知を受け取るコールバックを保持するクラスです。 <br>
 * イベントのコールバックは、ユーザ側でsetCB_WarningNotice( )を設定しておく必要があります。 <br>
 */
public class WarningNotice {
    /** インスタンス */
    private static WarningNotice instance = new WarningNotice();
    /** 警告通知のコールバック */
    protected CB_WarningNotice warningNotice = null;

    /** コンストラクタ */
    private WarningNotice() {}

    /**
     * WarningNoticeのインスタンスを返します。 <br>
     * @return WarningNotice Instance <br>
     */
    public static WarningNotice getInstance(){
        // Created when the class loads, so this never returns null.
        return instance;
    }

    /**
     * 警告通知のコールバックを設定します。 <br>
     * @param cbWarningNotice 設定するコールバック \n
     */
    public void setCB_WarningNotice( CB_WarningNotice cbWarningNotice ){
        // Replaces any earlier callback, and null clears it. The field is protected, so other
        // classes in this package can read it directly.
        warningNotice = cbWarningNotice;
    }

    /**
     * WarningNoticeクラスのInterfaceです。
     */
    public interface CB_WarningNotice{
        /**
         * 警告通知の受信
         * @param warningNoticeData 受信した警告通知データ<br>
         */
        void onRecieved( WARNING_NOTICE_DATA warningNoticeData );
    }
}
