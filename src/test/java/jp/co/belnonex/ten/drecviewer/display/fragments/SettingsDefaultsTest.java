/*
 * Sets the recorder to product class 2 with the "separate" unit and changes two records in its
 * settings file. It then opens the family-notice screen and presses Restore defaults. Afterwards,
 * the records the recorder holds are compared with those of the bundled default/SETINF0705.DAT
 * asset. replace() and records() both read the file as a 24-byte header followed by 8-byte
 * records.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv008Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv016Activity;

/** A separate unit: the family-notice button opens its screen; Restore defaults sends the unit's default file and the link restarts with the stored password. */
public class SettingsDefaultsTest extends HostedAppTest {

    @Test
    public void familyNoticeButtonOpensItsScreenAndTheRecorderGetsTheDefaults() throws Exception {
        recorder.productClass = 2;
        recorder.useUnit("separate");
        // The records are changed in the array before setSettingFile, so the later check passes
        // only if the restore really overwrites them.
        byte[] changed = recorder.getSettingFile();
        replace(changed, "100301FFFFFFFF12"); // standard quality
        replace(changed, "08010045FFFFFFB3"); // overall sensor 0.45
        recorder.setSettingFile(changed);
        openList();
        openSettings();
        host.tap("btn_family_notice");
        awaitTop(Dcv016Activity.class);
        host.back();
        awaitTop(Dcv008Activity.class);

        host.tap("btn_default");
        host.tap(app.getString(R.string.str_ok));
        await("saved", () -> host.shows(app.getString(R.string.dcv008_msg_save_success)));
        byte[] defaults;
        // The asset goes through the same header skip as the recorder's file, so both strings
        // start at their first record.
        try (InputStream in = app.getAssets().open("default/SETINF0705.DAT")) {
            defaults = in.readAllBytes();
        }
        // startsWith allows the recorder's file to hold further records after the defaults' last
        // one.
        assertTrue("the recorder holds the defaults", records(recorder.getSettingFile()).startsWith(records(defaults)));
        host.tap(app.getString(R.string.str_ok));
        await("the link is made again with the stored password", () -> {
            List<Integer> commands = recorder.getReceivedCommands();
            return commands.contains(0xF1) && commands.subList(commands.indexOf(0xF1), commands.size()).contains(0xF0)
                    && recorder.isMaintenance();
        });
        // The restore leaves the locally stored password equal to the default_password resource.
        assertEquals(app.getString(R.string.default_password), settings().select().getPassword());
    }

    private static String records(byte[] setinf) {
        // Skips the 24-byte header, so the FF check in SettingsSaveTest.records starts at the
        // first record.
        return SettingsSaveTest.records(Arrays.copyOfRange(setinf, 24, setinf.length));
    }

    /** Puts the record (hex) in place of the one with its code in a SETINF.DAT image. */
    private static void replace(byte[] file, String hex) {
        // Two hex digits make each of the 8 bytes; a string shorter than 16 digits throws
        // StringIndexOutOfBoundsException.
        byte[] record = new byte[8];
        for (int k = 0; k < 8; k++) {
            record[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        }
        // Records match on their first two bytes only, so for "100301FFFFFFFF12" any record
        // starting 0x10 0x03 is overwritten; every match is replaced, and with no match the file
        // stays as it was.
        for (int i = 24; i + 8 <= file.length; i += 8) {
            if (file[i] == record[0] && file[i + 1] == record[1]) {
                System.arraycopy(record, 0, file, i, 8);
            }
        }
    }
}
