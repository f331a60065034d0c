/*
 * Opens the 09:30:04 event on the playback screen, then drives the menu through choose() to save
 * the video, a snapshot and a map image. It then shares a snapshot and the video. gallery() is
 * read after each save, and its entries line up by index with the order of the saves: 0 the video,
 * 1 the snapshot, 2 the map. Sharing is checked through host.describe(), which names the intent
 * that was sent.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv005Activity;

/** From the playback screen's menu: save the video, a snapshot and the map image to the gallery, and share a snapshot and the video. */
public class SaveAndShareTest extends HostedAppTest {

    @Test
    public void savesVideoSnapshotAndMapAndSharesASnapshot() throws Exception {
        openList();
        openEvent("09:30:04");
        await("playing", () -> host.shows("09:30:04"));

        // With null the preselected video is saved; the completion message is built with
        // MessageFormat around "Movies".
        choose(app.getString(R.string.action_save), null);
        await("saved", () -> host.shows(MessageFormat.format(app.getString(R.string.str_save_compleate), "Movies")));
        host.tap(app.getString(R.string.str_ok));
        List<String[]> saved = gallery();
        assertEquals(1, saved.size());
        // The name ends with the chapter's file name after a prefix, and the size equals the
        // cached download, so the whole file was copied.
        assertTrue(saved.get(0)[0], saved.get(0)[0].endsWith("_261201093000_M0002.MP4"));
        assertEquals("0", saved.get(0)[2]);
        assertEquals(new File(app.getCacheDir(), "261201093000_M0002.MP4").length(), new File(saved.get(0)[1]).length());

        choose(app.getString(R.string.action_save), "radio_photo");
        choose(app.getString(R.string.action_save), "radio_map");
        // Both image saves are awaited by count, then checked by index, and each must be a
        // non-empty file.
        await("the snapshot and the map image", () -> gallery().size() == 3);
        assertTrue(gallery().get(1)[0].endsWith("_261201093000_M0002_snupshot.jpg"));
        assertTrue(gallery().get(2)[0].endsWith("_261201093000_M0002_map.jpg"));
        for (String[] image : gallery().subList(1, 3)) {
            assertTrue(image[1], new File(image[1]).length() > 0);
        }

        // Sharing the snapshot opens a target list containing Gmail; after the tap, the sent
        // intent must be ACTION_SEND of image/jpeg to Gmail's package.
        choose(app.getString(R.string.action_share), "radio_photo");
        await("the share targets", () -> host.shows("Gmail"));
        host.tap("Gmail");
        host.run(500);
        assertTrue(host.describe(), host.describe().contains(Intent.ACTION_SEND + " image/jpeg to com.google.android.gm/"));
        // the share target is allowed to read the shared file
        assertFalse(host.describe(), host.describe().contains("(not allowed to read it)"));

        // the video goes to the apps the setting lists for videos
        host.back();
        // Going back and sharing with null sends the video; the YouTube and Messages checks show
        // the video's target list differs from the snapshot's.
        choose(app.getString(R.string.action_share), null);
        await("the video's share targets", () -> host.shows("YouTube"));
        assertFalse(host.shows("Messages"));
        host.tap("Gmail");
        host.run(500);
        assertTrue(host.describe(), host.describe().contains(Intent.ACTION_SEND + " video/mp4 to com.google.android.gm/"));
    }

    /** Menu item, the confirmation, the content (null: the video, as preselected), Next. */
    private void choose(String menuItem, String content) {
        // Both save and share show the dcv005_msg_share confirmation first, and OK leads on to the
        // options.
        host.menu(menuItem);
        await("the confirmation", () -> host.shows(app.getString(R.string.dcv005_msg_share)));
        host.tap(app.getString(R.string.str_ok));
        await("the options", () -> host.shows("radio_group_type"));
        // A content radio is always followed by a tap on sw_time, so each snapshot and map is made
        // with that switch toggled; null skips both taps.
        if (content != null) {
            host.tap(content);
            host.tap("sw_time");
        }
        host.tap(app.getString(R.string.str_next));
        // Runs the host for 500 ms so work started by Next can proceed before the caller checks.
        host.run(500);
    }
}
