package jp.co.belnonex.ten.drecviewer.display.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.beans.Globals;

/** A refused password asks for it again; one over 19 characters is asked for again; the right one connects and is stored. */
public class WrongPasswordTest extends HostedAppTest {

    @Test
    public void wrongPasswordAsksForItAndTheRightOneConnectsAndIsStored() {
        recorder.password = "recorder-pw1";
        launchPastHowTo();
        await("the password dialog", () -> host.shows("edittxt_dcv000_dialog_password"));

        // Twenty characters, one over the limit of 19, so this entry must not be accepted.
        host.type("edittxt_dcv000_dialog_password", "12345678901234567890");
        host.tap(app.getString(R.string.str_ok));
        await("the password dialog again", () -> host.shows("edittxt_dcv000_dialog_password"));
        // The settings row still holds the default, so a refused entry is never stored.
        assertEquals(app.getString(R.string.default_password), settings().select().getPassword());

        host.type("edittxt_dcv000_dialog_password", "recorder-pw1");
        host.tap(app.getString(R.string.str_ok));
        awaitTop(Dcv000Activity.class);
        await("maintenance mode", recorder::isMaintenance);
        assertEquals("recorder-pw1", settings().select().getPassword());
        // The application object, cast to Globals, must hold the new password too, not only the
        // database.
        assertEquals("recorder-pw1", ((Globals) app).getPassword());
    }
}
