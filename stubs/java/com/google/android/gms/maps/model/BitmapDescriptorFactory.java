/*
 * Stand-in for Google Maps' BitmapDescriptorFactory: only fromResource, which Dcv005Fragment calls for its marker icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
