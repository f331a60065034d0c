/*
 * Builds the all-videos expandable list from the rows given to createList and registers that list
 * with the parent Dcv000Fragment. initialize has to run first: on its first call it caches the
 * activity and parent and tells the parent it is ready, and later calls only redraw the list.
 * createList copies the rows and may filter their children: it drops DETECT children whose picture
 * name also appears among the AVD picture names, and it reduces each run of AVD entries with the
 * same picture name to one entry. It then attaches an adapter, sends child clicks to the parent
 * and hands the parent the result as the TRIPS list.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.view.KeyEvent;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const.EventType;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.drecviewer.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.drecviewer.display.utils.Const;
import jp.co.belnonex.ten.drecviewer.display.utils.DisplayUtils;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv000ExpandableListAdapter;

/**
 * All video list fragment
 * 
 */
public final class Dcv002Fragment extends AbstractFragment {

    private Dcv000Activity activity = null;

    private Dcv000Fragment parent = null;

    private List<Dcv000RowData> allVideoList = new ArrayList<Dcv000RowData>();

    @Override
    protected void initialize() {
        // A null activity marks the first call, so the parent is notified only once per fragment
        // instance.
        if (activity == null) {
            activity = (Dcv000Activity) getActivity();
            parent = (Dcv000Fragment) activity.getFragment();
            parent.noticeFinishedInit(this);
        } else {
            ExpandableListView lvDate = (ExpandableListView) getView().findViewById(
                    R.id.expandablelv_allvideolist);
            if (lvDate != null) {
                lvDate.invalidateViews();
            }
        }
    }

    public void createList(List<Dcv000RowData> elements) {
        // Null or empty input returns before clearing, so the previous list and adapter stay
        // shown.
        if (elements == null || elements.size() == 0) {
            return;
        }

        // Cleared so that a repeated call replaces the rows instead of appending to them.
        allVideoList.clear();
        setAllVideoList(elements);

        Dcv000ExpandableListAdapter adapter = new Dcv000ExpandableListAdapter(this, allVideoList);

        // AllVideo Fragment
        ExpandableListView lviewEvent = (ExpandableListView) getView().findViewById(
                R.id.expandablelv_allvideolist);
        lviewEvent.setAdapter(adapter);
        lviewEvent.setScrollingCacheEnabled(false);
        lviewEvent.setOnChildClickListener(parent);
        DisplayUtils.setIndicatorBoundsRight(activity, lviewEvent, 25.0F, 5.0F);

        // The parent gets the same list object that getList returns, not a copy.
        parent.insertTableMovieInfo(Const.ListType.TRIPS, allVideoList);
    }

    /**
     * Shared names build up across rows because listEventData is never cleared. Example: row A has
     * a DETECT child named a.jpg and an AVD entry named a.jpg, so the list becomes [a.jpg], A is
     * cloned and its DETECT a.jpg child is dropped. Row B comes next with no shared names, but the
     * list is still not empty, so B is cloned and filtered against a.jpg as well.
     */
    private void setAllVideoList(List<Dcv000RowData> parkEventData) {
        // Shared file names are collected over all movies
        List<String> listEventData = new ArrayList<String>();
        for (Dcv000RowData park : parkEventData) {
            listEventData.addAll(getEventAdvenDataFile(park.getElements()));
            // Rows are added unchanged only while no earlier row, and not this one, has
            // contributed a shared name.
            if (listEventData.size() == 0) {// no event file shared with AVD so far
                allVideoList.add(park);
            } else { // movie parent
                Dcv000RowData cloneData = park.clone();

                List<Dcv000RowData> listTmpEvent = new ArrayList<Dcv000RowData>();
                List<Dcv000RowData> listTmpAvd = new ArrayList<Dcv000RowData>();
                // Children that are neither DETECT nor AVD are kept as they are.
                for (Dcv000RowData event : cloneData.getElements()) {
                    if (event.getEventType() == EventType.DETECT) {
                        boolean isEqualsFlag = false;
                        for (String str : listEventData) {
                            if (str.equals(event.getArData().getPictureName())) {
                                isEqualsFlag = true;
                                break;
                            }
                        }
                        if (isEqualsFlag) {
                            continue;
                        } else {
                            listTmpEvent.add(event);
                        }
                    } else if (event.getEventType() == EventType.AVD) {
                        String tmpStr = null;
                        Dcv000RowData temp = null;
                        // Keep the last AVD item of each run with the same picture name
                        for (Dcv000RowData avd : event.getElements()) {
                            if (tmpStr == null) {
                                tmpStr = avd.getArData().getPictureName();
                            } else {
                                if (!tmpStr.equals(avd.getArData().getPictureName())) {
                                    tmpStr = avd.getArData().getPictureName();
                                    listTmpAvd.add(temp);
                                }
                            }
                            temp = avd;
                        }
                        // Adds the last item of the final run, which the loop itself never adds.
                        listTmpAvd.add(temp);
                        event.getElements().clear();
                        event.setElements(listTmpAvd);
                        listTmpEvent.add(event);
                    } else {
                        listTmpEvent.add(event);
                    }
                }

                // Add structure object that is reconstructed to view list.
                cloneData.getElements().clear();
                cloneData.setElements(listTmpEvent);
                allVideoList.add(cloneData);
            }
        }
    }

    /**
     * Returns every DETECT row's picture name that also appears among the picture names of the AVD
     * rows' children. The DETECT name comes from the row itself, the AVD names from the children.
     * A name is added once per matching AVD child, so it can appear more than once. If either side
     * has no names, the result is empty.
     */
    private List<String> getEventAdvenDataFile(List<Dcv000RowData> event) {
        List<String> listEventFile = new ArrayList<String>();
        List<String> listAdventFile = new ArrayList<String>();
        List<String> listEventAdventFile = new ArrayList<String>();
        for (Dcv000RowData table : event) {
            if (table.getEventType() == EventType.AVD) {
                for (Dcv000RowData avd : table.getElements()) {
                    listAdventFile.add(avd.getArData().getPictureName());
                }
            } else if (table.getEventType() == EventType.DETECT) {
                listEventFile.add(table.getArData().getPictureName());
            }
        }

        if (listEventFile.size() == 0 || listAdventFile.size() == 0) {
            return listEventAdventFile;
        }

        for (String strEvent : listEventFile) {
            for (String strAdvent : listAdventFile) {
                if (strEvent.equals(strAdvent)) {
                    listEventAdventFile.add(strEvent);
                }
            }
        }
        return listEventAdventFile;
    }

    /**
     * Returns the live list, which the next createList with non-empty input rebuilds.
     */
    public final List<Dcv000RowData> getList() {
        return allVideoList;
    }

    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv002;
    }

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        return false;
    }
}
