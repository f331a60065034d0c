/*
 * Draws a row of red circles, one for each ViewPager page, with the current page filled and the
 * rest outlined, and keeps it in step with a ViewPager in both directions. setViewPager stores the
 * pager, reads the page count from its adapter and registers this view as its page change
 * listener. When the pager selects a page, onPageSelected refreshes the count, moves the marker
 * through setPosition and forwards the position to an optional OnPageSelectedListener. A direct
 * setPosition call also moves the pager. The page count starts at 0, so setPosition has no effect
 * until setViewPager has read a non-zero count.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPagerを制御するViewPagerIndicator用独自ウィジット
 *
 *
 */
public final class FtenCustomIndicatorView extends View implements ViewPager.OnPageChangeListener {
    /**
     * 画像間の距離
     */
    private static final float DISTANCE = 30;
    /**
     * 画像の半径
     */
    private static final float RADIUS = 7;

    /**
     * 現在位置
     */
    private int mPosition;
    /**
     * 総Viewの数
     */
    private int mNumOfViews;
    /**
     * ViewPagerオブジェ
     */
    private ViewPager mViewPager;
    /**
     * ページ変更時のイベントリスナー
     */
    private OnPageSelectedListener onPageSelectedListener = null;

    /**
     * コンストラクタ(コード定義)<br>
     *
     * @param context
     *            アプリコンテキスト
     */
    public FtenCustomIndicatorView(final Context context) {
        super(context);
    }

    /**
     * コンストラクタ<br>
     * ※xmlのlayoutResourceとstyleから読み込むリストコントロールで使用
     *
     * @param context
     *            コンテキスト
     * @param attrs
     *            フィールド動的設定
     */
    public FtenCustomIndicatorView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ<br>
     * ※xmlのlayoutResourceとstyleから読み込むリストコントロールで使用
     *
     * @param context
     *            コンテキスト
     * @param attrs
     *            フィールド動的設定
     * @param defStyle
     *            動的スタイル設定
     */
    public FtenCustomIndicatorView(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * コンストラクタ<br>
     * ※xmlのlayoutResourceとstyleから読み込むリストコントロールで使用
     *
     * @param context
     *            コンテキスト
     * @param attrs
     *            フィールド動的設定
     * @param defStyle
     *            動的スタイル設定
     * @param arg2
     *            動的設定arg2
     */
    public FtenCustomIndicatorView(final Context context, final AttributeSet attrs,
            final int defStyle, final int arg2) {
        super(context, attrs, defStyle, arg2);
    }

    /**
     * 現在位置を設定する
     *
     * @param position
     *            表示位置
     */
    public void setPosition(final int position) {
        // Positions at or past the page count are ignored. Only this upper bound is checked.
        if (position < mNumOfViews) {
            mPosition = position;

            // ViewPagerに適用
            if (mViewPager != null) {
                // This is how a direct call moves the pager to the chosen page.
                mViewPager.setCurrentItem(position);
            }

            // 再描画
            invalidate();
        }

    }

    /**
     * ViewPagerセットアップ
     *
     * @param viewPager
     *            ViewPagerオブジェ
     */
    public void setViewPager(final ViewPager viewPager) {
        // When null is passed on API 24 or later, this view is removed as a listener of the stored
        // pager; below API 24 the call does nothing. In both cases the stored pager and count are
        // kept.
        if (viewPager == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mViewPager.removeOnPageChangeListener(this);
            }
            return;
        }

        mViewPager = viewPager;

        // Viewの数を更新
        updateNumOfViews();

        // APIレベル24以降のリスナ追加処理
        // 24以前
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Below API 24, setOnPageChangeListener replaces the single listener the pager holds.
            // From API 24, addOnPageChangeListener adds this view alongside any existing
            // listeners.
            mViewPager.setOnPageChangeListener(this);
        }
        // 24以降
        else {
            mViewPager.addOnPageChangeListener(this);
        }

    }

    /**
     * 画面描画イベント
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // A new Paint is built on each draw: red, anti-aliased, with a 2 px stroke and round caps.
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFF0000);
        paint.setAntiAlias(true);

        for (int i = 0; i < mNumOfViews; i++) {
            // The centres are spread DISTANCE apart and centred as a group. Their span is
            // DISTANCE*(n-1), so a 200 px wide view with 3 pages puts the first centre at
            // (200-60)/2 = 70, followed by 100 and 130.
            float cx = (getWidth() - DISTANCE * (mNumOfViews - 1)) / 2 + i
                    * DISTANCE;
            float cy = getHeight() / 2.0f;

            // The circle at mPosition is filled; the others are stroked only, so they appear as
            // rings.
            if (mPosition == i) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            } else {
                paint.setStyle(Paint.Style.STROKE);
            }

            canvas.drawCircle(cx, cy, RADIUS, paint);
        }
    }

    /**
     * Viewの数を更新します。
     */
    private void updateNumOfViews() {
        // A pager without an adapter counts as zero pages. onDraw then draws nothing, and
        // setPosition ignores every position.
        if (mViewPager.getAdapter() == null) {
            mNumOfViews = 0;
        } else {
            mNumOfViews = mViewPager.getAdapter().getCount();
        }
    }

    /**
     * 画面遷移イベントの通知先
     *
     */
    public interface OnPageSelectedListener {
        /**
         * 画面遷移のイベント発生
         *
         * @param position
         *            ポジション
         */
        void onPageSelected(int position);
    }

    /**
     * 画面遷移イベントの通知先をセットします。
     *
     * @param onPageSelectedListener
     *            通知先リスナー
     */
    public void setOnPageSelectedListener(
            final OnPageSelectedListener onPageSelectedListener) {
        this.onPageSelectedListener = onPageSelectedListener;
    }

    /**
     * Scroll state and scroll offsets are not used. Only page selection drives this indicator.
     */
    @Override
    public void onPageScrollStateChanged(final int arg0) {
    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
    }

    @Override
    public void onPageSelected(final int arg0) {
        // Viewの数を更新
        updateNumOfViews();
        // The count is refreshed first, so a page added to the adapter since setViewPager passes
        // the bound check in setPosition.
        setPosition(arg0);

        // イベント通知
        if (this.onPageSelectedListener != null) {
            // The listener is told after this view updates. It always receives the pager's
            // position, even when setPosition rejected it.
            onPageSelectedListener.onPageSelected(arg0);
        }
    }
}
