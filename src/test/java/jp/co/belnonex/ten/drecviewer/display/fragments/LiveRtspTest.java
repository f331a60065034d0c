/*
 * Opens live view on the default recorder, takes the RTSP fragment from the activity's fragment
 * manager and reads its private player by reflection. Command 0x33 is sent twice: first with
 * payload 0x00 when live view starts, then with 0x01 on Back. While live, the player's data source
 * must be the live_camera_rtsp_url setting and its surface the rtsp_view's surface. After Back the
 * player must be stopped, its data source cleared and the recorder still connected.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;

import androidx.fragment.app.FragmentActivity;

import com.yuneec.videostreaming.RTSPPlayer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.common.utils.SettingProperties;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv011Activity;

/** Live view of an all-in-one recorder: RTSP mode on, the player plays the configured URL on the view's surface; Back ends both. */
public class LiveRtspTest extends HostedAppTest {

    @Test
    public void liveViewSwitchesToRtspPlaysTheStreamAndEndsOnBack() {
        openList();
        host.menu("Menu");
        await("the drawer", () -> host.shows(app.getString(R.string.action_live_view)));
        host.tap(app.getString(R.string.action_live_view));
        awaitTop(Dcv011Activity.class);
        // Takes the first fragment of the support fragment manager and casts it; any other
        // fragment in first place would fail the cast.
        Dcv011FragmentRtsp live = (Dcv011FragmentRtsp) ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments().get(0);
        await("RTSP start sent", () -> recorder.getReceivedCommands().contains(0x33));
        // rtspPlayer is a private field, read with Robolectric's ReflectionHelpers.
        RTSPPlayer player = ReflectionHelpers.getField(live, "rtspPlayer");
        await("the stream plays", player::isPlaying);
        // The first 0x33 payload must be the single byte 0x00.
        assertArrayEquals(new byte[] {0x00}, recorder.getReceivedPayloads(0x33).get(0));
        assertEquals(SettingProperties.getInstance().getString("live_camera_rtsp_url"), player.getDataSource());
        SurfaceView view = host.top().findViewById(R.id.rtsp_view);
        // assertSame checks the player draws on this view's own surface object.
        assertSame(view.getHolder().getSurface(), player.getSurface());

        host.back();
        awaitTop(Dcv000Activity.class);
        // Waits for the second 0x33 payload, the one sent on leaving.
        await("RTSP end sent", () -> recorder.getReceivedPayloads(0x33).size() == 2);
        assertArrayEquals(new byte[] {0x01}, recorder.getReceivedPayloads(0x33).get(1));
        assertFalse(player.isPlaying());
        // A null data source shows the player was reset, not just paused.
        assertNull(player.getDataSource());
        // Leaving live view must not drop the link.
        assertTrue(recorder.isConnected());
    }
}
