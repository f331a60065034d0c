/*
 * Host stand-in (Robolectric shadow) for the activity manager's part of Activity.finishAffinity(): it records the
 * call, so that the host (AppHost) finishes every activity of the task below the caller, as Android does.
 */
package standin.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

@Implements(Activity.class)
public class HostActivity extends ShadowActivity {
    static final Set<Activity> AFFINITY_FINISHED = Collections.newSetFromMap(new WeakHashMap<>());

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void finishAffinity() {
        super.finishAffinity();
        AFFINITY_FINISHED.add(activity);
    }
}
