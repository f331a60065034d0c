/*
 * Stand-in for Google Maps' OnMapsSdkInitializedCallback: answered by MapsInitializer.initialize.
 */
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
