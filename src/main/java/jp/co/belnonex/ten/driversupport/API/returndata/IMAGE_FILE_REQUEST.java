package jp.co.belnonex.ten.driversupport.API.returndata;

/**
 * 系统APIコマンドID「IMAGE_FILE_REQUEST」要求PCより画像ファイルの要求ｂ要求パラメータデータ
 *
 */
public class IMAGE_FILE_REQUEST {
	/** 画像種別ID */
	public byte bPictureID = 0;
	/** 画像ファイル名（パスなし） */
	public String strMovieName = "";
}
