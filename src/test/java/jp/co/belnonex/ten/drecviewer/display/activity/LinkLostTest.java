/*
 * Breaks the link under an open recordings list in two ways and checks the app's recovery from
 * each. A dropped socket must end, after OK, in exactly one more command 0x04 and maintenance mode
 * on the same list activity. A missing group owner must end, after Cancel, with the list's tab
 * host on index 2.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.TabHost;

import org.junit.Test;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import standin.host.HostWifiP2pManager;

/** The link lost on the list: the recorder drops the socket (alert, OK reconnects), then the Wi-Fi Direct group goes (alert, Cancel opens the Diagnosis tab). */
public class LinkLostTest extends HostedAppTest {

    @Test
    public void lostLinkAlertsThenReconnectsOrGoesToDiagnosis() {
        openList();
        Activity list = host.top();
        // Counted before the drop, so exactly one further 0x04 is expected after reconnecting.
        int logins = count(0x04);

        recorder.dropConnection();
        await("the connection alert", () -> host.shows(app.getString(R.string.str_ng_msg_connect_error)));
        host.tap(app.getString(R.string.str_ok));
        await("connected again, in maintenance mode", () -> recorder.isMaintenance() && host.topDialog() == null);
        assertEquals(logins + 1, count(0x04));
        // The same instance shows the list was kept rather than relaunched.
        assertSame(list, host.top());

        HostWifiP2pManager.setGroupOwner(null);
        await("the Wi-Fi alert", () -> host.shows(app.getString(R.string.dcv001_rmk_002)));
        host.tap(app.getString(R.string.str_cancel));
        // The list reference from before is reused, since the tab must change on that same
        // activity.
        await("the Diagnosis tab", () -> ((TabHost) list.findViewById(R.id.tab_host)).getCurrentTab() == 2 && host.topDialog() == null);
        assertSame(list, host.top());
    }

    private int count(int command) {
        return (int) recorder.getReceivedCommands().stream().filter(c -> c == command).count();
    }
}
