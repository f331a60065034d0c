/*
 * Builds the thumbnail strip for a recording: one ThumbnailView per non-empty movie path on the
 * MovieInfoEntity, at most two. Each item shows a thumbnail image, an event icon and a label
 * chosen from the trigger type. Clicking an item marks it current, which hides its play icon and
 * shows its label, and reports its stored position to the fragment callback. The constructor does
 * the same for the start position, so the callback fires once during construction. Views are built
 * once and returned from getView without recycling.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const;
import jp.co.belnonex.ten.drecviewer.display.fragments.Dcv005Fragment;

/**
 * 動画再生サムネイルリスト
 */
public final class Dcv005ThumbnailAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holds the prebuilt thumbnails in display order; the capacity of 2 matches the two movie
     * paths checked in the constructor.
     */
    private final ArrayList<ThumbnailView> views = new ArrayList<>(2);
    private final Context context;
    private final MovieInfoEntity entity;
    private final GridView parent;
    private final Dcv005Fragment.MovePageCallbackHandler movePageCallbackHandler;

    /**
     * コンストラクタ
     *
     * @param context
     * @param info　対象データ
     * @param parent 親View
     * @param callback
     * @param position 動画で開始する位置
     */
    public Dcv005ThumbnailAdapter(final Context context, final MovieInfoEntity info, final GridView parent, final Dcv005Fragment.MovePageCallbackHandler callback, int position) {
        super();
        this.context = context;
        this.entity = info;
        this.parent = parent;
        this.movePageCallbackHandler = callback;

        // The trigger type byte is widened to short for TriggerTypes.search. The switch picks an
        // event icon and the event label for DETECT_G, PARKING_REC and DETECT_SW, and the normal
        // icon with the trips label for any other trigger.
        Const.TriggerTypes trigger = Const.TriggerTypes.search((short) info.getTriggerType().byteValue());

        int lblRes = 0;
        int iconRes = 0;

        switch (trigger) {
            case DETECT_G:
                iconRes = R.drawable.icon_event_incident;
                lblRes = R.string.dcv005_lbl_thumb_event;
                break;
            case PARKING_REC:
                iconRes = R.drawable.icon_event_parked;
                lblRes = R.string.dcv005_lbl_thumb_event;
                break;
            case DETECT_SW:
                iconRes = R.drawable.icon_event_flagged;
                lblRes = R.string.dcv005_lbl_thumb_event;
                break;
            default:
                iconRes = R.drawable.icon_event_normal;
                lblRes = R.string.dcv005_lbl_thumb_trips;
                break;
        }

        // An item is added only when its movie path is non-empty; its thumbnail path may still be
        // empty, in which case no_image is drawn. The last argument is the fixed position reported
        // on click: 0 for the first movie, 1 for the second.
        if(!TextUtils.isEmpty(info.getFilePathMovie())) {
            views.add(createImageView(info.getFilePathThumb(), iconRes, lblRes, 0));
        }

        if(!TextUtils.isEmpty(info.getFilePathMovie2())) {
            views.add(createImageView(info.getFilePathThumb2(), iconRes, lblRes, 1));
        }

        // Marks the start item current and notifies the callback. position must index views, so
        // when only one movie is present only 0 is valid; otherwise get throws
        // IndexOutOfBoundsException.
        onClick(views.get(position));
    }

    @Override
    public int getCount() {
        return (views.size());
    }

    @Override
    public Object getItem(int i) {
        return  (views.get(i));
    }

    @Override
    public long getItemId(int i) {
        // The list index serves as the item id.
        return (i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Returns the prebuilt view and ignores the recycled one; with at most two items every
        // view stays in memory anyway.
        return (views.get(i));
    }

    private final ThumbnailView createImageView(String path, int iconRes, int labelRes, int position) {
        final ThumbnailView rtView = new ThumbnailView(context, position);

        if(TextUtils.isEmpty(path)) {
            // An empty thumbnail path falls back to the bundled no_image raw resource; otherwise
            // the path is parsed as a URI and loaded by the ImageView.
            rtView.setImageResource(R.raw.no_image);
        } else {
            rtView.setImageURI(Uri.parse(path));
        }

        // アイコンタイプ。
        if(iconRes != -1) {
            rtView.setIconResource(iconRes);
        }

        rtView.setLabelResource(labelRes);
        // Every thumbnail shares this adapter as its click listener; onClick tells them apart by
        // their stored position.
        rtView.setOnClickListener(this);

        return(rtView);
    }

    private final void visiblePlayIcon(int position) {
        // アイコン切り替え。
        for(int i = 0; i < views.size(); i++) {
            // Compares each list index with the chosen position. The matching item hides its play
            // icon and shows its label, and every other item shows the play icon. For example,
            // position 1 with two items leaves item 0 showing the play icon and item 1 showing the
            // label.
            views.get(i).visibleIcon((position != i));
        }

        // Both calls are made so that the GridView and its child views redraw with the new icon
        // states.
        parent.invalidate();
        parent.invalidateViews();
    }

    @Override
    public void onClick(View view) {
        // The cast assumes the clicked view is a ThumbnailView, which holds for views built by
        // createImageView and for the constructor's own call.
        final int position = ((ThumbnailView)view).getPosition();
        visiblePlayIcon(position);
        // The callback must be non-null, since the constructor reaches this line as well.
        movePageCallbackHandler.onChangeCurrentItem(position);
    }


    /**
     * カスタムView。
     */
    private final static class ThumbnailView extends LinearLayout {
        // プロパティ //////////////////////////////////////
        /** サムネイル */
        private ImageView imgTumb = null;
        /** イベントアイコン */
        private ImageView imgIcon = null;
        /** 再生アイコン */
        private ImageView iconPlay = null;
        /** ラベル */
        private TextView  lblCurrent = null;
        /** ポジション */
        private final int position;

        public ThumbnailView(Context context, int position) {
            super(context);
            // position is set once here and never changes, which is why every constructor takes it
            // after the standard View arguments.
            this.position = position;
            init(context);
        }

        public ThumbnailView(Context context, AttributeSet attrs, int position) {
            super(context, attrs);
            this.position = position;
            init(context);
        }

        public ThumbnailView(Context context, AttributeSet attrs, int defStyleAttr, int position) {
            super(context, attrs, defStyleAttr);
            this.position = position;
            init(context);
        }

        public ThumbnailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int position) {
            super(context, attrs, defStyleAttr, defStyleRes);
            this.position = position;
            init(context);
        }

        private final void init(Context context) {
            // Inflates the thumbnail layout into this LinearLayout and keeps its child views;
            // every constructor calls init, so the setters below can use these fields.
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.ften_custom_dcv005_thumbnail_view, this);
            imgTumb = this.findViewById(R.id.img_thumb);
            imgIcon = this.findViewById(R.id.img_icon);
            iconPlay = this.findViewById(R.id.icon_play);
            lblCurrent = this.findViewById(R.id.lbl_current);
        }

        public final void setImageResource(int res) {
            imgTumb.setImageResource(res);
        }

        public final void setImageURI(Uri uri) {
            imgTumb.setImageURI(uri);
        }

        public final void setLabelResource(int res) {
            lblCurrent.setText(res);
        }

        public final void setIconResource(int res) {
            imgIcon.setImageResource(res);
        }

        public final void visibleIcon(boolean isvisible) {
            // The play icon and the current label are shown alternately: when the icon is visible
            // the label is gone, and the reverse.
            iconPlay.setVisibility((isvisible) ? VISIBLE : GONE);
            lblCurrent.setVisibility((isvisible) ? GONE : VISIBLE);
            this.invalidate();
        }

        public int getPosition() {
            return position;
        }
    }
}
