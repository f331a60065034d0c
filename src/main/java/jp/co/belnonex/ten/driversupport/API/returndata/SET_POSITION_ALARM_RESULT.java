package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * 警告位置登録要求応答データ
 * */
public class SET_POSITION_ALARM_RESULT{
	/** 応答結果	 
		0：警告位置登録要求OK
		1：他の状態（RX/TX Busy、システムエラー等）　*/
	public int nResultCode;
	
	/**
	 * Starts at 0, which the code list above reads as registration OK.
	 */
	public SET_POSITION_ALARM_RESULT(){
		this.nResultCode=0;
	}
}
