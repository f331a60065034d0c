/*
 * Shows the event detection history, filtered by a radio group into crash, parked, user or all
 * events. createList clears the four lists and walks the rows recursively, putting a clone of each
 * row without children into the all list and into one category list chosen by its trigger type. It
 * then shows the list for the checked button and registers that list with the parent. When the
 * user checks another button, the already built lists are registered and shown again without being
 * rebuilt. initialize must run before createList, because it sets the radio group, list view and
 * parent those steps use.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.display.AbstractFragment;
import jp.co.belnonex.ten.drecviewer.common.wifi.constants.Const;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.drecviewer.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.drecviewer.display.utils.Const.ListType;
import jp.co.belnonex.ten.drecviewer.display.view.custom.Dcv003ExpandableListAdapter;

/**
 * Event detection history fragment
 * 
 */
public final class Dcv003Fragment extends AbstractFragment {

    /**
     * Each row in a category list is the same clone object that is also in this list.
     */
    private List<Dcv000RowData> allEventList = new ArrayList<Dcv000RowData>();

    private List<Dcv000RowData> crashEventList = new ArrayList<Dcv000RowData>();

    private List<Dcv000RowData> parkedEventList = new ArrayList<Dcv000RowData>();

    private List<Dcv000RowData> userEventList = new ArrayList<Dcv000RowData>();

    /**
     * Looked up on the activity, not on this fragment's view.
     */
    private RadioGroup type = null;

    private Dcv000Activity activity = null;

    private Dcv000Fragment parent = null;

    private ExpandableListView lvEvent = null;

    @Override
    protected void initialize() {
        // The first call caches references, registers the radio listener and notifies the parent.
        // Later calls only redraw the list.
        if (activity == null) {
            activity = (Dcv000Activity) getActivity();
            parent = (Dcv000Fragment) activity.getFragment();

            type = (RadioGroup) activity.findViewById(R.id.radio_group_type);
            type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Registers the newly selected list with the parent before showing it, so the
                    // two stay in step.
                    setRowId();
                    dispEventList();
                }
            });

            lvEvent = (ExpandableListView) getView().findViewById(R.id.expandablelst_event);
            parent.noticeFinishedInit(this);
        } else {
            ExpandableListView lvDate = (ExpandableListView) getView().findViewById(
                    R.id.expandablelst_event);
            if (lvDate != null) {
                lvDate.invalidateViews();
            }
        }
    }

    /**
     * Method for set event list
     * 
     * @param elements
     */
    private void setEventList(List<Dcv000RowData> elements) {
        // Only rows without children are collected, and a row with children is replaced by its
        // descendants. Example: a group with a DETECT_SW child and a DETECT_G child puts the first
        // child in the all and user lists, the second in the all and crash lists, and leaves the
        // group itself out.
        for (Dcv000RowData detect : elements) {
            /** No child event */
            if (!detect.isExistChild()) {
                Const.TriggerTypes type = Const.TriggerTypes.search((short) detect.getTriggerType());

                Dcv000RowData cloneData = detect.clone();
                switch (type) {
                    case DETECT_SW:
                        allEventList.add(cloneData);
                        userEventList.add(cloneData);
                        break;
                        /** DETECT_G set */
                    case DETECT_G:
                        allEventList.add(cloneData);
                        crashEventList.add(cloneData);
                        break;
                        /** PARKING_REC set */
                    case PARKING_REC:
                        allEventList.add(cloneData);
                        parkedEventList.add(cloneData);
                        break;
                    // Rows with any other trigger type go into no list, not even the all list.
                    default:
                        break;
                }
            } else {
                setEventList(detect.getElements());
            }
        }
    }

    private void dispEventList() {
        List<Dcv000RowData> eventList = getEventList();
        // An empty list hides the view but leaves the old adapter attached. The next non-empty
        // display makes it visible again.
        if (eventList == null || eventList.size() == 0) {
            lvEvent.setVisibility(View.INVISIBLE);
            return;
        }
        Dcv003ExpandableListAdapter adapter = new Dcv003ExpandableListAdapter(this, eventList);
        lvEvent.setAdapter(adapter);
        lvEvent.setScrollingCacheEnabled(false);
        lvEvent.setOnGroupClickListener(parent);
        lvEvent.setVisibility(View.VISIBLE);
        // Expands every group so that the children show without a tap.
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            lvEvent.expandGroup(i);
        }
    }

    public void createList(List<Dcv000RowData> elements) {
        allEventList.clear();
        crashEventList.clear();
        parkedEventList.clear();
        userEventList.clear();

        // The list is displayed in both cases, and setRowId runs afterwards even for empty input,
        // so the parent also receives empty lists.
        if (elements == null || elements.size() == 0) {
            dispEventList();
        } else {
            setEventList(elements);
            dispEventList();
        }

        setRowId();
    }

    private List<Dcv000RowData> getEventList() {
        // No checked button, or an unknown id, falls back to the all list.
        switch (type.getCheckedRadioButtonId()) {
            case R.id.radio_crash:
                return crashEventList;
            case R.id.radio_park:
                return parkedEventList;
            case R.id.radio_user:
                return userEventList;
            default:
                return allEventList;
        }
    }

    /**
     * Returns the live list for the currently checked button.
     */
    public final List<Dcv000RowData> getList() {
        return getEventList();
    }

    private void setRowId() {
        switch (type.getCheckedRadioButtonId()) {
            case R.id.radio_crash:
                parent.insertTableMovieInfo(ListType.EVENT_INCIDENT, crashEventList);
                break;
            case R.id.radio_park:
                parent.insertTableMovieInfo(ListType.EVENT_PARKED, parkedEventList);
                break;
            case R.id.radio_user:
                parent.insertTableMovieInfo(ListType.EVENT_FLAGGED, userEventList);
                break;
            default:
                parent.insertTableMovieInfo(ListType.EVENT_ALL, allEventList);
                break;
        }
    }

    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv003;
    }

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        return false;
    }
}
