/*
 * Stand-in for Google Maps' OnMapReadyCallback: answered by SupportMapFragment.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
