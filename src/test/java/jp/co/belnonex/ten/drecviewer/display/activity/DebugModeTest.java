package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import standin.host.AppHost;
import standin.host.HostAppData;
import standin.recorder.StandInRecorder;

/** Debug mode: the list comes from the debug input folder with no recorder, the list screen opens once, and a suspended app writes copies of its cache. */
public class DebugModeTest extends HostedAppTest {

    @Test
    public void debugModeReadsTheInputFolderAndCopiesTheCacheOnSuspend() throws Exception {
        // The returned folder is the debug input; the expected copy lives under its parent, not
        // inside it.
        File input = HostAppData.debugMode(app, StandInRecorder.CARD);
        // Incremented from the callback below; anything but 1 means the list screen was created
        // again.
        AtomicInteger lists = new AtomicInteger();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle saved) {
                if (activity instanceof Dcv000Activity) {
                    lists.incrementAndGet();
                }
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });

        openList();
        host.run(1000);
        // Empty command logs show the list came from the input folder and not from the recorder or
        // FTP.
        assertTrue(recorder.getReceivedCommands().isEmpty());
        assertTrue(ftp.getReceivedCommands().isEmpty());
        assertEquals("list screens opened", 1, lists.get());

        // the user leaves for the browser; after the app's life interval it is suspended
        File copy = new File(input.getParentFile(), "output/cache/VREC_MOV_MNG.DAT");
        // Checked first so the final comparison proves the copy was written after the app left the
        // foreground.
        assertFalse(copy.exists());
        AppHost.installBrowser();
        host.menu("menu_drawer");
        await("the drawer is open", () -> host.shows(app.getString(R.string.action_privacy_policy)));
        host.tap(app.getString(R.string.action_privacy_policy));
        // Advances the main looper's clock by the configured interval so work delayed by that
        // interval runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.getResources().getInteger(R.integer.app_life_interval)));
        assertArrayEquals(Files.readAllBytes(new File(input, "MOVE/VREC_MOV_MNG.DAT").toPath()), Files.readAllBytes(copy.toPath()));
    }
}
