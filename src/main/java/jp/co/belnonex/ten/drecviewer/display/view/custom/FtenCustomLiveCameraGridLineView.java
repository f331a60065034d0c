/*
 * Draws a camera guide grid over the whole view. It paints an opaque outer rectangle inset by one
 * grid cell, semi-transparent inner lines, and one vertical and one horizontal anchor line that
 * span the full view. The grid has scale divisions per axis. Each constructor sets default stroke
 * width and colours. The constructors that take an AttributeSet then let attributes named scale,
 * strokeWidth, anchorLineColor and lineColor override those defaults. setVisible only controls
 * whether onDraw paints the grid; the view's own visibility is left as it is.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ライブカメラのガイドライン表示を行うControl<br/>
 *
 *
 *
 */
public final class FtenCustomLiveCameraGridLineView extends View {
    /**
     * 分割数
     */
    private int scale;
    /**
     * 線の大きさ
     */
    private float strokeWidth;
    /**
     * アンカー線の色
     */
    private int anchorLineColor;
    /**
     * 線の色
     */
    private int lineColor;
    /**
     * 表示区分
     */
    private boolean visible;

    /**
     * コンストラクタ
     *
     * @param context
     *            アプリコンテキスト
     */
    public FtenCustomLiveCameraGridLineView(final Context context) {
        super(context);

        // フィールドを初期化する
        this.visible = true;
        this.scale = 8;
        this.strokeWidth = 1.25f;
        this.anchorLineColor = 0xFFFFFF00; // 黄
        this.lineColor = 0xFFFFFFFF; // 白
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
    public FtenCustomLiveCameraGridLineView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        // フィールドを初期化する
        this.visible = true;
        // The same defaults are set in every constructor before initialize runs, so any of the
        // four values missing from XML keeps its default.
        this.scale = 8;
        this.strokeWidth = 1.25f;
        this.anchorLineColor = 0xFFFFFF00; // 黄
        this.lineColor = 0xFFFFFFFF; // 白

        // 初期化
        initialize(attrs);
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
    public FtenCustomLiveCameraGridLineView(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // フィールドを初期化する
        this.visible = true;
        this.scale = 8;
        this.strokeWidth = 1.25f;
        this.anchorLineColor = 0xFFFFFF00; // 黄
        this.lineColor = 0xFFFFFFFF; // 白

        // 初期化
        initialize(attrs);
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
    public FtenCustomLiveCameraGridLineView(final Context context,
            final AttributeSet attrs, final int defStyle, final int arg2) {
        super(context, attrs, defStyle, arg2);
        // フィールドを初期化する
        this.visible = true;
        this.scale = 8;
        this.strokeWidth = 1.25f;
        this.anchorLineColor = 0xFFFFFF00; // 黄
        this.lineColor = 0xFFFFFFFF; // 白

        // 初期化
        initialize(attrs);
    }

    /**
     * コンポーネントの初期化<br>
     *
     * @param attrs
     *            attrs
     */
    private void initialize(final AttributeSet attrs) {
        // Attributes are matched by their name string, with no styleable, and are read in
        // attribute order. A null set leaves every default in place.
        if (attrs != null) {
            // 属性の数量分繰り返す
            for (int i = 0, size = attrs.getAttributeCount(); i < size; i++) {
                String name = attrs.getAttributeName(i);

                // 初期化
                if ("scale".equals(name)) {
                    this.scale = attrs.getAttributeIntValue(i, this.scale);
                }
                if ("strokeWidth".equals(name)) {
                    this.strokeWidth = attrs.getAttributeFloatValue(i,
                            this.strokeWidth);
                }
                if ("anchorLineColor".equals(name)) {
                    this.anchorLineColor = attrs.getAttributeIntValue(i,
                            this.anchorLineColor);
                }
                if ("lineColor".equals(name)) {
                    this.lineColor = attrs.getAttributeIntValue(i,
                            this.lineColor);
                }
            }
        }

    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // When the flag is off the grid is skipped, but super.onDraw still runs.
        if (visible) {
            // サイズ情報
            int width = this.getWidth();
            int height = this.getHeight();

            // 設定
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(false);
            paint.setStrokeWidth(this.strokeWidth);

            // 設定値の算出(整数除算)
            float widthLineWidth = width / scale;
            // Both cell sizes use integer division before being widened to float. With scale 8, a
            // 1000 px width gives 125, and so does a 1001 px width, leaving the extra pixel beyond
            // the last line. A scale of 0 throws ArithmeticException here.
            float heightLineWidth = height / scale;
            // 一番外側以外の線の数
            int lineCount = this.scale - 2;
            // アンカーポイントの線を描画するポイントの算出
            int anchorPointCount = this.scale / 2; // ポイントの算出
            float anchorLineWidth = 0f;
            float anchorLineHeight = 0f;

            // 内側の線を描画する
            // 線色を設定する
            paint.setColor(lineColor);
            // setAlpha must come after setColor, because setColor replaces the alpha with the
            // colour's own.
            paint.setAlpha(0x80); // 50%

            // With scale 8, lineCount is 6 and i runs 6, 5, 4, 3, 2, which places inner lines at
            // cells 2 to 6 from the left and top. The rectangle covers cells 1 and 7. At i = 4
            // (scale/2) the position is recorded for the anchor, which is the centre for even
            // scales. With scale 7 and 700 px the anchor lands at 400 px, half a cell right of
            // centre. If no iteration matches, as with scale 3, the anchors stay at 0 along the
            // left and top edges.
            for (float i = lineCount; i > 1; i--) {
                float x = (width - (widthLineWidth * i));
                float y = (height - (heightLineWidth * i));

                // 線を描画する(内側に寄りながら描く)
                canvas.drawLine(x, heightLineWidth, x, (height - heightLineWidth),
                        paint);
                canvas.drawLine(widthLineWidth, y, (width - widthLineWidth), y,
                        paint);

                // 座標を記録しておく(アンカー線の位置とする)
                if (anchorPointCount == i) {
                    anchorLineWidth = x;
                    anchorLineHeight = y;
                }
            }

            // 外淵を描画する
            // 線色を設定する
            paint.setColor(lineColor);
            // The outer rectangle is drawn fully opaque, on top of the translucent inner lines.
            paint.setAlpha(0xFF); // 100% (不透明)
            canvas.drawRect(widthLineWidth, heightLineWidth,
                    (width - widthLineWidth), (height - heightLineWidth), paint);

            // 最後にアンカーポイントの線を描画する
            paint.setColor(anchorLineColor);
            paint.setAlpha(0xFF); // 100% (不透明)
            // Anchor lines are drawn last, so they sit above the grid. They run from edge to edge,
            // past the outer rectangle.
            canvas.drawLine(anchorLineWidth, 0f, anchorLineWidth, height, paint);
            canvas.drawLine(0f, anchorLineHeight, width, anchorLineHeight, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * 表示区分を取得します。
     *
     * @return 表示区分
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 表示区分を格納します。
     *
     * @param visible
     *            表示区分
     */
    public void setVisible(final boolean visible) {
        this.visible = visible;
        // invalidate makes the new flag take effect on the next draw.
        invalidate();
    }
}
