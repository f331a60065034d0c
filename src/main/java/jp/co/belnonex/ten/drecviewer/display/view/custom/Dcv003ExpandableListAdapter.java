/*
 * Narrows the row adapter so that only DETECT rows get a view, built in the non-trips style. On
 * every call it also refreshes that view's new-data marker from the row's isNewData flag.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.view.View;

import java.util.List;

import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const;
import jp.co.belnonex.ten.drecviewer.display.beans.Dcv000RowData;

public class Dcv003ExpandableListAdapter extends Dcv000ExpandableListAdapter {



    public Dcv003ExpandableListAdapter(final AbstractFragment fragment, final List<Dcv000RowData> elements) {
        super(fragment,elements);
    }

    @Override
    protected final View createRowView(Dcv000RowData rtData, final boolean isExpanded, int groupPosition, int childPosition) {
        View rtView = rtData.getView();

        final AbstractFragment fragment = getFragment();
        final Const.EventType eventType = rtData.getEventType();

        if (null == rtView) {
            // イベントデータのみ行Viewを作成する
            if(eventType == Const.EventType.DETECT) {
                // false builds the non-trips style, which shows the date text and can show the
                // new-data image.
                rtView = new FtenCustomDcv000RowEvent(fragment.getActivity(), rtData, false);
            }
            // For other event types rtView stays null, so null is stored on the row data and
            // returned.
            rtData.setView(rtView);
        }

        // Refreshed on each bind, cached view or not, so a changed isNewData flag shows without
        // rebuilding the view.
        if(rtView instanceof FtenCustomDcv000RowEvent) {
            ((FtenCustomDcv000RowEvent) rtView).setVisibleImgNewData(rtData.isNewData());
        }

        return rtView;

    }
}
