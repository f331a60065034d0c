/*
 * Opens the diagnosis tab of a connected list and waits until the app has listed DRINF over FTP,
 * fetched DINF02.DAT and hidden the transfer text. assertMonth checks the year and month labels
 * and then every day of the shown month against DRIVES, keyed by days before today in UTC. Swipes
 * on the calendar flipper and the prev, next and now buttons move the shown month, each move
 * checked with assertMonth.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.beans.extravalue.Dcv014ExtraValue;
import jp.co.belnonex.ten.drecviewer.display.view.calendar.DateInfo;
import jp.co.belnonex.ten.drecviewer.display.view.calendar.MonthlyCalendarView;

/** After the recordings list loads, the diagnosis calendar shows each day's score and face from the recorder's DINF files; flicks and the month buttons move between months. */
public class DrivingReportTest extends HostedAppTest {
    /** The card's drives, by days before today: total score and face. */
    static final Map<Integer, int[]> DRIVES = Map.of(1, new int[] {94, R.drawable.icon_face_good},
            2, new int[] {98, R.drawable.icon_face_very_good}, 4, new int[] {68, R.drawable.icon_face_bad},
            30, new int[] {81, R.drawable.icon_face_nomal}, 33, new int[] {97, R.drawable.icon_face_very_good});

    @Test
    public void calendarShowsTheScoresAndMovesBetweenMonths() {
        openList();
        host.tap(app.getString(R.string.dcv000_lbl_diagnosis));
        // The RETR of DINF02.DAT together with the transfer text being gone marks the end of
        // download and analysis.
        await("the drive information analysed", () -> ftp.getReceivedCommands().contains("RETR DRINF/DINF02.DAT") && !host.shows("txt_dinf_transfer"));
        assertTrue(ftp.getReceivedCommands().contains("NLST DRINF"));
        // UTC matches the day counting in assertMonth.
        YearMonth month = YearMonth.now(ZoneOffset.UTC);
        assertMonth(month);

        ViewFlipper flipper = (ViewFlipper) ((ViewGroup) host.top().findViewById(R.id.linearlayout_calendar)).getChildAt(0);
        // Mostly horizontal: x moves 200 while y moves only 10, so the drag reads as a sideways
        // flick.
        host.swipe(flipper, 50, 200, 250, 210); // finger to the right: the month before
        assertMonth(month.minusMonths(1));
        host.swipe(flipper, 250, 200, 50, 190); // to the left: the month after
        assertMonth(month);
        host.tap("btn_prev_month");
        assertMonth(month.minusMonths(1));
        host.tap("btn_prev_month");
        assertMonth(month.minusMonths(2));
        host.tap("btn_next_month");
        assertMonth(month.minusMonths(1));
        // Mostly vertical, y falling 200 while x moves 10, so it jumps twelve months: from the
        // month before it lands on month plus 11.
        host.swipe(flipper, 150, 250, 160, 50); // finger up: the year after
        assertMonth(month.plusMonths(11));
        // Now returns to the current month from any distance.
        host.tap("btn_now_month");
        assertMonth(month);
    }

    /** The shown month's labels, and for every day its report's score and face, or none. */
    private void assertMonth(YearMonth month) {
        assertEquals(String.valueOf(month.getYear()), ((TextView) host.top().findViewById(R.id.lbl_year)).getText().toString());
        // The month name uses the default locale's MMMM form.
        assertEquals(month.format(DateTimeFormatter.ofPattern("MMMM")), ((TextView) host.top().findViewById(R.id.lbl_month)).getText().toString());
        // Looked up again on each call, because each move changes the flipper's current view.
        ViewFlipper flipper = (ViewFlipper) ((ViewGroup) host.top().findViewById(R.id.linearlayout_calendar)).getChildAt(0);
        MonthlyCalendarView view = (MonthlyCalendarView) flipper.getCurrentView();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            DateInfo info = view.getDateInfo(day);
            // Days from this date to today key DRIVES; a date 4 days back gives 4, so 68 and the
            // bad face. Future dates give negative counts, which are never keys, so they must be
            // empty.
            int[] drive = DRIVES.get((int) ChronoUnit.DAYS.between(month.atDay(day), today));
            if (drive == null) {
                // A day without a drive must carry no object at all.
                assertNull(month.atDay(day).toString(), info.getObject());
                continue;
            }
            // A day with a drive holds a Dcv014ExtraValue whose total score must match.
            assertEquals(month.atDay(day).toString(), drive[0], ((Dcv014ExtraValue) info.getObject()).getTotalScore());
            // The mark is compared pixel by pixel with the face resource.
            assertTrue(month.atDay(day).toString(), info.getMark().sameAs(BitmapFactory.decodeResource(app.getResources(), drive[1])));
        }
    }
}
