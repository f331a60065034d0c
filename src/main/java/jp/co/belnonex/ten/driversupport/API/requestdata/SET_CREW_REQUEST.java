package jp.co.belnonex.ten.driversupport.API.requestdata;

/**
 * 乗員数設定リクエスト情報
 */
public class SET_CREW_REQUEST {
    /**乗員数*/
    public int nCrewNumber = 0;
}
