/*
 * Launches the app through launchPastHowTo and waits for Dcv000Activity. It then checks the trip
 * groups and the new-event badge, the event tab under each filter radio, the thumbnails in the
 * event rows, and two direct downloads through ConnectDRControl. eventTimes lays the event list
 * out at a fixed size so its rows exist as child views, and rows then keeps the children of type
 * FtenCustomDcv000RowEvent. The checks share one list, so the filter taps run before the thumbnail
 * wait reads the same rows.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.drecviewer.display.view.custom.FtenCustomDcv000RowEvent;

/** The recordings list from the recorder's card over FTP: trips by date, events with their filter and new count, thumbnails. */
public class RecordingListTest extends HostedAppTest {

    @Test
    public void listsTripsByDateAndEventsWithFilterNewCountAndThumbnails() {
        launchPastHowTo();
        awaitTop(Dcv000Activity.class);
        ExpandableListView trips = host.top().findViewById(R.id.expandablelv_allvideolist);
        // The adapter is null until the list is filled, so it is tested before the count; three
        // groups are expected.
        await("the trips", () -> trips.getExpandableListAdapter() != null && trips.getExpandableListAdapter().getGroupCount() == 3);
        // newest first, one group a recording session
        assertTrue(host.describe(), host.describe().matches("(?s).*18:00:00\\s+2026/12/02\\s+10:15:00\\s+2026/12/01\\s+09:30:00\\s+2026/12/01.*"));
        TabHost tabs = host.top().findViewById(R.id.tab_host);
        // Tab 1 carries the count view; the wait is on its visibility before its text is read.
        TextView newCount = tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.txt_row_count);
        await("the new-event count", () -> newCount.getVisibility() == View.VISIBLE);
        assertEquals("3", newCount.getText().toString());

        // Waiting for topDialog() to be null keeps the following taps aimed at the activity.
        await("no dialog", () -> host.topDialog() == null);
        host.tap(app.getString(R.string.dcv000_lbl_event));
        ExpandableListView events = host.top().findViewById(R.id.expandablelst_event);
        // All three events are listed newest first; each filter radio leaves exactly its one
        // event, and radio_all brings back all three.
        assertEquals(List.of("18:00:04", "10:15:01", "09:30:04"), eventTimes(events));
        host.tap("radio_crash");
        assertEquals(List.of("09:30:04"), eventTimes(events));
        host.tap("radio_park");
        assertEquals(List.of("10:15:01"), eventTimes(events));
        host.tap("radio_user");
        assertEquals(List.of("18:00:04"), eventTimes(events));
        host.tap("radio_all");
        assertEquals(3, eventTimes(events).size());

        // a thumbnail per event row, from the first KB of its recording (active-mode transfer)
        await("the thumbnails", () -> rows(events).stream().allMatch(row ->
                row.findViewById(R.id.img_bg).getBackground() instanceof BitmapDrawable
                        && ((BitmapDrawable) row.findViewById(R.id.img_bg).getBackground()).getBitmap().getWidth() == 288));
        // PORT is counted over every FTP command so far, so the three event thumbnails must
        // account for every active-mode transfer in the run up to here.
        assertEquals(3, ftp.getReceivedCommands().stream().filter(c -> c.startsWith("PORT")).count());

        // a file the recorder does not have is a failed download, not an empty one
        Boolean[] got = new Boolean[2];
        // Each callback writes its own slot, so null means not yet answered and the two calls may
        // finish in either order.
        ConnectDRControl.getInstance().getFile("TEST", "MOVE/VREC_MOV_MNG.DAT", new File(app.getCacheDir(), "a.dat").getPath(), 10,
                (result, remote, local) -> got[0] = result);
        ConnectDRControl.getInstance().getFile("TEST", "MOVE/NO_SUCH.DAT", new File(app.getCacheDir(), "b.dat").getPath(), 10,
                (result, remote, local) -> got[1] = result);
        // The file the card has answers true, and the missing one answers false rather than true
        // with an empty file.
        await("both answers", () -> got[0] != null && got[1] != null);
        assertTrue(got[0]);
        assertFalse(got[1]);
    }

    /**
     * Keeps only the current child views of type FtenCustomDcv000RowEvent and skips any other view
     * type; rows outside the laid-out area are not children and are not returned.
     */
    private static List<FtenCustomDcv000RowEvent> rows(ExpandableListView list) {
        List<FtenCustomDcv000RowEvent> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FtenCustomDcv000RowEvent) {
                rows.add((FtenCustomDcv000RowEvent) list.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> eventTimes(ExpandableListView list) {
        // An exact 320 by 2000 pixel measure and layout makes the list turn its adapter rows into
        // child views before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        List<String> times = new ArrayList<>();
        // Times come in child order, top to bottom.
        for (FtenCustomDcv000RowEvent row : rows(list)) {
            times.add(((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        }
        return times;
    }
}
