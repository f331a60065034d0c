package jp.co.belnonex.ten.driversupport.datacontrol.API;

/**
 * 通信コマンド送信情報
 */
public class CommonSendData{
	/**送信データ**/
	public  byte[] bConType ;
	/**フォーマットタイプ**/
	public short nFormatType ;
	/**リトライ回数**/
	public float nRetry ;
	/**タイムスパン**/
	public int nTimeSpan ;
	/**送信オブジェクト**/
	public Object obj;
	/**継続時間**/
	public int nContinueTimeSpan =0;
	/**設定フラグ**/
	public boolean blnRegularSpanFlg = false;
	
}
