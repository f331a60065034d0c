/*
 * Host stand-in (Robolectric shadow) for the activity manager's record of who started an activity: Robolectric keeps
 * one list of started activities for the whole app, so this notes the starting context of each, in the same order,
 * for AppHost to hand the result back to the right activity.
 */
package standin.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayDeque;
import java.util.Deque;

@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {
    /** The contexts that started activities, oldest first, paired in order with Robolectric's list of started activities. */
    static final Deque<Context> STARTERS = new ArrayDeque<>();

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            Activity target, Intent intent, int requestCode, Bundle options) {
        STARTERS.add(who);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
            String target, Intent intent, int requestCode, Bundle options) {
        STARTERS.add(who);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }
}
