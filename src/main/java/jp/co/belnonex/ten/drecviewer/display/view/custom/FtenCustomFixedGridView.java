/*
 * Grid view that measures itself as wide as all its items laid side by side. It lets GridView
 * measure first, so that its internal state is set. It then replaces the result with the column
 * width times the adapter's item count, and takes the height from the size part of the parent's
 * spec. For example, 5 items with a 120 px column give a width of 600 px. With no adapter the
 * width is a single column.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class FtenCustomFixedGridView extends GridView {

    /**
     * ビューウィジェット生成<br>
     * @param context : アプリコンテキスト情報
     */
    public FtenCustomFixedGridView(final Context context) {
        super(context);
    }

    /**
     * ビューウィジェット生成<br>
     * @param context : コンテキスト
     * @param attrs : 属性セット
     */
    public FtenCustomFixedGridView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ビューウィジェット生成<br>
     * @param context :コンテキスト
     * @param attrs :属性セット
     * @param defStyle :定義済みstyle
     */
    public FtenCustomFixedGridView(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        // 親クラスの処理は動かす(高さなどの情報を保持させるため)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 幅を、アダプタの全アイテム分の幅に合わせる
        ListAdapter adapter = getAdapter();
        int size = (adapter != null) ? adapter.getCount() : 1;
        int width = getColumnWidth() * size;
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // サイズを設定
        super.setMeasuredDimension(width, height);
    }

}
