/*
 * Launches with no Wi-Fi Direct group owner and checks that the app sends nothing to the recorder.
 * The Wi-Fi dialog's Cancel must land on the list with tab index 2. The tab and the empty command
 * log are checked again after three more seconds.
 */
package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import org.junit.Test;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import standin.host.HostWifiP2pManager;

/** With no Wi-Fi Direct group the app asks to connect Wi-Fi; Cancel opens the recordings list on its diagnosis tab. */
public class NoWifiDirectTest extends HostedAppTest {

    @Test
    public void noGroupShowsTheWifiDialogAndCancelOpensTheDiagnosisTab() {
        HostWifiP2pManager.setGroupOwner(null);
        launchPastHowTo();
        await("the Wi-Fi dialog", () -> host.shows(app.getString(R.string.dcv001_rmk_002)));
        assertTrue(recorder.getReceivedCommands().isEmpty());

        host.tap(app.getString(R.string.str_cancel));
        awaitTop(Dcv000Activity.class);
        TabHost tabs = host.top().findViewById(R.id.tab_host);
        await("the diagnosis tab", () -> tabs.getCurrentTab() == 2);
        // Runs on for three seconds so a late tab switch or connection attempt would show in the
        // checks below.
        host.run(3000);
        assertEquals(2, tabs.getCurrentTab());
        assertTrue(recorder.getReceivedCommands().isEmpty());
    }
}
