/*
 * Host stand-in for Robolectric's own TabHost shadow, which adds tab indicators to the TabHost itself and never
 * switches tab content. These shadows implement nothing, so the platform's TabHost and TabSpec run as on a phone:
 * indicators in the TabWidget, only the current tab's content shown.
 */
package standin.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {

    /** The platform's TabSpec, in place of Robolectric's. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
