/*
 * Draws a radar chart into an offscreen bitmap and shows it as this ImageView's image. Items are
 * appended with addItem, and their axes go clockwise from straight up in that order. addItem and
 * size changes recycle the cached bitmap and invalidate. The next onDraw that has items builds a
 * bitmap of the view's size and runs drawChart on it. drawChart computes the axis end points on a
 * circle, the label positions around them and the score polygon. It shrinks the radius once if a
 * label would start left of the view. It then paints the background, circle, dashed axes, filled
 * polygon and labels. All paints are set up from resources at construction.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import jp.co.belnonex.ten.drecviewer.R;

/**
 * レーダーチャート用の描画コンクラスです。描画＆取得
 *
 *
 */
public final class FtenCustomRadarChartView extends ImageView {
    /**
     * フィールド
     */
    private Bitmap bmChart = null;
    /**
     * Items in axis order. Index 0 is the top axis, and its name alone sets the shrunken radius in
     * drawChart.
     */
    private ArrayList<ChartItemInfo> items = new ArrayList<ChartItemInfo>();

    // 各種描画ペイントオブジェンを宣言
    private Paint pChartBackground = new Paint();
    /**
     * This paint is built with subpixel text positioning and anti-aliasing.
     */
    private Paint pChartText = new Paint(Paint.SUBPIXEL_TEXT_FLAG
            | Paint.ANTI_ALIAS_FLAG);
    private Paint pChartBorder = new Paint();
    private Paint pChartBorderScale = new Paint();
    private Paint pChartArea = new Paint();

    /**
     * コンストラクタ(コード定義)<br>
     *
     * @param context
     *            アプリコンテキスト
     */
    public FtenCustomRadarChartView(final Context context) {
        super(context);

        // 画節リソースより値を取得
        this.initResource();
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
    public FtenCustomRadarChartView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        // 画節リソースより値を取得
        this.initResource();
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
    public FtenCustomRadarChartView(final Context context,
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // 画節リソースより値を取得
        this.initResource();
    }

    /**
     * 画面サイズ変更イベント
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
            final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are skipped, since Bitmap.createBitmap rejects a zero width or height.
        if (w > 0 && h > 0) {
            // View再描画＆描き直し
            refreshView();
        }
    }

    // 画面描画処理
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if ((this.items != null) && (this.items.size() > 0)) {
            // A non-null bmChart means the shown image is current. Setting the image below starts
            // another draw pass, and that pass finds bmChart set and skips straight past the
            // rebuild.
            if (bmChart == null) {

                // APIレベルによってビットマップの形式を変更する
                Bitmap.Config config;
                // Above API 28 the bitmap uses 8 bits per channel. Up to API 28 it uses 4 bits per
                // channel, which halves its memory.
                if (Build.VERSION.SDK_INT > 28) {
                    // 透過度を設定する(API29以降)
                    config = Bitmap.Config.ARGB_8888;
                } else {
                    // 透過度を設定する(API28以前)
                    config = Bitmap.Config.ARGB_4444;
                }

                int width = getWidth();
                int height = getHeight();

                // The bitmap matches the view's laid-out size, so drawChart's canvas width and
                // height equal the view's.
                bmChart = Bitmap.createBitmap(width, height, config);
                Canvas c = new Canvas(bmChart);

                // 描画処理
                FtenCustomRadarChartView.drawChart(c, this.items,
                        this.pChartBackground, this.pChartText,
                        this.pChartBorder, this.pChartBorderScale,
                        this.pChartArea);

                // 画像を設定する
                this.setImageBitmap(bmChart);
            }
        }
    }

    // -----------------------------------------------------------
    // -----<public>------------------------------------
    // ------------------------------------------------------------
    /**
     * 値をListに格納する(順番重要)
     *
     * @param Name
     *            スコア名
     * @param Score
     *            スコア値
     */
    public void addItem(final String Name, final short Score) {
        // Each add discards the cached chart, so several adds in a row lead to a single rebuild at
        // the next draw.
        items.add(new ChartItemInfo(Name, Score));
        refreshView();
    }

    /**
     * itemsクリア
     */
    public void clearItems() {
        items.clear();
    }

    // ------------------------------------------------------------
    // -----<private>-----------------------------------
    // ------------------------------------------------------------

    /**
     * 画節リソースより値を取得
     */
    private void initResource() {
        Resources resouce = this.getContext().getResources();

        // リソースより値を取得
        int c1 = ResourcesCompat.getColor(resouce, R.color.dcv015_chart_background, null);
        int c2 = ResourcesCompat.getColor(resouce, R.color.dcv015_chart_foreground, null);
        int c3 = ResourcesCompat.getColor(resouce, R.color.dcv015_chart_border, null);
        int c4 = ResourcesCompat.getColor(resouce, R.color.dcv015_chart_area, null);
        // The text size is read in pixels, already converted from the dimension's unit.
        int txtSize1 = resouce.getDimensionPixelSize(R.dimen.dcv015_chart_txtsize); // 文字サイズ(px)

        // 色を設定する
        this.pChartBackground.setColor(c1);
        this.pChartArea.setColor(c4);

        // 文字関連の設定値
        this.pChartText.setColor(c2);
        this.pChartText.setStyle(Paint.Style.FILL);
        this.pChartText.setTextSize(txtSize1);
        this.pChartText.setTypeface(Typeface.DEFAULT);
        this.pChartText.setAntiAlias(true);

        // グラフの縁の設定値
        this.pChartBorder.setColor(c3);
        this.pChartBorder.setStyle(Paint.Style.STROKE);
        this.pChartBorder.setStrokeWidth(2.0f);
        this.pChartBorder.setAntiAlias(true);
        this.pChartBorderScale.setColor(c3);
        this.pChartBorderScale.setStyle(Paint.Style.STROKE);
        this.pChartBorderScale.setStrokeWidth(1.0f);
        this.pChartBorderScale.setAntiAlias(true);
        // The axis lines are dashed: 5 px drawn, 5 px gap.
        this.pChartBorderScale.setPathEffect(new DashPathEffect(
                new float[] { 5, 5 }, 0));
    }

    /**
     * View再描画＆描き直し
     */
    private void refreshView() {
        // The image is cleared before recycle so the ImageView never draws a recycled bitmap.
        // Setting bmChart to null makes the next onDraw rebuild.
        if (bmChart != null) {
            setImageBitmap(null);
            bmChart.recycle();
            bmChart = null;
        }
        invalidate();
    }

    /**
     * レーダーチャートの描画
     *
     * @param c
     *            Canvasオブジェクト
     * @param item
     *            チャートデータセット
     * @param bg
     *            背景ペイント
     * @param txt
     *            テキストペイント
     * @param brd
     *            外枠ペイント
     * @param brdscl
     *            内罫線ペイント
     * @param area
     *            塗りつぶしエリアペイント
     */
    private static void drawChart(final Canvas c,
            final ArrayList<ChartItemInfo> item, final Paint bg,
            final Paint txt, final Paint brd, final Paint brdscl,
            final Paint area) {
        int w = c.getWidth();
        int h = c.getHeight();

        // テキストとグラフ間の余白を確保する
        float txtSize = txt.getTextSize();
        // The radius leaves room for two text heights above and two below. For example, a 400 px
        // high view with 20 px text gives (400-80)/2 = 160.
        float rForm = (h - 4.0f * txtSize) / 2.0f;

        // 指定画面に合わせるチャート描画のサイズ修正
        PointF oPointf = new PointF(w / 2.0f, h / 2.0f);
        PointF[] borderPoints = FtenCustomRadarChartView.getRaderChartPoint(
                item.size(), rForm, oPointf);
        PointF[] textPoints = FtenCustomRadarChartView.getRaderChartLabelPoint(
                oPointf, borderPoints, item, txt, rForm);
        // Scores are scaled against 100, which is the full radius.
        PointF[] chartPoints = FtenCustomRadarChartView
                .getRaderChartScorePoint(oPointf, borderPoints, item, 100);

        // 画面の見切れ判定(テキストのサイズを参照)
        boolean bFlg = false;
        // Only a negative label x triggers the shrink.
        for (int i = 0, num = item.size(); i < num; i++) {
            // テキストポイントが負値の場合、見切れ判定
            if (textPoints[i].x < 0) {
                bFlg = true;
                break;
            }
        }

        // 見切れ対策(サイズを縮小して再設定する)
        if (bFlg) {
            // The new radius leaves room between the left edge and the centre for item 0's name
            // plus one text size. With centre x 150, a name 60 px wide and 20 px text, the radius
            // becomes 150-(60+20) = 70. All three point sets are then recomputed with this radius.
            rForm = oPointf.x - (txt.measureText(item.get(0).getName()) + txtSize); // 半径
            borderPoints = FtenCustomRadarChartView.getRaderChartPoint(
                    item.size(), rForm, oPointf);
            textPoints = FtenCustomRadarChartView.getRaderChartLabelPoint(
                    oPointf, borderPoints, item, txt, rForm);
            chartPoints = FtenCustomRadarChartView.getRaderChartScorePoint(
                    oPointf, borderPoints, item, 100);
        }

        // 背景より描写
        c.drawRect(0, 0, w, h, bg);
        // テキストサイズを考慮してチャートの外枠を描画する
        c.drawCircle(oPointf.x, oPointf.y, rForm, brd);
        // 根元から罫線を描画する
        for (PointF p : borderPoints) {
            // Each dashed axis runs from the centre to its vertex.
            c.drawLine(oPointf.x, oPointf.y, p.x, p.y, brdscl);
        }
        // ループ
        Path path = new Path();
        for (PointF p : chartPoints) {
            // The first score point starts the path and lineTo joins each later one. Filling the
            // path closes it back to the start.
            if (path.isEmpty()) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        // チャートポイントの塗りつぶし
        c.drawPath(path, area);

        // テキストをループさせる
        for (int i = 0, num = item.size(); i < num; i++) {
            // drawText takes x as the left edge and y as the baseline, so the label points are
            // left-baseline positions.
            c.drawText(item.get(i).getName(), textPoints[i].x,
                    textPoints[i].y, txt);
        }
    }

    /**
     * レーダーチャートの頂点を計算する
     *
     * @param n
     *            頂点数
     * @param r
     *            外枠半径
     * @param oPoint
     *            外枠中心点
     * @return 頂点座標
     */
    private static PointF[] getRaderChartPoint(final int n, final float r,
            final PointF oPoint) {
        PointF[] aPointf = new PointF[n];
        // deg is the angle step in radians. Five items give 72 degree steps. Because y subtracts
        // r·cos and x adds r·sin, item 0 sits straight up and the later items follow clockwise.
        float deg = (float) (Math.PI * 2) / n;

        for (int i = 0; i < n; i++) {
            aPointf[i] = new PointF();
            aPointf[i].y = (float) (oPoint.y - r * Math.cos(i * deg));
            aPointf[i].x = (float) (oPoint.x + r * Math.sin(i * deg));
        }
        return aPointf;
    }

    /**
     * レーダーチャートの項目の座標を計算する
     *
     * @param oPoint
     *            外枠中心点
     * @param chartPoint
     *            レーダーチャートの頂点座標
     * @param items
     *            表示するプリセットstringリスト
     * @param txt
     *            テキストペイント
     * @param rForm
     *            外枠の半径
     * @return 項目の座標
     */
    public static PointF[] getRaderChartLabelPoint(final PointF oPoint,
            final PointF[] chartPoint, final ArrayList<ChartItemInfo> items,
            final Paint txt, final float rForm) {
        PointF[] aPointf = new PointF[items.size()];
        String sChk = "";

        float txtSize = txt.getTextSize();

        // 中心座標を小数点以下2桁に丸める
        double r00X = Math.round(oPoint.x * 100.0) / 100.0;
        double r00Y = Math.round(oPoint.y * 100.0) / 100.0;
        // Text size is used as the horizontal gap between a vertex and its label. The width of "0"
        // is used as a small vertical offset.
        float fTxtMar = txt.getTextSize(); // テキスト描画位置調整
        float fFtMar = txt.measureText("0"); // テキスト描画位置調整

        for (int i = 0; i < chartPoint.length; i++) {
            aPointf[i] = new PointF();
            sChk = items.get(i).getName();
            double r0IX = Math.round(chartPoint[i].x * 100.0) / 100.0;
            double r0IY = Math.round(chartPoint[i].y * 100.0) / 100.0;
            // The cases are tested in order and the first match wins. A top vertex gets its label
            // centred horizontally over it and its baseline one text size above it.
            if (r0IX == r00X && r0IY < r00Y) {
                // タグが根元より真上
                aPointf[i].x = chartPoint[i].x - txt.measureText(sChk) / 2.0f;
                aPointf[i].y = chartPoint[i].y - txtSize;
                continue;
            }
            // Right-side labels start one text size to the right of the vertex. Here the baseline
            // sits half a text size above the vertex.
            if (chartPoint[i].x > oPoint.x && chartPoint[i].y < oPoint.y) {
                // タグが右上に存在
                aPointf[i].x = chartPoint[i].x + fTxtMar;
                aPointf[i].y = chartPoint[i].y - txtSize / 2.0f;
                continue;
            }
            if (r0IX > r00X && r0IY == r00Y) {
                // タグが根元よりやや右真横
                aPointf[i].x = chartPoint[i].x + fTxtMar;
                aPointf[i].y = chartPoint[i].y - txtSize / 2.0f;
                continue;
            }

            // Lower-right vertices more than half a radius below the centre get their baseline
            // moved down by half the width of "0". Vertices nearer the centre line fall through to
            // the next case.
            if (chartPoint[i].x > oPoint.x && chartPoint[i].y > oPoint.y
                    && chartPoint[i].y > oPoint.y + rForm / 2) {
                // タグが右下に存在(下寄り)
                aPointf[i].x = chartPoint[i].x + fTxtMar;
                aPointf[i].y = chartPoint[i].y + fFtMar / 2.0f;
                continue;
            }

            if (chartPoint[i].x > oPoint.x && chartPoint[i].y > oPoint.y) {
                // タグが右下に存在
                aPointf[i].x = chartPoint[i].x + fTxtMar;
                aPointf[i].y = chartPoint[i].y - txtSize / 2.0f + fFtMar;
                continue;
            }

            // A bottom vertex gets its label centred horizontally under it.
            if (r0IX == r00X && r0IY > r00Y) {
                // タグが根元より真下
                aPointf[i].x = chartPoint[i].x - txt.measureText(sChk) / 2.0f;
                aPointf[i].y = chartPoint[i].y + fFtMar / 2.0f;
                continue;
            }

            if (chartPoint[i].x < oPoint.x && chartPoint[i].y > oPoint.y
                    && chartPoint[i].y > oPoint.y + rForm / 2) {
                // タグが左下に存在(下寄り)
                aPointf[i].x = chartPoint[i].x - txt.measureText(sChk) - fTxtMar;
                aPointf[i].y = chartPoint[i].y + fFtMar / 2.0f;
                continue;
            }

            if (chartPoint[i].x < oPoint.x && chartPoint[i].y > oPoint.y) {
                // タグが左下に存在
                aPointf[i].x = chartPoint[i].x - txt.measureText(sChk) - fTxtMar;
                aPointf[i].y = chartPoint[i].y - txtSize / 2.0f + fFtMar;
                continue;
            }
            if (r0IX < r00X && r0IY == r00Y) {
                // タグが根元よりやや左真横
                aPointf[i].x = chartPoint[i].x - txt.measureText(sChk) - fTxtMar;
                aPointf[i].y = chartPoint[i].y - txtSize / 2.0f;
                continue;
            }

            if (chartPoint[i].x < oPoint.x && chartPoint[i].y < oPoint.y) {
                // タグが左上に存在
                aPointf[i].x = chartPoint[i].x - txt.measureText(sChk) - fTxtMar;
                aPointf[i].y = chartPoint[i].y - txtSize / 2.0f;
                continue;
            }
        }
        return aPointf;
    }

    /**
     * レーダーチャートのスコアの座標を計算する
     *
     * @param oPoint
     *            外枠中心点
     * @param chartPoint
     *            レーダーチャートの頂点座標
     * @param items
     *            表示するプリセットstringリスト
     * @param MaxPntNum
     *            最大入力スコア値
     * @return スコアの座標
     */
    private static PointF[] getRaderChartScorePoint(final PointF oPoint,
            final PointF[] chartPoint, final ArrayList<ChartItemInfo> items,
            final int MaxPntNum) {
        int n = items.size();
        PointF[] aPointf = new PointF[n];

        for (int i = 0; i < n; i++) {
            aPointf[i] = new PointF();
            // Each point moves from the centre toward its vertex by score/MaxPntNum. With the
            // vertex 160 px above the centre and a score of 75, the point is 120 px above. A score
            // above 100 lands outside the circle, and a negative score lands on the opposite side.
            aPointf[i].x = oPoint.x + (chartPoint[i].x - oPoint.x)
                    * items.get(i).getScore() / MaxPntNum;
            aPointf[i].y = oPoint.y + (chartPoint[i].y - oPoint.y)
                    * items.get(i).getScore() / MaxPntNum;
        }
        return aPointf;
    }

    /**
     * スコア項目レイアウトのコンポーネント用データです。<br>
     *
     *
     */
    public final class ChartItemInfo {
        /**
         * スコア名
         */
        private String name;

        /**
         * スコア値
         */
        private short score;

        /**
         * スコア名を返します。
         *
         * @return スコア名
         */
        public String getName() {
            return this.name;
        }

        /**
         * スコア値を返します。
         *
         * @return スコア値
         */
        public short getScore() {
            return this.score;
        }

        /**
         * 値をセットします。
         *
         * @param iName
         *            名称
         * @param iScore
         *            スコア
         */
        public ChartItemInfo(final String iName, final short iScore) {
            // ChartItemInfo is an inner (non-static) class, so each instance is created through a
            // chart instance, as addItem does. The class has no setters, so name and score stay as
            // given.
            this.name = iName;
            this.score = iScore;
        }
    }
}
