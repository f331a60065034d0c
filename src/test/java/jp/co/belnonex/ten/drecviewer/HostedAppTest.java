package jp.co.belnonex.ten.drecviewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.common.sqlite.dao.AppSettingDao;
import standin.host.AppHost;
import standin.host.HostActivity;
import standin.host.HostInstrumentation;
import standin.host.HostMedia;
import standin.host.HostTabHost;
import standin.host.HostVideoView;
import standin.host.HostWifiP2pManager;
import standin.recorder.StandInFtp;
import standin.recorder.StandInRecorder;

/** Runs the app from its start in the host, with the stand-in recorder on 127.0.0.1. One scenario a class (a JVM each). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWifiP2pManager.class, HostActivity.class, HostMedia.class, HostTabHost.class, HostTabHost.Spec.class, HostInstrumentation.class, HostVideoView.class})
public abstract class HostedAppTest {
    protected Application app;
    protected StandInRecorder recorder;
    protected StandInFtp ftp;
    protected AppHost host;

    @Before
    public void startRecorder() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostWifiP2pManager.setGroupOwner("127.0.0.1");
        recorder = new StandInRecorder(app.getResources().getInteger(R.integer.local_portno), app.getString(R.string.default_password));
        recorder.useUnit("allinone");
        ftp = recorder.serveFtp(21, app.getString(R.string.ftp_user_id), app.getString(R.string.ftp_password));
    }

    @After
    public void stopRecorder() throws Exception {
        recorder.close();
    }

    /** Launches the app with the permissions a user granted before, and passes the how-to screen on a first run. */
    protected void launchPastHowTo() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = AppHost.launch();
        host.run(1000);
        if (host.shows("btn_next")) {
            while (!host.shows("btn_got_it")) {
                host.tap("btn_next");
            }
            host.tap("btn_got_it");
        }
    }

    /** Launches the app and waits for the recordings list from the recorder's card. */
    protected void openList() {
        launchPastHowTo();
        awaitTop(jp.co.belnonex.ten.drecviewer.display.activity.Dcv000Activity.class);
        await("the list is loaded", () -> host.shows("09:30:00") && host.topDialog() == null);
    }

    /** Opens the event shown at the given time on the Events tab of the recordings list. */
    protected void openEvent(String time) {
        host.tap(app.getString(R.string.dcv000_lbl_event));
        host.tap(time);
        awaitTop(jp.co.belnonex.ten.drecviewer.display.activity.Dcv005Activity.class);
    }

    /** Opens Settings from the drawer and waits for the recorder's settings to be shown. */
    protected void openSettings() {
        host.menu("home");
        await("the drawer", () -> host.shows(app.getString(R.string.action_settings)));
        host.tap(app.getString(R.string.action_settings));
        awaitTop(jp.co.belnonex.ten.drecviewer.display.activity.Dcv008Activity.class);
        await("the settings are shown", () -> host.topDialog() == null && host.shows("seek_master"));
    }

    /** Items in the gallery: name, file, pending flag. */
    protected List<String[]> gallery() {
        List<String[]> items = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                items.add(new String[] {cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.IS_PENDING))});
            }
        }
        return items;
    }

    protected void awaitTop(Class<? extends Activity> activityClass) {
        assertTrue("expected " + activityClass.getSimpleName() + ", on\n" + host.describe(), host.runUntilTop(30000, activityClass));
    }

    protected void await(String what, java.util.function.BooleanSupplier condition) {
        assertTrue(what + ", on\n" + host.describe(), host.runUntil(30000, condition));
    }

    protected AppSettingDao settings() {
        return new AppSettingDao(app);
    }
}
