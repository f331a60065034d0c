package jp.co.belnonex.ten.drecviewer.display.beans.extravalue;

import jp.co.belnonex.ten.drecviewer.common.beans.IExtraValue;

/**
 * Holds one driving report for Dcv014. Every field starts at 0 or null until it is set.
 */
public class Dcv014ExtraValue implements IExtraValue{

	/** EXTRA_VALUE_NAME 設定について */
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv014Fragment";
	
	/** 日付文字列を格納 */
	private String strDate;

	/** 合計時間を格納 */
    private int totalTime;
    
	/** 表示画像1 加速 **/
	private int accelCount;
	/** 表示画像2 減速 **/
	private int brakeCount;
	/** 表示画像3 ハンドリング **/
	private int handleCount;
	/** 表示画像4 車間距離 **/
	private int distanceCount;
	/** ドライビングレポート7 安定（速度変動小） **/
	private int stableCount;

	/** 評価点1 加速 **/
	private short accelScore;
	/** 評価点2 減速 **/
	private short brakeScore;
	/** 評価点3 ハンドリング **/
	private short handleScore;
	/** 評価点4 車間距離 **/
	private short distanceScore;
	/** ドライビングレポート7 安定（速度変動小） **/
	private short stableScore;

	/** 総合評価点 **/
	private short totalScore;

	/** 総合評価コメント **/
	private String comment;

    /**
    *
    *  合計時間を取得
    *
    * @return total_time = 合計時間
    */
   public int getTotalTime() {
       return totalTime;
   }

   /**
    *
    *  合計時間をセットする
    *
    */
   public void setTotalTime( int total_time ) {
       // The unit is whatever the caller passes in. Nothing here converts it.
       this.totalTime = total_time;
   }


	/**
	 * 加速カウントを取得
	 *
	 * @return accelCount - 加速カウント
	 */
	public int getAccelCount() {
		return accelCount;
	}

	/**
	 * 加速カウントをセットする
	 *
	 */
	public void setAccelCount( int accel_count ) {
		// Counts are ints, while the matching scores below are shorts.
		this.accelCount = accel_count;
	}

	/**
	 *
	 *  減速カウントを取得
	 *
	 * @return brakeCount - 減速カウント
	 */
	public int getBrakeCount() {
		return brakeCount;
	}

	/**
	 * 減速カウントをセットする
	 *
	 */
	public void setBrakeCount( int brake_count ) {
		this.brakeCount = brake_count;
	}

	/**
	 *
	 *  ハンドリングカウントを取得
	 *
	 * @return handleCount - ハンドリングカウント
	 */
	public int getHandleCount() {
		return handleCount;
	}

	/**
	 * ハンドリングカウントをセットする
	 *
	 */
	public void setHandleCount( int handle_count ) {
		this.handleCount = handle_count;
	}

	/**
	 *
	 *  車間距離カウントを取得
	 *
	 * @return distanceCount - 車間距離カウント
	 */
	public int getDistanceCount() {
		return distanceCount;
	}

	/**
	 * 車間距離カウントをセットする
	 *
	 */
	public void setDistanceCount( int distance_count ) {
		this.distanceCount = distance_count;
	}

	/**
	 *
	 *  安定カウントを取得
	 *
	 * @return stableCount - 安定（速度変動小）カウント
	 */
	public int getStableCount() {
		return stableCount;
	}

	/**
	 * 安定カウントをセットする
	 *
	 */
	public void setStableCount( int stable_count ) {
		this.stableCount = stable_count;
	}

	/**
	 *
	 *  加速評価点を取得
	*
	 * @return 加速評価点
	*/
	public short getAccelScore() {
		return accelScore;
	}

	/** 加速評価点をセットする */
	public void setAccelScore( short accel_score) {
		// A short holds -32768 to 32767. A caller casting an int wraps larger values, for example
		// (short) 40000 becomes -25536.
		this.accelScore = accel_score;
	}

	/**
	*
	*  減速評価点を取得
	*
	* @return 減速評価点
	*/
	public short getBrakeScore() {
		return brakeScore;
	}

	/** 減速評価点をセットする */
	public void setBrakeScore( short brake_score) {
		this.brakeScore = brake_score;
	}

	/**
	*
	*  ハンドリング評価点を取得
	*
	* @return ハンドリング評価点
	*/
	public short getHandleScore() {
		return handleScore;
	}

	/** ハンドリング評価点をセットする */
	public void setHandleScore( short handle_score) {
		this.handleScore = handle_score;
	}

	/**
	*
	*  車間距離評価点を取得
	*
	* @return 車間距離評価点
	*/
	public short getDistanceScore() {
		return distanceScore;
	}

	/** 車間距離評価点をセットする */
	public void setDistanceScore( short distance_score ) {
		this.distanceScore = distance_score;
	}

	/**
	*
	*  安定評価点を取得
	*
	* @return 安定評価点
	*/
	public short getStableScore() {
		return stableScore;
	}

	/** 安定評価点をセットする */
	public void setStableScore( short stable_score ) {
		this.stableScore = stable_score;
	}

	/**
	*
	*  合計評価点を取得
	*
	* @return 合計評価点
	*/
	public short getTotalScore() {
		return totalScore;
	}

	/** 合計評価点をセットする */
	public void setTotalScore( short total_score ) {
		// Stored as given. It is not computed from the five scores above, so it can disagree with
		// them.
		this.totalScore = total_score;
	}

	/**
	*
	*  コメントを取得
	*
	* @return comment コメント
	*/
	public String getComment() {
		return comment;
	}

	/** コメントをセットする */
	public void setComment( String comment ) {
		// null until set.
		this.comment = comment;
	}

	/**
	 *
	 *  日付文字列を取得
	 *
	 * @return strDate - 日付文字列
	 */
	public String getStrDate() {
		return strDate;
	}

	/**
	 *
	 *  日付文字列をセットする
	 *
	 */
	public void setStrDate( String strDate) {
		// Kept as given, with no parsing or format check.
		this.strDate = strDate;
	}

	@Override
	public String getName() {
		return EXTRA_VALUE_NAME;
	}

}
