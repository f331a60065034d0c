/*
 * Holds a year, month, day, hour and minute, each in one signed byte.
 */
package jp.co.belnonex.ten.driversupport.API.requestdata;

/**
 * 動画の削除禁止設定リクエスト情報
 */
public class SET_DELETE_BLOCK_MOVIE_REQUEST {
    public byte bYear = 0;
    public byte bMonth = 0;
    public byte bDays = 0;
    public byte bHour = 0;
    public byte bMinute = 0;
}
