package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import standin.host.AppHost;
import standin.host.HostAppData;

/** Licence not yet agreed: shown before the how-to and the connection; Back or Cancel ask to quit, OK quits; Agree, once read to the end, is stored and the app goes on. */
public class LicenseTest extends HostedAppTest {

    @Test
    public void licenseComesFirstQuitsOnOkAndGoesOnWhenAgreed() {
        HostAppData.licenceNotAgreed(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String quit = app.getString(R.string.dcv013_confirm_agree);

        host = AppHost.launch();
        awaitTop(Dcv013Activity.class);
        assertFalse(host.top().findViewById(R.id.btn_agree).isEnabled());
        // Back asks to quit and the licence stays; Cancel in the question keeps it too
        host.back();
        assertTrue(host.describe(), host.top() instanceof Dcv013Activity && host.shows(quit));
        host.tap(app.getString(R.string.str_cancel));
        assertTrue(host.describe(), host.top() instanceof Dcv013Activity && !host.shows(quit));
        // "Do not agree", then OK: the app ends without having called the recorder
        host.tap("btn_cancel");
        host.tap(app.getString(R.string.str_ok));
        host.run(500);
        assertFalse(host.describe(), host.isRunning());
        assertFalse(settings().select().getUndispLicense());
        assertTrue(recorder.getReceivedCommands().isEmpty());

        host = AppHost.launch();
        awaitTop(Dcv013Activity.class);
        host.scrollToEnd("scroll_view");
        host.tap("btn_agree");
        awaitTop(Dcv012Activity.class);
        assertTrue(settings().select().getUndispLicense());
        assertTrue(recorder.getReceivedCommands().isEmpty());
        while (!host.shows("btn_got_it")) {
            host.tap("btn_next");
        }
        host.tap("btn_got_it");
        awaitTop(Dcv000Activity.class);
    }
}
