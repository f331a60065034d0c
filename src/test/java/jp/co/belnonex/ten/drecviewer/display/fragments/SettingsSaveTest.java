/*
 * Changes radios, one switch and three seek bars on the settings screen, then saves through
 * menu_done. The upload kept under code 0x84 is compared with an expected list of records. The
 * test then waits for the reconnection, reopens settings and reads the widgets and value labels
 * back. records() is package-visible and is also used by the password and defaults tests to turn
 * an uploaded file into space-separated 16-digit hex records.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;

/** Settings changed on screen and saved reach the recorder as its records; the link restarts and Settings shows them again. */
public class SettingsSaveTest extends HostedAppTest {

    @Test
    public void changedSettingsAreSentTheLinkRestartsAndSettingsShowsThem() {
        openList();
        openSettings();
        host.tap("radio_video_standard");
        host.tap("radio_sound_system_off");
        host.tap("radio_master_high");
        // Progress values are raw bar positions: after the reload the labels read 0.40, 2.00 and
        // 80 for 30, 100 and 30.
        slide(R.id.seek_horizontal_axis, 30);
        slide(R.id.seek_guideance, 100);
        host.tap("radio_wobble_notification_off");
        host.tap("radio_distance_notification_high");
        host.tap("sw_no_entry_notification");
        slide(R.id.seek_notification_speed, 30);
        host.menu("menu_done");
        host.tap(app.getString(R.string.str_ok));
        await("saved", () -> host.shows(app.getString(R.string.dcv008_msg_save_success)));

        // the changed records, among the untouched ones as read; weaving off drops its speed and distance records
        assertEquals("00010716FFFFFFEF 00FFFFFFFFFFFFFF 030101FFFFFFFF03 030301FFFFFFFF01 030602FFFFFFFF07 030701FFFFFFFF05 "
                + "07090200FFFFFFF3 07180200FFFFFFE2 07190200FFFFFFE3 073419FFFFFFFF2A 073550FFFFFFFF62 073800FFFFFFFF3F "
                + "07430080FFFFFF3B 073902FFFFFFFF3C 074505FFFFFFFF47 074600FFFFFFFF41 08010045FFFFFFB3 08110040FFFFFFA6 "
                + "100301FFFFFFFF12", records(recorder.getUpload(0x84)));

        host.tap(app.getString(R.string.str_ok));
        // The restart message shows right after the success dialog is dismissed, before the link
        // is back.
        assertTrue(host.shows(app.getString(R.string.str_restart)));
        // 0xF0 must follow the first 0xF1 among the received codes, and the recorder must be in
        // maintenance.
        await("the recorder rebooted and the link is made again", () -> {
            List<Integer> commands = recorder.getReceivedCommands();
            return commands.contains(0xF1) && commands.subList(commands.indexOf(0xF1), commands.size()).contains(0xF0)
                    && recorder.isMaintenance();
        });
        // 09:30:00 on screen means the list is back, and no dialog is left to catch the next taps.
        await("the list again", () -> host.shows("09:30:00") && host.topDialog() == null);

        openSettings();
        assertTrue(checked(R.id.radio_video_standard) && checked(R.id.radio_sound_system_off) && checked(R.id.radio_master_high));
        assertTrue(checked(R.id.radio_wobble_notification_off) && checked(R.id.radio_distance_notification_high));
        // sw_no_entry_notification was tapped once before saving, so after the reload it reads
        // unchecked.
        assertTrue(!checked(R.id.sw_no_entry_notification));
        assertEquals("0.40 2.00 80", text(R.id.lbl_horizontal_axis_value) + " " + text(R.id.lbl_guideance_value) + " "
                + text(R.id.lbl_notification_speed_value));
    }

    /**
     * setProgress calls the bar's change listener with fromUser false and sends no start or stop
     * tracking calls.
     */
    private void slide(int id, int progress) {
        ((SeekBar) host.top().findViewById(id)).setProgress(progress);
    }

    private boolean checked(int id) {
        return ((CompoundButton) host.top().findViewById(id)).isChecked();
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** The records of an uploaded file, in hex, up to its FF fill. */
    static String records(byte[] file) {
        StringBuilder s = new StringBuilder();
        // Stops at the first record whose first byte is 0xFF or when fewer than 8 bytes remain;
        // only the first byte is tested, so a record like 00FFFFFFFFFFFFFF is kept, and an empty
        // array gives "".
        for (int i = 0; i + 8 <= file.length && file[i] != (byte) 0xFF; i += 8) {
            // A space goes before every record but the first.
            s.append(i == 0 ? "" : " ");
            for (int k = 0; k < 8; k++) {
                // Formatter adds 256 to a negative Byte for %X, so (byte) 0xEF prints as EF, not
                // as a sign-extended value.
                s.append(String.format("%02X", file[i + k]));
            }
        }
        return s.toString();
    }
}
