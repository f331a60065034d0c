package jp.co.belnonex.ten.drecviewer.display.view.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Calendar of one month: a weekday header (Sunday first) and up to 6 x 7 day cells, each with its
 * day number and the mark set on its {@link DateInfo}.
 * <p>
 * The view does not consume touches, so the parent (the flipper) receives the whole gesture and
 * decides between tap and flick. It only remembers where the last touch went down, and
 * {@link #performClick()} selects the day cell at that position.
 */
public class MonthlyCalendarView extends View {

    /** 1週の日数 */
    private static final int DAYS_OF_WEEK = 7;
    /** 表示する週の数（最大） */
    private static final int WEEKS = 6;

    private static final int COLOR_BACKGROUND = Color.WHITE;
    private static final int COLOR_HEADER_BACKGROUND = Color.rgb(0xEE, 0xEE, 0xEE);
    private static final int COLOR_GRID = Color.rgb(0xCC, 0xCC, 0xCC);
    private static final int COLOR_TEXT = Color.rgb(0x33, 0x33, 0x33);
    private static final int COLOR_SUNDAY = Color.rgb(0xD3, 0x2F, 0x2F);
    private static final int COLOR_SATURDAY = Color.rgb(0x19, 0x76, 0xD2);

    /** 1日の前の空きセル数（1日の曜日 - 日曜日） */
    private int firstDayOffset = 0;
    /** 各日の情報（index = 日 - 1） */
    private DateInfo[] dateInfos = new DateInfo[0];
    /** 選択中の日（選択なしの場合 null） */
    private DateInfo selectedDateInfo = null;

    /** 最後にタッチが開始された位置 */
    private float lastDownX = -1;
    private float lastDownY = -1;

    /** 曜日の表示名（日曜日から） */
    private final String[] weekdayNames = new String[DAYS_OF_WEEK];

    private final Paint linePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    /** ヘッダの文字サイズ(px) */
    private final float headerTextSize;
    /** 日の文字サイズ(px) */
    private final float dayTextSize;

    public MonthlyCalendarView(Context context) {
        super(context);

        // Short weekday names of the current locale; the array is indexed by Calendar.SUNDAY..SATURDAY.
        String[] shortWeekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = 0; i < DAYS_OF_WEEK; i++) {
            weekdayNames[i] = shortWeekdays[Calendar.SUNDAY + i];
        }

        headerTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        dayTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());

        linePaint.setColor(COLOR_GRID);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Shows the month of the given calendar. The calendar is read through a copy and not kept, and
     * every day gets a fresh {@link DateInfo} (no mark, no data, nothing selected).
     *
     * @param calendar 表示する年月（変更しない）
     */
    public void setCalendar(Calendar calendar) {
        Calendar first = (Calendar) calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);

        this.firstDayOffset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateInfo[] infos = new DateInfo[days];
        for (int i = 0; i < days; i++) {
            infos[i] = new DateInfo(i + 1);
        }
        this.dateInfos = infos;
        this.selectedDateInfo = null;

        invalidate();
    }

    /**
     * @param day 日（1〜月末日）
     * @return その日の情報
     * @throws ArrayIndexOutOfBoundsException 表示中の月にない日の場合
     */
    public DateInfo getDateInfo(int day) {
        return dateInfos[day - 1];
    }

    /**
     * @return the cell chosen by the last {@link #performClick()}, or null when it was outside the
     *         day cells
     */
    public DateInfo getSelectedDateInfo() {
        return selectedDateInfo;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastDownX = event.getX();
            lastDownY = event.getY();
        }
        // Not consumed, so the parent's touch listener gets the gesture.
        return false;
    }

    @Override
    public boolean performClick() {
        selectedDateInfo = findDateInfo(lastDownX, lastDownY);
        return super.performClick();
    }

    /**
     * @return the day cell at the position, or null outside the day cells
     */
    private DateInfo findDateInfo(float x, float y) {
        float headerHeight = getHeaderHeight();
        float cellWidth = getWidth() / (float) DAYS_OF_WEEK;
        float cellHeight = (getHeight() - headerHeight) / WEEKS;
        if (x < 0 || y < headerHeight || x >= getWidth() || y >= getHeight()
                || cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }
        int col = Math.min((int) (x / cellWidth), DAYS_OF_WEEK - 1);
        int row = Math.min((int) ((y - headerHeight) / cellHeight), WEEKS - 1);
        int index = row * DAYS_OF_WEEK + col - firstDayOffset;
        if (index < 0 || index >= dateInfos.length) {
            return null;
        }
        return dateInfos[index];
    }

    private float getHeaderHeight() {
        return headerTextSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // No height given (e.g. in a scroll view): square day cells.
            height = (int) (getHeaderHeight() + width / (float) DAYS_OF_WEEK * WEEKS);
        } else {
            height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth();
        final float height = getHeight();
        final float headerHeight = getHeaderHeight();
        final float cellWidth = width / DAYS_OF_WEEK;
        final float cellHeight = (height - headerHeight) / WEEKS;

        canvas.drawColor(COLOR_BACKGROUND);

        // 曜日ヘッダ
        fillPaint.setColor(COLOR_HEADER_BACKGROUND);
        canvas.drawRect(0, 0, width, headerHeight, fillPaint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(headerTextSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float headerBaseline = (headerHeight - fm.ascent - fm.descent) / 2;
        for (int i = 0; i < DAYS_OF_WEEK; i++) {
            textPaint.setColor(getWeekdayColor(i));
            canvas.drawText(weekdayNames[i], cellWidth * i + cellWidth / 2, headerBaseline, textPaint);
        }

        // 罫線
        for (int row = 0; row <= WEEKS; row++) {
            float y = headerHeight + cellHeight * row;
            canvas.drawLine(0, y, width, y, linePaint);
        }
        for (int col = 1; col < DAYS_OF_WEEK; col++) {
            float x = cellWidth * col;
            canvas.drawLine(x, headerHeight, x, height, linePaint);
        }

        // 日付とマーク
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(dayTextSize);
        fm = textPaint.getFontMetrics();
        final float padding = dayTextSize / 4;
        final float numberHeight = fm.descent - fm.ascent;
        for (DateInfo info : dateInfos) {
            int index = info.getDay() - 1 + firstDayOffset;
            int col = index % DAYS_OF_WEEK;
            int row = index / DAYS_OF_WEEK;
            float left = cellWidth * col;
            float top = headerHeight + cellHeight * row;

            textPaint.setColor(getWeekdayColor(col));
            canvas.drawText(Integer.toString(info.getDay()), left + padding, top + padding - fm.ascent,
                    textPaint);

            Bitmap mark = info.getMark();
            if (mark != null && mark.getWidth() > 0 && mark.getHeight() > 0) {
                // The mark is scaled into the cell area below the number, keeping its aspect.
                float areaTop = top + padding + numberHeight;
                float areaWidth = cellWidth - padding * 2;
                float areaHeight = top + cellHeight - padding - areaTop;
                float scale = Math.min(areaWidth / mark.getWidth(), areaHeight / mark.getHeight());
                if (scale > 0) {
                    float w = mark.getWidth() * scale;
                    float h = mark.getHeight() * scale;
                    float l = left + (cellWidth - w) / 2;
                    float t = areaTop + (areaHeight - h) / 2;
                    srcRect.set(0, 0, mark.getWidth(), mark.getHeight());
                    dstRect.set(l, t, l + w, t + h);
                    canvas.drawBitmap(mark, srcRect, dstRect, bitmapPaint);
                }
            }
        }
    }

    /**
     * @param column 列（0:日曜日〜6:土曜日）
     */
    private static int getWeekdayColor(int column) {
        if (column == 0) {
            return COLOR_SUNDAY;
        }
        if (column == DAYS_OF_WEEK - 1) {
            return COLOR_SATURDAY;
        }
        return COLOR_TEXT;
    }
}
