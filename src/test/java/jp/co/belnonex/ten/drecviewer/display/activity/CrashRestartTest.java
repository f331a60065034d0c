package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Process;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowProcess;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;

/** A crash on the main thread: the app's handler schedules MainActivity on the alarm clock and ends the process. */
public class CrashRestartTest extends HostedAppTest {

    @Test
    public void crashSchedulesMainActivityAndEndsTheProcess() {
        launchPastHowTo();
        awaitTop(Dcv000Activity.class);
        host.crash(new IllegalStateException("crash"));

        assertTrue("the process was ended", ShadowProcess.wasKilled(Process.myPid()));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        ShadowPendingIntent restart = shadowOf(alarm.operation);
        assertTrue(restart.isActivity());
        assertEquals(MainActivity.class.getName(), restart.getSavedIntent().getComponent().getClassName());
        // the manifest's targetSdkVersion (31 and up) requires the mutability to be stated
        assertNotEquals(0, restart.getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE));
    }
}
