package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Share target row with the app's icon and label. It also holds the component to start when the
 * row is chosen. The two child views are built in code, so the row needs no layout resource.
 */
public final class ShareAppView extends LinearLayout {

    /** Icon size in dp. */
    private static final int ICON_SIZE_DP = 48;
    /** Padding around the row and between icon and title in dp. */
    private static final int PADDING_DP = 8;

    private ImageView imgIcon = null;
    private TextView  txtTitle = null;
    /** 共有先のコンポーネント */
    private ComponentName componentName = null;

    public ShareAppView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        final int iconSize = dpToPx(ICON_SIZE_DP);
        final int padding = dpToPx(PADDING_DP);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);

        imgIcon = new ImageView(context);
        imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imgIcon, new LayoutParams(iconSize, iconSize));

        txtTitle = new TextView(context);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtTitle.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        titleParams.leftMargin = padding;
        addView(txtTitle, titleParams);
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }

    /**
     * アイコンを設定
     * @param icon アイコン
     */
    public final void setIcon(Drawable icon) {
        imgIcon.setImageDrawable(icon);
    }

    /**
     * タイトルを設定
     * @param title タイトル（アプリ名）
     */
    public final void setTitleText(CharSequence title) {
        txtTitle.setText(title);
    }

    /**
     * 共有先のコンポーネントを設定
     * @param componentName コンポーネント
     */
    public final void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    /**
     * 共有先のコンポーネントを取得
     * @return コンポーネント（未設定の場合 null）
     */
    public final ComponentName getComponentName() {
        return componentName;
    }
}
