package jp.co.belnonex.ten.drecviewer.display.beans.extravalue;

import jp.co.belnonex.ten.drecviewer.common.beans.IExtraValue;

/**
 * Dcv005画面の間で共有のデータ
 */
public class Dcv005ExtraValue implements IExtraValue {
	
	/** EXTRA_VALUE_NAME 設定について */
	public static final String EXTRA_VALUE_NAME = "EXTRA_VALUE_Dcv005Fragment";

    /** タイプ 通知/動画 */
    private byte listType = -1;
    /** 行ID */
    private int rowId = -1;
    
    
	/** トリガーイベントの発生時刻(通知)/イベント開始日時(動画) ['yyyyMMddHHmmssSSS'] */
	private Long detectDate = null;

	/** アクション（0x01:戻る 0x02:スワイプバック） */
	private int action = -1;
	
	/** リスト位置保持 */
	private int listPos = -1;

	/**
	 * タイプを取得
	 * @return タイプ
	 */
    public byte getListType() {
		// -1 means not set, the same as in Dcv000RowData.
		return listType;
	}

    /**
     * タイプを設定
     * @param listType タイプ
     */
	public void setListType(byte listType) {
		this.listType = listType;
	}

	/**
	 * 行データのIdを取得
	 * @return 行データのId
	 */
    public int getRowId() {
		return rowId;
	}

    /**
     * 行データのIdを設定
     * @param rowId 行データのId
     */
	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
    
	/**
	 * トリガーイベントの発生時刻(通知)/イベント開始日時(動画)を取得
	 * @return トリガーイベントの発生時刻(通知)/イベント開始日時(動画)
	 */
	public Long getDetectDate() {
		// null until set. A 17-digit yyyyMMddHHmmssSSS value is too large for an int but fits in a
		// long.
		return detectDate;
	}

	public void setDetectDate(Long detectDate) {
		this.detectDate = detectDate;
	}

	/** 
	 * アクションを取得
	 * @return アクション（0x01:戻る 0x02:スワイプバック）
	 */
	public int getAction() {
		// -1 means neither 0x01 nor 0x02 has been set.
		return action;
	}

	/**
	 * アクションを設定
	 * @param action アクション（0x01:戻る 0x02:スワイプバック）
	 */
	public void setAction(int action) {
		this.action = action;
	}
	
	/**
	 * リスト位置を取得。（動画画面からの戻る時イーべントのリスト位置を保持用）
	 * @return リスト位置
	 */
	public int getListPos() {
		// -1 means no list position is held.
		return listPos;
	}

	/**
	 * リスト位置を設定。（動画画面からの戻る時イーべントのリスト位置を保持用）
	 * @param listPos リスト位置
	 */
	public void setListPos(int listPos) {
		this.listPos = listPos;
	}

	@Override
	public String getName() {
		// Dcv005ExtraValueFull overrides this, so the two store their values under separate keys.
		return EXTRA_VALUE_NAME;
	}
}
