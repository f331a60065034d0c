package jp.co.belnonex.ten.drecviewer.common.wifi.beans;

import jp.co.belnonex.ten.drecviewer.common.wifi.callback.IResult;

/**
 * Result of a movie fetch. recieveResult defaults to 0 and saveFileFullPath stays null until it is
 * set.
 */
public class MovieInfo implements IResult {

	/**
	 * 動画取得結果
	 *
	 */
	private int recieveResult = 0;

	/**
	 * {@link #saveFileFullPath} Save File Path
	 */
	private String saveFileFullPath = null;

	/**
	 * コンストラクタ
	 */
	public MovieInfo() {

	}

	/**
	 * 動画取得結果返却
	 * @return 動画取得結果
	 */
	public int getRecieveResult() {
		return recieveResult;
	}

	/**
	 * 動画取得結果設定
	 * @param errorCode 動画取得結果
	 */
	public void setRecieveResult(final int errorCode) {
		// Stores any result as is, success included, despite the parameter name.
		this.recieveResult = errorCode;
	}

	/**
	 * 動画ファイルSavePath
	 *
	 * @return 動画ファイルSavePath
	 */
	public String getSaveFileFullPath()
	{
		return saveFileFullPath;
	}

	/**
	 * Save Path
	 *
	 * @param saveFileFullPath 動画ファイルSavePath
	 */
	public void setSaveFileFullPath(String saveFileFullPath)
	{
		this.saveFileFullPath = saveFileFullPath;
	}
}
