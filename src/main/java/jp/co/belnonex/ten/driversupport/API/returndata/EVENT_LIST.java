/*
 * One event list entry: picture type ID, detection time and picture file name.
 */
package jp.co.belnonex.ten.driversupport.API.returndata;

import java.util.Calendar;

public class EVENT_LIST {
	/** 画像種別ID */
	public byte bPictureID;
	/** 検出日時 */
	public Calendar calDetectDate;
	/** 画像ファイル名 */
	public String strPictureName;
}
