package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import standin.host.AppHost;

/**
 * A separate unit (product class 2) with family notice on: the app fetches SETINF.DAT (0x91, then 0x92 blocks) and
 * routes by its file info: an all-in-one unit to the recordings list, a separate unit to the mode list, whose rows
 * open the family-notice screen and the recordings list.
 */
public class FamilyNoticeRoutingTest extends HostedAppTest {

    @Test
    public void settingFileRoutesToTheListOrTheModeListWhoseRowsOpenBothModes() throws Exception {
        recorder.productClass = 2;
        launchPastHowTo();
        awaitTop(Dcv000Activity.class); // family notice off: straight to the list
        await("the list is loaded", () -> host.topDialog() == null);
        assertFalse(recorder.getReceivedCommands().contains(0x91));
        exitAndTurnFamilyNoticeOn();

        // all-in-one unit: the setting file is fetched, then the list in maintenance mode
        relaunch();
        awaitTop(Dcv000Activity.class);
        await("maintenance mode", recorder::isMaintenance);
        assertTrue(recorder.getReceivedCommands().contains(0x91));
        assertTrue(Files.exists(new File(app.getCacheDir(), "SETINF.DAT").toPath()));
        await("the list is loaded", () -> host.topDialog() == null);
        host.back();
        host.run(2000);

        // separate unit: the mode list, in usual mode; its family-notice row opens the family-notice screen
        recorder.useUnit("separate");
        relaunch();
        awaitTop(Dcv017Activity.class);
        assertFalse(recorder.isMaintenance());
        host.run(1500);
        host.tap(app.getString(R.string.dcv017_menu_family_notice_mode));
        awaitTop(Dcv018Activity.class);
        assertEquals(Globals.AppMode.FAMILY_NOTICE_MODE, ((Globals) app).getMode());
        await("ready to send notices", () -> host.shows(app.getString(R.string.dcv018_lbl_family_notice_mode_rmk)));
        host.tap("btn_end");
        host.run(2000);
        assertFalse(host.isRunning());

        // again the mode list; its playback row opens the list in maintenance mode
        relaunch();
        awaitTop(Dcv017Activity.class);
        host.run(1500);
        host.tap(app.getString(R.string.dcv017_menu_playback_mode));
        awaitTop(Dcv000Activity.class);
        await("maintenance mode", recorder::isMaintenance);
        List<Integer> commands = recorder.getReceivedCommands();
        assertTrue("maintenance asked for after the setting file", commands.lastIndexOf(0xF0) > commands.lastIndexOf(0x91));
    }

    private void exitAndTurnFamilyNoticeOn() {
        host.back();
        host.run(2000);
        assertFalse(host.isRunning());
        settings().updateGoogleAccountCredentialName("sender@example.com");
        settings().updateFamilyNotice(true, "family@example.com", "The car has had an incident.");
        shadowOf(AccountManager.get(app)).addAccount(new Account("sender@example.com", "com.google"));
    }

    private void relaunch() {
        host = AppHost.launch();
    }
}
