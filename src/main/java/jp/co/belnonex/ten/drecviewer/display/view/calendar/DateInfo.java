package jp.co.belnonex.ten.drecviewer.display.view.calendar;

import android.graphics.Bitmap;

/**
 * One day cell of {@link MonthlyCalendarView}: the day of month, the mark drawn in the cell and
 * the data attached to the day.
 */
public class DateInfo {

    /** 日（1〜） */
    private final int day;

    /** 日付に紐づくデータ（未設定の場合 null） */
    private Object object = null;

    /** セルに表示するマーク（未設定の場合 null） */
    private Bitmap mark = null;

    /**
     * コンストラクタ
     *
     * @param day 日（1〜）
     */
    public DateInfo(int day) {
        this.day = day;
    }

    /**
     * @return 日（1〜）
     */
    public int getDay() {
        return day;
    }

    /**
     * @return 日付に紐づくデータ（未設定の場合 null）
     */
    public Object getObject() {
        return object;
    }

    /**
     * @param object 日付に紐づくデータ
     */
    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * @return セルに表示するマーク（未設定の場合 null）
     */
    public Bitmap getMark() {
        return mark;
    }

    /**
     * @param mark セルに表示するマーク
     */
    public void setMark(Bitmap mark) {
        this.mark = mark;
    }
}
