/*
 * Stand-in for Google Maps' MapsInitializer (the Play services maps AAR cannot run here). The map renderer is not
 * rebuilt: initialize only answers, on the main looper, with the renderer that was asked for.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MapsInitializer {
    public enum Renderer {
        LEGACY,
        LATEST
    }

    private MapsInitializer() {
    }

    public static void initialize(Context context, final Renderer preferredRenderer,
            final OnMapsSdkInitializedCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapsSdkInitialized(preferredRenderer);
            }
        });
    }
}
