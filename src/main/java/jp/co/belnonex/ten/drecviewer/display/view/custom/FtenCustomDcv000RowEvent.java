/*
 * Builds one event row from a Dcv000RowData in one of two styles chosen by isTrips. The
 * constructor inflates the row and fills the date, time, trigger icon and style through
 * commitView. It then asks ConnectDRControl to fetch the event's thumbnail to a temporary file.
 * When the download succeeds, the callback decodes the file into bmpThumb, deletes the temporary
 * file and posts this object as a Runnable to the UI thread. run then sets the row background from
 * that bitmap, or from the bundled no_image when the bitmap is null.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractActivity;
import jp.co.belnonex.ten.drecviewer.common.utils.BitmapUtils;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const;
import jp.co.belnonex.ten.drecviewer.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.drecviewer.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;
import jp.co.belnonex.ten.drecviewer.display.utils.LogUtil;

public class FtenCustomDcv000RowEvent extends LinearLayout implements Runnable {


    /** 背景 */
    private ImageView imgBg = null;

    /** イベントアイコン */
    private ImageView imgIcon = null;

    /** 日付. */
    private TextView txtDate = null;

    /** 時間. */
    private TextView txtTime = null;

    /**
     * Fixed at construction; it selects the trips style in commitView and turns
     * setVisibleImgNewData into a no-op.
     */
    private final boolean isTrips;

    /**
     * Written by the download callback and read by run on the UI thread.
     */
    private Bitmap bmpThumb = null;

    public FtenCustomDcv000RowEvent(Context context, Dcv000RowData rowData, final boolean isTrips) {
        super(context);

        this.isTrips = isTrips;

        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ften_custom_dcv000_row_event, this);

        imgBg = this.findViewById(R.id.img_bg);
        imgIcon = this.findViewById(R.id.img_icon);
        txtDate = this.findViewById(R.id.txt_date);
        txtTime = this.findViewById(R.id.txt_time);

        commitView(rowData);

        // 動画サムネイル取得。
        if(bmpThumb == null) {
            // At this point bmpThumb has only its null initializer, so each new row requests its
            // thumbnail.
            requestThumbnailFile(rowData);
        } else {
            ViewCompat.setBackground(imgIcon, new BitmapDrawable(getResources(), bmpThumb));
        }
    }

    /**
     * アイテムセット
     *
     * @param rowData
     */
    private void commitView(final Dcv000RowData rowData) {

        // リソース。
        final Resources resources = getResources();
        String dateText = "";
        final long date = rowData.getArData().getDetectDate();

        // 日付。
        if(isTrips) {
            // Trips rows show only the time: the date text stays empty, and the separator is made
            // invisible rather than gone, so the layout keeps its space.
            TextView txtCamma = this.findViewById(R.id.txt_camma);
            txtCamma.setVisibility(INVISIBLE);
        } else {
            dateText = DisplayUtils.getStringDate(getContext(), date);
        }

        txtDate.setText(dateText);

        // The time comes from the same detect date as the date text, formatted with the
        // format_time string.
        final String timeText =  DateTimeBuilder.getInstance().format(resources.getString(R.string.format_time), date);
        txtTime.setText(timeText);

        final Const.TriggerTypes trigger = Const.TriggerTypes.search((short)rowData.getTriggerType());

        // 緊急、駐車、フラグイベントイメージコントロール。
        switch(trigger) {
            // Each handled trigger picks the event title icon or, in trips style, its trips
            // counterpart; any other trigger leaves the icon as inflated.
            case DETECT_G:
                int ico = R.drawable.event_title_incident;
                if(isTrips) ico = R.drawable.trips_title_incident;
                imgIcon.setImageResource(ico);
                break;
            case PARKING_REC:
                int ipk = R.drawable.event_title_parked;
                if(isTrips) ipk = R.drawable.trips_title_parked;
                imgIcon.setImageResource(ipk);
                break;
            case DETECT_SW:
                int icf = R.drawable.event_title_flagged;
                if(isTrips) icf = R.drawable.trips_title_flagged;
                imgIcon.setImageResource(icf);
                break;
            default:
                // NOP
                break;
        }

        // tripsの場合の追加設定。
        if(isTrips) {
            // 背景。
            imgBg.setImageResource(R.drawable.list_bg_eventchapter);

            // 文字の設定。
            TextViewCompat.setTextAppearance(txtDate, R.style.StyleRowTripsEventDate);
            // Applies the trips text styles to the date and time views after their text has been
            // set above.
            TextViewCompat.setTextAppearance(txtTime, R.style.StyleRowTripsEventTime);

            // マージンを追加する
            final LinearLayout layout = this.findViewById(R.id.layout_margin);
            // The margins are written into the existing layout params. 70 dp left and 15 dp top
            // are converted to pixels through DisplayUtils, and right and bottom are set to 0.
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)layout.getLayoutParams();
            params.setMargins(DisplayUtils.convDp2Px(getContext(), 70.f), DisplayUtils.convDp2Px(getContext(), 15.f), 0, 0);
        } else {
            // Only the non-trips style shows the new-data marker, set here from the row's flag.
            setVisibleImgNewData(rowData.isNewData());
        }
    }

    /**
     * サムネイルファイルダウンロード要求
     *
     * @param rowData
     */
    private void requestThumbnailFile(final Dcv000RowData rowData) {
        LogUtil.getInstance().writeLog("START:");

        // データソースファイルパスとローカルファイルパス取得
        final String srcFilePath = rowData.getArData().getSrcFilePath();
        // The source path names the file to fetch, and the temporary path is where the download is
        // written and later deleted.
        final String outTmpFilePath = rowData.getArData().getOutTmpFilePath();

        // ダウンロード要求
        ConnectDRControl.getInstance().getThumbnail(
                "DCV000_LIST",
                srcFilePath,
                outTmpFilePath,
                new ConnectDRControl.FtpGetFileCallbackHandler() {
                    @Override
                    public void onResponse(final boolean isSuccess, final String srcFilePath, final String outTmpFilePath) {
                        LogUtil.getInstance().writeLog("START:");
                        // On failure nothing is posted, so the row keeps the background from its
                        // layout.
                        if (!isSuccess) return;

                        LogUtil.getInstance().writeLog("requestThumbnailFile result= " + isSuccess + "srcFilePath=" + srcFilePath + "outTmpFilePath=" + outTmpFilePath);

                        try {

                            // Assumes the row's context is an AbstractActivity; a
                            // ClassCastException here is caught below and logged.
                            final AbstractActivity context = (AbstractActivity)getContext();

                            // イメージ取得
                            bmpThumb = BitmapUtils.getThumbnailBitmap(outTmpFilePath);

                            // 一時ファイル削除
                            new File(outTmpFilePath).delete();

                            // Posting this object makes run execute on the UI thread, where the
                            // decoded bitmap is set as the background.
                            context.runOnUiThread(FtenCustomDcv000RowEvent.this);

                        } catch (Exception e) {
                            LogUtil.getInstance().writeLog(e);
                        }

                        LogUtil.getInstance().writeLog("END:");

                    }

                }
        );

        LogUtil.getInstance()
                .writeLog("END:");
    }

    @Override
    public void run() {

        final Resources res = getResources();
        BitmapDrawable draw;
        // A null bitmap falls back to the raw no_image resource, whose stream is closed in finally
        // even if building the drawable throws.
        if(bmpThumb == null) {
            final InputStream is = res.openRawResource(R.raw.no_image);
            try {
                draw = new BitmapDrawable(res, is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.getInstance().writeLog(e);
                }
            }
        } else {
            draw = new BitmapDrawable(res, bmpThumb);
        }
        // The thumbnail becomes imgBg's background; any image source on imgBg, such as the trips
        // list background, stays as set.
        ViewCompat.setBackground(imgBg, draw);
    }

    /**
     * 新規データ表示切替
     *
     * @param isVisible
     */
    public void setVisibleImgNewData(boolean isVisible) {
        // Does nothing in trips style, so the trips rows built by Dcv000ExpandableListAdapter
        // never show the marker.
        if(!isTrips) {
            final ImageView img = findViewById(R.id.img_new_data);
            img.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }
}
