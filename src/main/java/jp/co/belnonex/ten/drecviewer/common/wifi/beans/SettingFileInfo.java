package jp.co.belnonex.ten.drecviewer.common.wifi.beans;

import jp.co.belnonex.ten.drecviewer.common.wifi.callback.IResult;

/**
 * 設定ファイル収集情報を保持します。
 *
 */
public class SettingFileInfo implements IResult {

	/**
	 * 設定ファイル収集結果
	 */
	private int recieveResult = 0;

	/**
	 * {@link #saveFileFullPath} Save File Path
	 */
	private String saveFileFullPath = null;

	/**
	 * コンストラクタ
	 */
	public SettingFileInfo() {

	}

	/**
	 * 設定ファイル収集結果返却
	 * @return 設定ファイル収集結果
	 */
	public int getRecieveResult() {
		// Defaults to 0 until setRecieveResult is called.
		return recieveResult;
	}

	/**
	 * 設定ファイル収集結果設定
	 * @param errorCode 設定ファイル収集結果
	 */
	public void setRecieveResult(final int errorCode) {
		// Stores any collection result as is, success included, despite the parameter name.
		this.recieveResult = errorCode;
	}

	/**
	 * 設定ファイルSavePath
	 *
	 * @return 設定ファイルSavePath
	 */
	public String getSaveFileFullPath()
	{
		// Null until setSaveFileFullPath is called.
		return saveFileFullPath;
	}

	/**
	 * Save Path
	 *
	 * @param saveFileFullPath 設定ファイルSavePath
	 */
	public void setSaveFileFullPath(String saveFileFullPath)
	{
		this.saveFileFullPath = saveFileFullPath;
	}
}
