package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;

/** A recorder that refuses maintenance mode (no SD card): the user is told, and the link is dropped. */
public class MaintenanceRefusedTest extends HostedAppTest {

    @Test
    public void refusedMaintenanceShowsTheConnectionErrorAndDisconnects() {
        recorder.maintenanceReply = 0xF3;
        launchPastHowTo();
        awaitTop(Dcv000Activity.class);
        await("the connection error", () -> host.shows(app.getString(R.string.str_ng_msg_connect_error)));
        assertFalse(recorder.isMaintenance());
        assertTrue("disconnect sent", recorder.getReceivedCommands().contains(0x02));
    }
}
