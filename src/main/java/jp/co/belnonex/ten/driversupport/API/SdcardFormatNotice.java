/*
 * Holds the single callback meant to receive SD card format notices as SDCARD_FORMAT_NOTICE
 * objects. This class only stores the callback on its shared instance; nothing here invokes it.
 */
package jp.co.belnonex.ten.driversupport.API;

import jp.co.belnonex.ten.driversupport.API.returndata.SDCARD_FORMAT_NOTICE;

/*==========================================================
*
* ファイル	   : SdcardFormatNotice.java
* 概要			: CB登録用関数です。
*
*==========================================================
 */
public class SdcardFormatNotice {
	public interface CB_SdcardFormatNotice {
		void onReceived(SDCARD_FORMAT_NOTICE obj);
		//コールバック用
	}
	private static SdcardFormatNotice instance = new SdcardFormatNotice();

	/**
	 * Stays null until setCB_SdcardFormatNotice is called; each later call replaces the earlier
	 * callback.
	 */
	protected CB_SdcardFormatNotice sdcardFormatNotice = null;

	private SdcardFormatNotice(){
	}

	public static SdcardFormatNotice getInstance() {
		return SdcardFormatNotice.instance;
	}


	public void setCB_SdcardFormatNotice(CB_SdcardFormatNotice cb) {
		sdcardFormatNotice = cb;
	}

}
