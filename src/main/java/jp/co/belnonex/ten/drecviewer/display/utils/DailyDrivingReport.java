/*
 * Holds one day's driving report as public mutable fields: a date string, per-category counts and
 * scores, a total time and score, and a comment. The numbers start at 0 and the strings at null
 * until a caller fills them.
 */
package jp.co.belnonex.ten.drecviewer.display.utils;

public class DailyDrivingReport {

    public DailyDrivingReport() {
    }

    /** 日付 */
    public String Date = null;
    public int TotalTime = 0;
    public int AccelCount = 0;
    /**  急ブレーキを知らせる指標値 */
    public int BrakeCount = 0;
    /** 右折・左折時の急旋回指標値 */
    public int HandleCount = 0;
    /** 安全な車間距離の維持を知らせる指標値 */
    public int DistanceCount = 0;
    public int StableCount = 0;
    /** 急アクセルを知らせる指標値 */
    public int AccelScore = 0;
    /** 急減速を知らせる指標値 */
    public int BrakeScore = 0;
    /** 急旋回を知らせる指標値 */
    public int HandleScore = 0;
    public int DistanceScore = 0;
    public int StableScore = 0;
    public int TotalScore = 0;
    public String Comment = null;

}
