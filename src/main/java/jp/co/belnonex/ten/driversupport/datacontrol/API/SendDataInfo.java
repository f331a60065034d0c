package jp.co.belnonex.ten.driversupport.datacontrol.API;

import android.os.Handler;

/**
 * コマンド送信データクラス
 *
 */
public class SendDataInfo {
	/** 送信データ*/
	private byte[] byts =null;
	/** リトライ回数 */
	private float retryCount = 0;
	/** タイマー */
	private int timespan = 1000;
	/** 送信タイプ */
	private byte[] conType = null;
	/**送信フォーマットタイプ */
	private short formatType = 0;
	/** 送信ハンドラ */
	private Handler handler = null;
	/** 送信継続時間 */
	private int nContinueTimeSpan =0;
	/** 送信設定フラグ */
	private boolean blnRegularSpanFlg = false;
	
	/**
	 * コンストラクタ
	 */
	public SendDataInfo(){}
	
	/**
	 * 送信パケットを作る。 
	 * @param byts 送信データ 
	 * @param retryCount 送信リトライ回数
	 * @param timespan 送信時間
	 * @param conType 送信種別
	 * @param formatType フォーマット型
	 * @param handler　ハンドラ
	 * @param nContinueTimeSpan	継続時間
	 * @param blnRegularSpanFlg 継続フラグ
	 */
	public SendDataInfo(byte[] byts,float retryCount,int timespan,byte[] conType,
			short formatType,Handler handler,int nContinueTimeSpan,boolean blnRegularSpanFlg){
		// Stores everything as given: the arrays and the Handler are kept by reference, so later
		// changes by the caller show through. The no-argument constructor instead leaves them
		// null, with a 1000 timer and 0 retries.
		this.byts = byts;
		this.retryCount = retryCount;
		this.timespan = timespan;
		this.conType = conType;
		this.formatType = formatType;
		this.handler = handler;
		this.nContinueTimeSpan = nContinueTimeSpan;
		this.blnRegularSpanFlg = blnRegularSpanFlg;
	}
	
	/**
	 * 送信データ取得
	 * @return byts 送信データ
	 */
	public byte[] getByts() {
		// Returns the stored array itself; writes to it change this object's data.
		return byts;
	}
	/**
	 * 送信データ設定
	 * @param byts 送信データ
	 */
	public void setByts(byte[] byts) {
		this.byts = byts;
	}
	/**
	 * リトライ回数取得
	 * @return retrycount リトライ回数
	 */
	public float getRetrycount() {
		// The retry count is a float, matching CommonSendData.nRetry.
		return retryCount;
	}
	/**
	 * リトライ回数設定
	 * @param retrycount リトライ回数
	 */
	public void setRetrycount(float retrycount) {
		this.retryCount = retrycount;
	}
	/**
	 * タイマー取得
	 * @return timespan タイマー
	 */
	public int getTimespan() {
		return timespan;
	}
	/**
	 * タイマー設定
	 * @param timespan タイマー
	 */
	public void setTimespan(int timespan) {
		this.timespan = timespan;
	}
	/**
	 * 送信タイプ取得
	 * @return conType 送信タイプ
	 */
	public byte[] getContype() {
		return conType;
	}
	/**
	 * 送信タイプ設定
	 * @param contype 送信タイプ
	 */
	public void setContype(byte[] contype) {
		this.conType = contype;
	}
	/**
	 * フォーマットタイプ取得
	 * @return formattype フォーマットタイプ
	 */
	public short getFormattype() {
		return formatType;
	}
	/**
	 * フォーマットタイプ設定
	 * @param formattype フォーマットタイプ
	 */
	public void setFormattype(short formattype) {
		this.formatType = formattype;
	}
	/**
	 * ハンドラー取得
	 * @return handler ハンドラー
	 */
	public Handler getHandler() {
		return handler;
	}
	/**
	 * ハンドラー設定
	 * @param handler ハンドラー
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	/**
	 * 継続時間取得
	 * @return nContinueTimeSpan 継続時間
	 */
	public int getContinueTimeSpan() {
		return nContinueTimeSpan;
	}
	/**
	 * 継続時間設定
	 * @param nContinueTimeSpan 継続時間
	 */
	public void setContinueTimeSpan(int nContinueTimeSpan) {
		this.nContinueTimeSpan = nContinueTimeSpan;
	}
	/**
	 * 継続フラグ取得
	 * @return blnRegularSpanFlg　継続フラグ
	 */
	public boolean isBlnRegularSpanFlg() {
		return blnRegularSpanFlg;
	}
	/**
	 * 継続フラグ設定
	 * @param blnRegularSpanFlg　継続フラグ
	 */
	public void setBlnRegularSpanFlg(boolean blnRegularSpanFlg) {
		this.blnRegularSpanFlg = blnRegularSpanFlg;
	}
	
}
