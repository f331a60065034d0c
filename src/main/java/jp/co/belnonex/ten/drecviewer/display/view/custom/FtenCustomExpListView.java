/*
 * Expandable list view for the recording list. onMeasure always passes the superclass an AT_MOST
 * height of 17,000 px in place of the parent's height spec, so the list measures tall enough to
 * show its content. A detach that throws IllegalArgumentException is logged rather than passed on.
 * findChildViewById finds a view by id inside the children of group 0: it casts the adapter to
 * Dcv008ClildExpandableListAdapter, searches each child view of group 0 in order, and stores the
 * first hit in childViewMap so that later calls for the same id skip the search.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 録画リスト専用の展開リストビューです。<br>
 *
 */
public class FtenCustomExpListView extends ExpandableListView {
    /**
     * Map from view id to the first matching view found under group 0's children. Entries are
     * added here but never removed, so an id keeps resolving to the view that was first found for
     * it.
     */
    private SparseArray<View> childViewMap = new SparseArray<>();

    // ========================================================================
    // [ コンストラクタ ]
    // ========================================================================

    /**
     * コンストラクタ(コード定義)<br>
     *
     * @param context
     *            アプリコンテキスト
     */
    public FtenCustomExpListView(final Context context) {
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
    public FtenCustomExpListView(final Context context,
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
    public FtenCustomExpListView(final Context context,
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
    public FtenCustomExpListView(final Context context, final AttributeSet attrs,
            final int defStyle, final int arg2) {
        super(context, attrs, defStyle, arg2);
    }

    /**
     * ViewのonMeasureイベント
     * @param widthMeasureSpec :(Measure用パラメータ)
     * @param heightMeasureSpec :(Measure用パラメータ)
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        // スクロール表示を正常表示させる(大きい値を設定)
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(17_000, MeasureSpec.AT_MOST));
    }

    /**
     * Detached時イベント<br>
     * IllegalArgumentExceptionが発生した場合は警告ログを出力する<br>
     */
    @Override
    protected void onDetachedFromWindow() {
        // Only IllegalArgumentException from the superclass detach is caught. It is logged as a
        // warning under the simple class name and not rethrown.
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            Log.w(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * 子のビューを取得します。(グループ1番目)
     *
     * @param id
     *            ID
     * @return ビュー
     */
    public View findChildViewById(final int id) {
        // A cache hit returns at once. On a miss the children are searched. If no child holds the
        // id, the still-null cached value is returned and nothing is stored, so the search runs
        // again on the next call.
        View view = childViewMap.get(id);
        if (view == null) {
            // 子供の数だけ繰り返す
            Dcv008ClildExpandableListAdapter adapter = (Dcv008ClildExpandableListAdapter) this
                    .getExpandableListAdapter();
            // Requires the adapter to be a Dcv008ClildExpandableListAdapter with a group 0. Its
            // getChild(0, i) result is used directly as a View.
            for (int i = 0, num = adapter.getChildrenCount(0); i < num; i++) {
                // 子グループ
                View child = adapter.getChild(0, i);
                // Viewを取得する
                View returnView = child.findViewById(id);
                // Children are searched from index 0 upward, so when two children hold the same
                // id, the lower index wins.
                if (returnView != null) {
                    childViewMap.put(id, returnView);
                    return returnView;
                }
            }
        }
        return view;
    }
}
