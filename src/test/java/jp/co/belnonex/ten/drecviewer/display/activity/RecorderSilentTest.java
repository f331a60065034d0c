package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import standin.recorder.StandInRecorder;

/** A recorder that does not answer: 19 silent retries, then the connection-error dialog, whose OK tries again. */
public class RecorderSilentTest extends HostedAppTest {

    @Test
    public void retriesThenShowsTheConnectionErrorAndOkReconnects() throws Exception {
        // The port is kept so the replacement listens where the app is already trying to connect.
        int port = recorder.getPort();
        recorder.close();
        launchPastHowTo();
        await("the connection error", () -> host.shows(app.getString(R.string.str_ng_msg_connect_error)));
        // The counter is read from MainActivity, which is on top while the error shows.
        assertEquals(20, ((MainActivity) host.top()).getRetrycount());

        // Given the default password, the same one the app holds after its first launch.
        recorder = new StandInRecorder(port, app.getString(R.string.default_password));
        recorder.useUnit("allinone");
        host.tap(app.getString(R.string.str_ok));
        awaitTop(Dcv000Activity.class);
        await("maintenance mode", recorder::isMaintenance);
    }
}
