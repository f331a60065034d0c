/*
 * Walks through the recordings list and the settings screen into the password screen. It checks
 * each validation message as the fields are typed, saves, and then follows the recorder object
 * through the reconnection that follows. The recorder keeps the uploaded file and the received
 * command codes, and the local settings store is read back. Together they show that the saved
 * password and the one the next login sent are the same. The steps run in one fixed order because
 * each screen is reached only from the one before.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv007Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv008Activity;

/** A new password, checked against the current one, its length and its confirmation, is sent with the settings, stored, and the next login uses it. */
public class PasswordChangeTest extends HostedAppTest {

    @Test
    public void newPasswordIsCheckedSentStoredAndUsedAtTheNextLogin() {
        // openList and openSettings from HostedAppTest come first, since btn_password is tapped on
        // the settings screen.
        openList();
        openSettings();
        host.tap("btn_password");
        awaitTop(Dcv007Activity.class);

        // A wrong current password shows the mismatch label after typing; typing the
        // default_password resource then hides it, so the check runs on each value typed.
        host.type("edttxt_current_password", "not-the-password");
        assertTrue(shown(R.id.txt_current_password_mismatch));
        host.type("edttxt_current_password", app.getString(R.string.default_password));
        assertFalse(shown(R.id.txt_current_password_mismatch));
        // "short-7" has 7 characters and both fields match, yet the length message still shows, so
        // the length rule is checked apart from the confirmation.
        host.type("edttxt_new_password", "short-7");
        host.type("edttxt_confirm_new_password", "short-7");
        assertTrue(host.shows(app.getString(R.string.dcv007_msg_must_input_password_length)));
        // Changing only the new field to the 10-character new-pass-1 makes the two fields differ,
        // which shows the unmatch message and keeps Done disabled.
        host.type("edttxt_new_password", "new-pass-1");
        assertTrue(host.shows(app.getString(R.string.dcv007_msg_unmatch_new_password)));
        assertFalse(host.top().findViewById(R.id.dcv007_btn_done).isEnabled());
        host.type("edttxt_confirm_new_password", "new-pass-1");
        assertFalse(shown(R.id.txt_current_new_password_mismatch));
        host.tap("dcv007_btn_done");
        host.tap(app.getString(R.string.str_ok));

        awaitTop(Dcv008Activity.class);
        await("saved", () -> host.shows(app.getString(R.string.dcv008_msg_save_success)));
        // getUpload(0x82) is the upload kept under that code; records() cuts it at its FF fill, so
        // only the records before the fill are compared.
        assertEquals("00010716FFFFFFEF 01020000FFFFFFFC 010300000000FFFD 01556E65772D7075 01566173732D312A "
                + "0157000000000056 0158000000000059", SettingsSaveTest.records(recorder.getUpload(0x82)));
        // The local store already holds the new password once the success message shows, before
        // that dialog is dismissed.
        assertEquals("new-pass-1", settings().select().getPassword());
        host.tap(app.getString(R.string.str_ok));

        // Reconnection counts only when 0xF0 appears after the first 0xF1 in the received codes
        // and the recorder reports maintenance; a 0xF0 seen only before 0xF1 does not count.
        await("logged in again with the new password", () -> {
            List<Integer> commands = recorder.getReceivedCommands();
            return commands.contains(0xF1) && commands.subList(commands.indexOf(0xF1), commands.size()).contains(0xF0)
                    && recorder.isMaintenance();
        });
        // recorder.password is what the reconnecting login sent.
        assertEquals("new-pass-1", recorder.password);
        await("the list again", () -> host.shows("09:30:00") && host.topDialog() == null);
        // 0x93 is counted over the whole run, so a second save or a repeated block changes the
        // count from six.
        assertEquals("one save: 6 blocks", 6, Collections.frequency(recorder.getReceivedCommands(), 0x93));
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden; an id missing from the
     * top activity throws NullPointerException.
     */
    private boolean shown(int id) {
        return host.top().findViewById(id).getVisibility() == View.VISIBLE;
    }
}
