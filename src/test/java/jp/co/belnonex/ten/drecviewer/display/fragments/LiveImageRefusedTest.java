package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv011Activity;

/** A refused picture request shows the retry/close alert; Retry asks again and the picture shows. */
public class LiveImageRefusedTest extends HostedAppTest {

    @Test
    public void refusedPictureShowsTheAlertAndRetryGetsThePicture() {
        recorder.productClass = 2;
        recorder.liveImageReply = 0x01;
        openList();
        host.menu("Menu");
        await("the drawer", () -> host.shows(app.getString(R.string.action_live_view)));
        host.tap(app.getString(R.string.action_live_view));
        awaitTop(Dcv011Activity.class);
        await("the alert", () -> host.shows(app.getString(R.string.dcv011_msg_fail_start_live_image)));

        // Changed before OK, so the request sent after that tap is the one accepted.
        recorder.liveImageReply = 0x00;
        host.tap(app.getString(R.string.str_ok));
        ImageView video = host.top().findViewById(R.id.video_view);
        // The view holds a BitmapDrawable only once a picture has been decoded.
        await("the picture", () -> video.getDrawable() instanceof BitmapDrawable);
        // At least two, since the count includes the refused first request; more are allowed.
        assertTrue("asked again", recorder.getReceivedCommands().stream().filter(code -> code == 0x31).count() >= 2);
    }
}
