package jp.co.belnonex.ten.drecviewer.common.wifi.beans;

import java.io.Serializable;

import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const;

/**
 * Bean for one recorded item and its download paths. It is Serializable through its fields, so
 * each field added here becomes part of its serialized form.
 */
public class AR implements Serializable {

	/**
	 * Starts at NONE, not null. TriggerTypes.search returns null for unknown codes, so a value set
	 * from it can still be null.
	 */
	private Const.TriggerTypes triggerType = Const.TriggerTypes.NONE;

	private String pictureName = null;

	/**
	 * Starts at 0, meaning not set. AbstratListHolder.sortList orders items by this value, so
	 * unset items sort first.
	 */
	private long detectDate = 0;

	private double longitude = 0;

	private double latitude = 0;

	private short speed = 0;

	private double gravitySensorX = 0;

	private double gravitySensorY = 0;

	private double gravitySensorZ = 0;

	/**
	 * sw and status start at -1 to mark them as unset. The other numeric fields start at 0.
	 */
	private byte sw = -1;

	private byte status = -1;

	private byte inputChNo = 0;

	private short pictureNo = 0;

	private byte frameNo = 0;

	private long frameSize = 0;

	private long timestamp = 0;

	private byte id = 0;

	private short eventType = 0;

	private long timestamp2 = 0;

	// シーケンス No で指定するための ID
	private long dataId = -1;

	// 動画データ・サムネイルデータ共通ダウンロード先ファイルのフルパス
	private String outFilePath = null;

	// 動画データ・サムネイルデータ共シーケンス管理番号で作成する一時的なダウンロード先ファイルのフルパス
	//（このファイルの更新でダウンロード進捗状況を取得できるようにダウンロード中のみ存在する）
	private String outTmpFilePath = null;

	// 動画データ読込種別
	private Const.LoadTypes loadType = Const.LoadTypes.NONE;

	// 映像の最終フレームのタイムスタンプ
	private long lastFrameTimestamp = 0;

	/**
	 * @return the triggerType
	 */
	public Const.TriggerTypes getTriggerType() {
		return triggerType;
	}

	/**
	 * @param triggerType
	 *            the triggerType to set
	 */
	public void setTriggerType(final Const.TriggerTypes triggerType) {
		this.triggerType = triggerType;
	}

	/**
	 * @return the pictureName
	 */
	public String getPictureName() {
		return pictureName;
	}

	/**
	 * 動画データ・サムネイルファイル名とダウンロード元・ダウンロード先ファイルのフルパスを設定する。
	 *
	 * @param pictureName
	 *            リスト上の動画データ・サムネイルデータ名
	 * @param srcFilePath
	 *            動画データ・サムネイルデータダウンロード元ファイルのフルパス
	 * @param outFilePath
	 *            動画データ・サムネイルデータダウンロード先ファイルのフルパス
	 * @param outTmpFilePath
	 *            動画データ・サムネイルデータダウンロード先一時ファイルのフルパス
	 */
	public void setPictureName(final String pictureName, final String srcFilePath, final String outFilePath,
			final String outTmpFilePath) {
		// The name and all three paths are only set together here. No other setter exists for
		// srcFilePath, outFilePath or outTmpFilePath, so passing null for one of them clears it.
		this.pictureName = pictureName;
		this.srcFilePath = srcFilePath;
		this.outFilePath = outFilePath;
		this.outTmpFilePath = outTmpFilePath;
	}

	/**
	 *
	 * @return detectDate
	 */
	public long getDetectDate() {
		return detectDate;
	}

	/**
	 *
	 * @param detectDate
	 */
	public void setDetectDate(final long detectDate) {
		this.detectDate = detectDate;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(final double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(final double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the speed
	 */
	public short getSpeed() {
		return speed;
	}

	/**
	 * @param speed the speed to set
	 */
	public void setSpeed(final short speed) {
		this.speed = speed;
	}

	/**
	 * @return the gravitySensorX
	 */
	public double getGravitySensorX() {
		return gravitySensorX;
	}

	/**
	 * @param gravitySensorX
	 *            the gravitySensorX to set
	 */
	public void setGravitySensorX(final double gravitySensorX) {
		this.gravitySensorX = gravitySensorX;
	}

	/**
	 * @return the gravitySensorY
	 */
	public double getGravitySensorY() {
		return gravitySensorY;
	}

	/**
	 * @param gravitySensorY
	 *            the gravitySensorY to set
	 */
	public void setGravitySensorY(final double gravitySensorY) {
		this.gravitySensorY = gravitySensorY;
	}

	/**
	 * @return the gravitySensorZ
	 */
	public double getGravitySensorZ() {
		return gravitySensorZ;
	}

	/**
	 * @param gravitySensorZ
	 *            the gravitySensorZ to set
	 */
	public void setGravitySensorZ(final double gravitySensorZ) {
		this.gravitySensorZ = gravitySensorZ;
	}

	/**
	 * @return the sw
	 */
	public byte getSw() {
		return sw;
	}

	/**
	 * @param sw
	 *            the sw to set
	 */
	public void setSw(final byte sw) {
		this.sw = sw;
	}

	/**
	 * @return the status
	 */
	public byte getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(final byte status) {
		this.status = status;
	}

	/**
	 * @return the inputChNo
	 */
	public byte getInputChNo() {
		return inputChNo;
	}

	/**
	 * @param inputChNo
	 *            the inputChNo to set
	 */
	public void setInputChNo(final byte inputChNo) {
		this.inputChNo = inputChNo;
	}

	/**
	 * @return the pictureNo
	 */
	public short getPictureNo() {
		return pictureNo;
	}

	/**
	 * @param pictureNo
	 *            the pictureNo to set
	 */
	public void setPictureNo(final short pictureNo) {
		this.pictureNo = pictureNo;
	}

	/**
	 * @return the frameNo
	 */
	public byte getFrameNo() {
		return frameNo;
	}

	/**
	 * @param frameNo
	 *            the frameNo to set
	 */
	public void setFrameNo(final byte frameNo) {
		this.frameNo = frameNo;
	}

	/**
	 * @return the frameSize
	 */
	public long getFrameSize() {
		return frameSize;
	}

	/**
	 * @param frameSize
	 *            the frameSize to set
	 */
	public void setFrameSize(final long frameSize) {
		this.frameSize = frameSize;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the id
	 */
	public byte getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(final byte id) {
		this.id = id;
	}

	/**
	 * @return the eventType
	 */
	public short getEventType() {
		return eventType;
	}

	/**
	 * @param eventType
	 *            the eventType to set
	 */
	public void setEventType(final short eventType) {
		this.eventType = eventType;
	}

	/**
	 * @return the timestamp2
	 */
	public long getTimestamp2() {
		return timestamp2;
	}

	/**
	 * @param timestamp2
	 *            the timestamp2 to set
	 */
	public void setTimestamp2(final long timestamp2) {
		this.timestamp2 = timestamp2;
	}

	/**
	 * @return the dataId
	 */
	public long getDataId() {
		return dataId;
	}

	/**
	 * @param dataId
	 *            the dataId to set
	 */
	public void setDataId(final long dataId) {
		this.dataId = dataId;
	}

	/**
	 * 動画データ・サムネイルデータダウンロード元ファイルのフルパスを返す。
	 *
	 * @return srcFilePath the srcFilePath to get
	 */
	public String getSrcFilePath() {
		// Null until setPictureName has been called.
		return srcFilePath;
	}

	/**
	 * 動画データ・サムネイルデータダウンロード先ファイルのフルパスを返す。
	 *
	 * @return outFilePath the outFilePath to get
	 */
	public String getOutFilePath() {
		// Null until setPictureName has been called.
		return outFilePath;
	}

	/**
	 * 動画データ・サムネイルデータダウンロード先一時ファイルのフルパスを返す。
	 *
	 * @return outTmpFilePath the outTmpFilePath to get
	 */
	public String getOutTmpFilePath() {
		// Null until setPictureName has been called. The file at this path exists only while a
		// download is running.
		return outTmpFilePath;
	}

	/**
	 * 動画データダウンロード元ファイルのフルパス
	 */
	private String srcFilePath = null;

	/**
	 * 読込種別を返す。
	 * @return 読込種別<br />
	 * {@link jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const.LoadTypes}
	 */
	public Const.LoadTypes getLoadType() {
		// Defaults to NONE. LoadTypes.search can return null, so a value set from it may be null.
		return loadType;
	}

	/**
	 * 読込種別を設定する。
	 * @param loadType 読込種別
	 * {@link jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const.LoadTypes}
	 */
	public void setLoadType(final Const.LoadTypes loadType) {
		this.loadType = loadType;
	}

	/**
	 * 最終フレームのタイムスタンプを取得する。
	 * @return the lastFrameTimestamp
	 */
	public long getLastFrameTimestamp() {
		return lastFrameTimestamp;
	}

	/**
	 * 最終フレームのタイムスタンプを設定する。
	 * @param lastFrameTimestamp the lastFrameTimestamp to set
	 */
	public void setLastFrameTimestamp(final long lastFrameTimestamp) {
		this.lastFrameTimestamp = lastFrameTimestamp;
	}
}
