package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv015Activity;
import jp.co.belnonex.ten.drecviewer.display.utils.DriveInfoUtils;
import jp.co.belnonex.ten.drecviewer.display.view.calendar.MonthlyCalendarView;
import jp.co.belnonex.ten.drecviewer.display.view.custom.FtenCustomRadarChartView;
import standin.host.HostWifiP2pManager;
import standin.recorder.DinfMaker;
import standin.recorder.StandInRecorder;

/** With the recorder away, the stored reports show on the calendar; a day opens its diagnosis, steps to other days, and is saved to the gallery and shared. */
public class DailyDiagnosisTest extends HostedAppTest {
    /**
     * Taken once in UTC, so the files passed to DinfMaker and the expected days share the same
     * today.
     */
    private final LocalDate today = LocalDate.now(ZoneOffset.UTC);

    @Test
    public void storedReportsOpenADayThatStepsAndIsSavedAndShared() throws Exception {
        // the reports of an earlier connection: the recorder's DINF files, analysed by the app
        File drinf = new File(app.getCacheDir(), "drinf");
        // The result of mkdirs is not checked; the folder only has to exist before the writes.
        drinf.mkdirs();
        for (String name : new String[] {"DINF01.DAT", "DINF02.DAT"}) {
            // Each card file's bytes pass through DinfMaker.asOf with today before being written,
            // and every day checked below is counted back from that same today.
            byte[] served = DinfMaker.asOf(Files.readAllBytes(new File(StandInRecorder.CARD, "DRINF/" + name).toPath()), today);
            Files.write(new File(drinf, name).toPath(), served);
        }
        // Analysed before launch, from the drinf folder into the files directory given with a
        // trailing slash, with null as the last argument.
        DriveInfoUtils.analysisDriveInfo(app.getResources(), drinf.getPath(), app.getFilesDir().getPath() + "/", null);

        HostWifiP2pManager.setGroupOwner(null);
        launchPastHowTo();
        await("the Wi-Fi dialog", () -> host.shows(app.getString(R.string.dcv001_rmk_002)));
        host.tap(app.getString(R.string.str_cancel));
        awaitTop(Dcv000Activity.class);
        TabHost tabs = host.top().findViewById(R.id.tab_host);
        await("the diagnosis tab", () -> tabs.getCurrentTab() == 2);
        LocalDate day = today.minusDays(1);
        // On the first of a month yesterday belongs to the month before, so the calendar is
        // stepped back once before the day is looked up.
        if (!YearMonth.from(day).equals(YearMonth.from(today))) {
            host.tap("btn_prev_month");
        }
        // The flipper is the first child of the calendar layout; its current view is the month on
        // screen.
        ViewFlipper flipper = (ViewFlipper) ((ViewGroup) host.top().findViewById(R.id.linearlayout_calendar)).getChildAt(0);
        // A mark on the day's DateInfo shows the stored report was placed on the calendar.
        await("the stored report on the calendar", () -> ((MonthlyCalendarView) flipper.getCurrentView()).getDateInfo(day.getDayOfMonth()).getMark() != null);
        assertTrue(ftp.getReceivedCommands().isEmpty());
        host.tapDay(day.getDayOfMonth());
        awaitTop(Dcv015Activity.class);
        assertDay(day, 94, 'a', R.drawable.icon_face_good, 80, 90, 100, 100, 100);

        // Prev skips days without a report: from 1 day back to 2, then 4, then 30; next then
        // returns from 30 to 4.
        host.tap("btn_prev_report");
        assertDay(today.minusDays(2), 98, 's', R.drawable.icon_face_very_good, 100, 100, 100, 100, 90);
        host.tap("btn_prev_report");
        assertDay(today.minusDays(4), 68, 'c', R.drawable.icon_face_bad, 40, 60, 100, 80, 60);
        host.tap("btn_prev_report");
        assertDay(today.minusDays(30), 81, 'b', R.drawable.icon_face_nomal, 60, 70, 95, 100, 80);
        host.tap("btn_next_report");
        assertDay(today.minusDays(4), 68, 'c', R.drawable.icon_face_bad, 40, 60, 100, 80, 60);

        host.menu(app.getString(R.string.action_save));
        // The completion message has Pictures filled into its placeholder.
        await("saved", () -> host.shows(MessageFormat.format(app.getString(R.string.str_save_compleate), "Pictures")));
        host.tap(app.getString(R.string.str_ok));
        // Each entry of gallery() is read here as a display name followed by a file path.
        List<String[]> saved = gallery();
        assertEquals(1, saved.size());
        // The saved name must start with DrivingReport_, the report's date in yyyyMMdd form and an
        // underscore; what follows is not checked.
        assertTrue(saved.get(0)[0], saved.get(0)[0].startsWith("DrivingReport_" + today.minusDays(4).format(DateTimeFormatter.BASIC_ISO_DATE) + "_"));
        // A non-empty file shows the image was actually written, not just registered.
        assertTrue(new File(saved.get(0)[1]).length() > 0);

        host.menu(app.getString(R.string.dcv015_menu_share));
        await("the share targets", () -> host.shows("Gmail"));
        host.tap("Gmail");
        host.run(500);
        // The share is checked through the host's description, which must name ACTION_SEND with
        // image/jpeg going to the Gmail package.
        assertTrue(host.describe(), host.describe().contains(Intent.ACTION_SEND + " image/jpeg to com.google.android.gm/"));
    }

    /** The diagnosis shown: date, face, total, a comment of the total's rank, and the chart of accel, brake, stable, distance, handle. */
    private void assertDay(LocalDate day, int total, char rank, int face, int... chart) throws Exception {
        // The date is compared in US English, whatever the default locale.
        assertEquals(day.format(DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US)), text(R.id.txt_date));
        assertEquals(total + " points", text(R.id.txt_score));
        ImageView mark = host.top().findViewById(R.id.img_mark);
        // The face is compared pixel by pixel with the decoded resource, since the view holds its
        // own bitmap instance.
        assertTrue(((BitmapDrawable) mark.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), face)));
        boolean ranked = false;
        // Each rank has comments numbered 01 to 10, found by name; rank 'a' with i = 3 gives
        // total_score_comment_a_03. The comment passes if it begins with any of the ten.
        for (int i = 1; i <= 10; i++) {
            int id = app.getResources().getIdentifier(String.format("total_score_comment_%c_%02d", rank, i), "string", app.getPackageName());
            ranked |= text(R.id.txt_comment).startsWith(app.getString(id));
        }
        assertTrue(text(R.id.txt_comment), ranked);
        // The chart's items field is private, so it is read by reflection, and each item's score
        // is cast to int.
        Field items = FtenCustomRadarChartView.class.getDeclaredField("items");
        items.setAccessible(true);
        List<?> shown = (List<?>) items.get(host.top().findViewById(R.id.img_chart));
        List<Integer> scores = new ArrayList<>();
        for (Object item : shown) {
            scores.add((int) ((FtenCustomRadarChartView.ChartItemInfo) item).getScore());
        }
        // Exactly five scores in this order are expected; an extra item or a changed order fails.
        assertEquals(List.of(chart[0], chart[1], chart[2], chart[3], chart[4]), scores);
    }

    private String text(int id) {
        // Reads a text view of the current top activity, so it follows the activity after each
        // prev or next tap.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }
}
