/*
 * Builds one header row of the recording list by inflating a fixed layout into this LinearLayout,
 * looking up its background, two text fields and splitter, then filling them once from a
 * Dcv000RowData inside the constructor. commitView picks one of two looks: for the AR_REC trigger
 * type the lower date line is hidden and the chapter background, icon, text style, top padding and
 * both spacers are applied, and for any other type the date text is set. In both cases it then
 * colours the row from whether the row has any movie paths and writes the formatted time. The
 * owner shows or hides the splitter afterwards through setVisibilitySplitter.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const;
import jp.co.belnonex.ten.drecviewer.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.drecviewer.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;

/**
 * 録画データ一覧のヘッダー部の見た目クラスです。<br>
 *
 */
public class FtenCustomDcv000RowHeader extends LinearLayout {
    /**
     * 位置調整
     */
    private static final int PAD_TOP = 10;

    // ========================================================================
    // [ フィールド ]
    // ========================================================================

    /**
     * 背景ImageView
     */
    private ImageView imgBg = null;

    /**
     * 区切り線ImageView
     */
    private ImageView imgSplitter = null;

    /**
     * 文字列項目(1)
     */
    private TextView txtTime = null;

    /**
     * 文字列項目(2)
     */
    private TextView txtDate = null;

    // ========================================================================
    // [ コンストラクタ ]
    // ========================================================================

    /**
     * コンストラクタ<br>
     *
     * @param context
     *            コンテキスト
     * @param data
     *            行データオブジェクト
     */
    public FtenCustomDcv000RowHeader(Context context, Dcv000RowData data) {
        super(context);

        // レイアウトクラスを生成する
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(inflater);
        // The layout is inflated with this view as its root, so its children become children of
        // this LinearLayout and this.findViewById can reach them right after.
        li.inflate(R.layout.ften_custom_dcv000_row_header, this);

        // カスタムレイアウトの部品を取得
        this.imgBg = (ImageView) this.findViewById(R.id.img_bg);
        // These lookups must stay ahead of commitView, which dereferences imgBg, txtTime and
        // txtDate.
        this.txtTime = (TextView) this.findViewById(R.id.txt_time);
        this.txtDate = (TextView) this.findViewById(R.id.txt_date);
        // The splitter is the view with id img_splitter_open, and it is the only view
        // setVisibilitySplitter toggles.
        this.imgSplitter = (ImageView) this.findViewById(R.id.img_splitter_open);

        // 表示するデータを設定する
        this.commitView(data);
    }

    // ========================================================================
    // [ privateメソッド ]
    // ========================================================================

    /**
     * コンポーネントの見た目を設定する<br>
     *
     * @param data
     *            更新に必要なデータ
     */
    private void commitView(final Dcv000RowData data) {
        // データ(日時データ)を取得する
        long time = data.getArData().getDetectDate();
        // 動画パス未取得フラグ
        boolean generatedFlag = data.getMoviePath().size() == 0;

        // 日付を設定する
        // AR_REC
        if (data.getTriggerType() == Const.TriggerTypes.AR_REC.getValue()) {
            // 下段の非表示
            this.txtDate.setVisibility(View.GONE);
            // 背景イメージを設定
            this.imgBg.setImageResource(R.drawable.list_bg_chapter);
            // アイコンイメージを設定
            ((ImageView) this.findViewById(R.id.img_icon))
                    .setImageResource(R.drawable.icon_chapter);
            // 文字色を変更
            TextViewCompat.setTextAppearance(this.txtTime, R.style.StyleRowAr);
            // TOPの位置調整
            ((LinearLayout) this.findViewById(R.id.layout_item))
                    .setPadding(0, PAD_TOP, 0, 0);
            // スペーサー表示
            ((Space) this.findViewById(R.id.space)).setVisibility(View.VISIBLE);
            ((Space) this.findViewById(R.id.space2))
                    .setVisibility(View.VISIBLE);
        }
        // 以外
        else {
            // 日付文字列を設定する
            String dateStr = DisplayUtils.getStringDate(getContext(), time);
            // Only rows whose trigger type is not AR_REC get a date line; AR_REC rows keep txtDate
            // GONE, so they show the time alone.
            this.txtDate.setText(dateStr);
        }

        // 動画パスが空の場合、未確認の背景色で表示する
        setBackgroundColor(generatedFlag ? SettingProperties.getInstance()
                .getHexInteger("unconfirmed_line_bg_color") : Color.WHITE);

        // 録画日時を設定する
        String format = this.getResources().getString(R.string.format_time);
        // The time is written for every trigger type, after the branch, using the format_time
        // resource string. It formats the same detect date as the date line, so both lines
        // describe one instant. Just before this, rows with an empty movie path list get the
        // unconfirmed_line_bg_color setting as their background, and all other rows get white.
        DateTimeBuilder builder = DateTimeBuilder.getInstance();
        String timeStr = builder.format(format, time);
        this.txtTime.setText(timeStr);
    }

    // ========================================================================
    // [ publicメソッド ]
    // ========================================================================

    /**
     * 区切り線の表示・非表示を設定する<br>
     *
     * @param flg
     *            表示/非表示フラグ(true:表示、false:非表示)
     */
    public final void setVisibilitySplitter(final boolean flg) {
        // GONE rather than INVISIBLE, so a hidden splitter takes no space in the row.
        this.imgSplitter.setVisibility(flg ? View.VISIBLE : View.GONE);
    }
}
