package jp.co.belnonex.ten.drecviewer.common.mp4.beans;

/**
 * 基本動画情報（udatの先頭エントリ）
 */
public class VideoBaseInfo {

    /** トリガ種別 */
    private byte triggerType = 0;

    /** 日付／時刻（エポック秒） */
    private long dateTime = 0;

    /** 経度 */
    private double longitude = 0;

    /** 緯度 */
    private double latitude = 0;

    /** 速度（0.1km/h単位） */
    private short speed = 0;

    /** Gセンサ値X */
    private double gravitySensorX = 0;

    /** Gセンサ値Y */
    private double gravitySensorY = 0;

    /** Gセンサ値Z */
    private double gravitySensorZ = 0;

    /** スイッチ／リレー状態 */
    private byte sw = 0;

    /** 表示システム駆動状態 */
    private byte status = 0;

    /** 時刻情報（ミリ秒のタイムスタンプ） */
    private long timestamp = 0;

    /** データID */
    private long dataId = 0;

    /**
     * @return the triggerType
     */
    public byte getTriggerType() {
        return triggerType;
    }

    /**
     * @param triggerType the triggerType to set
     */
    public void setTriggerType(byte triggerType) {
        this.triggerType = triggerType;
    }

    /**
     * @return the dateTime in epoch seconds
     */
    public long getDateTime() {
        return dateTime;
    }

    /**
     * @param dateTime the dateTime to set
     */
    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * @return the longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude the longitude to set
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @param latitude the latitude to set
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return the speed in 0.1 km/h
     */
    public short getSpeed() {
        return speed;
    }

    /**
     * @param speed the speed to set
     */
    public void setSpeed(short speed) {
        this.speed = speed;
    }

    /**
     * @return the gravitySensorX
     */
    public double getGravitySensorX() {
        return gravitySensorX;
    }

    /**
     * @param gravitySensorX the gravitySensorX to set
     */
    public void setGravitySensorX(double gravitySensorX) {
        this.gravitySensorX = gravitySensorX;
    }

    /**
     * @return the gravitySensorY
     */
    public double getGravitySensorY() {
        return gravitySensorY;
    }

    /**
     * @param gravitySensorY the gravitySensorY to set
     */
    public void setGravitySensorY(double gravitySensorY) {
        this.gravitySensorY = gravitySensorY;
    }

    /**
     * @return the gravitySensorZ
     */
    public double getGravitySensorZ() {
        return gravitySensorZ;
    }

    /**
     * @param gravitySensorZ the gravitySensorZ to set
     */
    public void setGravitySensorZ(double gravitySensorZ) {
        this.gravitySensorZ = gravitySensorZ;
    }

    /**
     * @return the sw
     */
    public byte getSw() {
        return sw;
    }

    /**
     * @param sw the sw to set
     */
    public void setSw(byte sw) {
        this.sw = sw;
    }

    /**
     * @return the status
     */
    public byte getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(byte status) {
        this.status = status;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return the dataId
     */
    public long getDataId() {
        return dataId;
    }

    /**
     * @param dataId the dataId to set
     */
    public void setDataId(long dataId) {
        this.dataId = dataId;
    }
}
