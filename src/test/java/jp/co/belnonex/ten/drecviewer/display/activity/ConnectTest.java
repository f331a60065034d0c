package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.common.wifi.ConnectDRControl;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;
import standin.host.AppHost;

/** Connects with the stored password and lands on the recordings list, the recorder in maintenance mode. */
public class ConnectTest extends HostedAppTest {

    @Test
    public void connectsWithTheStoredPasswordAndOpensTheListInMaintenanceMode() {
        launchPastHowTo();
        awaitTop(Dcv000Activity.class);
        await("the list is loaded", () -> host.topDialog() == null);
        host.back();
        host.run(2000);
        assertFalse(host.isRunning());

        // the password stored on the phone (changed since) is the one the recorder now holds
        settings().updatePassword("n3w-secret");
        recorder.password = "n3w-secret";
        host = AppHost.launch();
        awaitTop(Dcv000Activity.class);
        await("maintenance mode", () -> ConnectDRControl.getConnectStatus() == ConnectDRControl.ConnectStatus.MAINTENANCE_MODE);
        assertTrue(recorder.isMaintenance());
        assertEquals(Globals.AppMode.PLAYBACK_REPORT_MODE, ((Globals) app).getMode());
        List<Integer> commands = recorder.getReceivedCommands();
        // this session: the login, the keep-alive that usual mode starts, then the maintenance request
        List<Integer> session = commands.subList(commands.lastIndexOf(0x04), commands.size());
        assertTrue(session.toString(), session.indexOf(0x05) > 0 && session.indexOf(0xF0) > session.indexOf(0x05));
        await("the list is loaded", () -> host.topDialog() == null);
    }
}
