package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import standin.host.AppHost;

/** The drawer of the list and playback screens: how-to back to the caller, privacy policy (no browser: a notice; a browser: the page); Back on the list ends the app and tells the recorder. */
public class DrawerTest extends HostedAppTest {

    @Test
    public void drawerItemsAndExit() {
        openList();
        Activity list = host.top();
        openDrawer();
        host.tap(app.getString(R.string.action_instructions));
        awaitTop(Dcv012Activity.class);
        while (!host.shows("btn_got_it")) {
            host.tap("btn_next");
        }
        host.tap("btn_got_it");
        awaitTop(Dcv000Activity.class);
        assertSame(list, host.top());

        // no browser on the phone: the app says so
        openDrawer();
        host.tap(app.getString(R.string.action_privacy_policy));
        host.run(500);
        assertTrue(host.describe(), host.shows(app.getString(R.string.dcv022_rmk_001)));
        host.tap(app.getString(R.string.dcv022_rmk_002));
        assertFalse(host.describe(), host.shows(app.getString(R.string.dcv022_rmk_001)));

        // from the playback screen, with a browser: the page opens; Back returns
        openEvent("09:30:04");
        Activity playback = host.top();
        AppHost.installBrowser();
        openDrawer();
        host.tap(app.getString(R.string.action_privacy_policy));
        assertTrue(host.describe(), host.describe().contains(app.getString(R.string.str_web_privacy_policy)));
        host.back();
        assertSame(playback, host.top());
        host.menu("home");
        awaitTop(Dcv000Activity.class);

        // Back closes an open drawer first, then ends the app, and the recorder is told
        openDrawer();
        host.back();
        await("the drawer is closed", () -> !host.shows(app.getString(R.string.action_privacy_policy)));
        host.run(500);
        assertSame(list, host.top());
        assertTrue(recorder.isMaintenance());
        host.back();
        host.run(1000);
        assertFalse(host.describe(), host.isRunning());
        // from maintenance mode the app disconnects by ending it (the recorder then restarts)
        await("maintenance ended", () -> recorder.getReceivedCommands().contains(0xF1) && !recorder.isMaintenance());
    }

    private void openDrawer() {
        host.menu("menu_drawer");
        await("the drawer is open", () -> host.shows(app.getString(R.string.action_privacy_policy)));
    }
}
