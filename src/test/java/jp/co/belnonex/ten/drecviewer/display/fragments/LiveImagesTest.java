/*
 * Opens live view for a recorder of product class 2 and reads each picture through the image
 * view's drawable. The first bitmap must be 160 by 90, and a later one must be a different bitmap
 * object, so the view is being refreshed. The grid overlay is checked by its image alpha, 0 and
 * then 255 after one tap. Close must send 0x3E and leave the recorder connected.
 */
package jp.co.belnonex.ten.drecviewer.display.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import jp.co.belnonex.ten.drecviewer.HostedAppTest;
import jp.co.belnonex.ten.drecviewer.R;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.drecviewer.display.activity.Dcv011Activity;

/** Live view of a separate unit: the recorder's pictures show one after another; the grid toggles; Close stops them. */
public class LiveImagesTest extends HostedAppTest {

    @Test
    public void picturesShowOneAfterAnotherGridTogglesAndCloseStopsThem() {
        recorder.productClass = 2;
        openList();
        host.menu("Menu");
        await("the drawer", () -> host.shows(app.getString(R.string.action_live_view)));
        host.tap(app.getString(R.string.action_live_view));
        awaitTop(Dcv011Activity.class);
        ImageView video = host.top().findViewById(R.id.video_view);
        await("a picture", () -> picture(video) != null);
        Bitmap first = picture(video);
        // the recorder's 160x90 JPEG, decoded without its 48-byte header
        assertEquals(160, first.getWidth());
        assertEquals(90, first.getHeight());
        // Compared by reference: a newly decoded bitmap replaces the first even if its pixels
        // match.
        await("the next picture", () -> picture(video) != null && picture(video) != first);

        ImageView grid = host.top().findViewById(R.id.grid_line);
        assertEquals("the guide starts hidden", 0, grid.getImageAlpha());
        host.tap("btn_grid_view");
        // One tap on the grid button turns the guide fully opaque.
        assertEquals(255, grid.getImageAlpha());

        host.tap("btn_close");
        awaitTop(Dcv000Activity.class);
        assertTrue("stop sent", recorder.getReceivedCommands().contains(0x3E));
        // Close ends only the pictures; the connection stays open.
        assertTrue(recorder.isConnected());
    }

    /**
     * Null while the view has no drawable or a non-bitmap one, so the awaits can poll it.
     */
    private static Bitmap picture(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
