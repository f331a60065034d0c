/*
 * Plays the event recorded at 09:30:04 from the list, pauses it past 1.2 seconds, and carries it
 * to the full-screen activity and back. The position read at the pause must reappear exactly in
 * full screen and within 150 ms after returning, with playback still paused both times. Resuming
 * then plays on until the shown time reaches 09:30:07, taken as the second file.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv005ActivityFull;
import jp.co.belnonex.ten.drecviewer.display.view.custom.FtenCustomVideoView;

/** Full screen and back keep the file, the position and the play state; playback then goes on into the next file. */
public class FullScreenTest extends HostedAppTest {

    @Test
    public void fullScreenAndBackKeepPositionAndPlayStateThenPlaybackContinues() {
        openList();
        openEvent("09:30:04");
        // Waiting past 1200 ms keeps the saved position apart from a restart at 0.
        await("playing", () -> video().isPlaying() && video().getCurrentPosition() > 1200);
        host.tap("btn_movie_play");
        int position = video().getCurrentPosition();
        assertFalse(video().isPlaying());

        host.tap("btn_movie_maximize");
        awaitTop(Dcv005ActivityFull.class);
        VideoView full = host.top().findViewById(R.id.video_view);
        // Exact equality: full screen must seek to the same millisecond.
        await("full screen at the same position", () -> full.getCurrentPosition() == position);
        // One more second of running shows it stays paused rather than starting on its own.
        host.run(1000);
        assertFalse(full.isPlaying());
        host.back();

        awaitTop(Dcv005Activity.class);
        // video() is null until the layout holds its view, and the duration is positive once the
        // file has loaded.
        await("back at the same position", () -> video() != null && video().getDuration() > 0);
        host.run(500);
        // Allows 150 ms either way after the return; a pause at 1300 accepts 1150 to 1450.
        assertEquals(position, video().getCurrentPosition(), 150);
        assertFalse(video().isPlaying());

        // played on, the first file ends and the second plays from its start
        host.tap("btn_movie_play");
        // A string comparison works because the time text is fixed-width HH:mm:ss, so 09:30:07
        // sorts after 09:30:06.
        await("the second file", () -> text(R.id.txt_time_value).compareTo("09:30:07") >= 0);
        assertTrue(video().isPlaying());
    }

    /**
     * The video view is the first child of layout_video; returns null while the top activity has
     * no such layout.
     */
    private FtenCustomVideoView video() {
        LinearLayout layout = host.top().findViewById(R.id.layout_video);
        return layout == null ? null : (FtenCustomVideoView) layout.getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }
}
