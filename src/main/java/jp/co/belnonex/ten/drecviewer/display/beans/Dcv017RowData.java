/*
 * Holds the icon, title, remarks and enabled flag that Dcv017ModeListAdapter reads to draw one
 * row.
 */
package jp.co.belnonex.ten.drecviewer.display.beans;

import android.graphics.Bitmap;

public final class Dcv017RowData {

    /** アイコン */
    private Bitmap mIcon = null;
    /** タイトル */
    private String mTitle = null;
    /** 備考 */
    private String mRemarks = null;
    /** 有効/無効 */
    private boolean mEnabled = true;

    /**
     * コンストラクタ
     * @param icon アイコン
     * @param title タイトル
     * @param remarks 備考
     */
    public Dcv017RowData(Bitmap icon, String title, String remarks) {
        this.mIcon = icon;
        this.mTitle = title;
        this.mRemarks = remarks;
    }

    /**
     * Leaves icon, title and remarks null and the row enabled. The adapter passes these values to
     * its views as they stand.
     */
    public Dcv017RowData() {
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        this.mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getRemarks() {
        return mRemarks;
    }

    public void setRemarks(String remarks) {
        this.mRemarks = remarks;
    }

    /**
     * Rows start enabled, and false makes the adapter draw the row at half opacity.
     */
    public boolean getEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }
}
