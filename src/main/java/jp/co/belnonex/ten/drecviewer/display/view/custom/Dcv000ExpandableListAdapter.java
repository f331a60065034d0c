/*
 * Adapts a list of Dcv000RowData to an ExpandableListView: each top-level row is a group, and that
 * row's own element list, when present, supplies its children. Group and child views both come
 * from createRowView. It builds a view once per row data object and stores it back on that object,
 * so later calls reuse it and ignore convertView. DETECT rows become event rows in trips style,
 * and every other event type becomes a header row whose splitter follows the group's expanded
 * state. Ids come from each row's detect date.
 */
package jp.co.belnonex.ten.drecviewer.display.view.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const;
import jp.co.belnonex.ten.drecviewer.display.beans.Dcv000RowData;

/**
 * 行データをグループと子に分けて表示するエクスパンダリストアダプタ。
 * 行Viewは行データごとに一度だけ作成し、行データに保持する。
 */
public class Dcv000ExpandableListAdapter extends BaseExpandableListAdapter {

    private final AbstractFragment fragment;
    private final List<Dcv000RowData> elements;

    public Dcv000ExpandableListAdapter(final AbstractFragment fragment, final List<Dcv000RowData> elements) {
        super();

        this.fragment = fragment;
        // The caller's list reference is held as given, so changes the caller makes to it show up
        // in the counts and rows reported here.
        this.elements = elements;
    }

    @Override
    public int getGroupCount() {
        return elements.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null element list counts as zero children, so such a group expands to nothing.
        final List<Dcv000RowData> list = getGroup(groupPosition).getElements();
        return (null == list) ? 0 : list.size();
    }

    @Override
    public Dcv000RowData getGroup(int groupPosition) {
        return elements.get(groupPosition);
    }

    @Override
    public Dcv000RowData getChild(int groupPosition, int childPosition) {
        // Returns null when the group has no child list instead of reading from a null list.
        return (null == getGroup(groupPosition).getElements()) ? null : getGroup(groupPosition).getElements().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The detect date serves as the id; because hasStableIds returns true, two rows with the
        // same detect date are treated as the same item.
        return getGroup(groupPosition).getArData().getDetectDate();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getArData().getDetectDate();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // childPosition -1 marks a group row; createRowView here does not read either position.
        return createRowView(getGroup(groupPosition),isExpanded,groupPosition,-1);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return createRowView(getChild(groupPosition, childPosition),false,groupPosition,childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 行Viewの作成処理
     *
     * @param rtData
     * @param isExpanded
     * @return 行View
     */
    protected View createRowView(Dcv000RowData rtData, final boolean isExpanded, int groupPosition, int childPosition) {
        // A cached view on the row data is returned as is, so its fields show the data from when
        // it was first built.
        View rtView = rtData.getView();

        final Const.EventType eventType = rtData.getEventType();

        if (null == rtView) {
            switch (eventType) {
                // イベントデータ
                case DETECT:
                    // true selects the trips style of FtenCustomDcv000RowEvent, which leaves the
                    // date empty and never shows the new-data marker.
                    rtView = new FtenCustomDcv000RowEvent(fragment.getActivity(), rtData,true);
                    break;
                default:
                    // Every non-DETECT type, NONE included, gets a header row, which is what makes
                    // the cast below valid.
                    rtView = new FtenCustomDcv000RowHeader(fragment.getActivity(), rtData);
            }
            // Storing the view on the row data ties the view to that object, so a replaced row
            // data object gets a new view.
            rtData.setView(rtView);
        }

        // Runs on every call, cached view or not, so the splitter tracks expand and collapse.
        if (eventType == Const.EventType.NONE) {
            ((FtenCustomDcv000RowHeader) rtView).setVisibilitySplitter(isExpanded);
        }

        return rtView;

    }

    public final List<Dcv000RowData> getElements() {
        return (elements);
    }

    public final AbstractFragment getFragment() {
        return (fragment);
    }
}
