/*
 * Host stand-in for Robolectric's own VideoView shadow, which keeps a pretend state and never opens a media player.
 * This shadow implements nothing, so the platform's VideoView runs as on a phone: it opens its MediaPlayer once its
 * surface exists (AppHost gives surfaces) and plays through it.
 */
package standin.host;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(VideoView.class)
public class HostVideoView extends ShadowSurfaceView {
}
