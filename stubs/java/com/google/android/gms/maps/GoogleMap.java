/*
 * Stand-in for Google Maps' GoogleMap (the map renderer is not rebuilt): keeps the markers and the camera it is given.
 * animateCamera moves the camera at once and answers onFinish after the duration; snapshot draws a plain picture of
 * the map view's size: a background with each marker's icon (or a dot) placed around the camera target.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private static final int SNAPSHOT_DEFAULT_SIZE = 256;

    private final Fragment owner;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    GoogleMap(Fragment owner) {
        this.owner = owner;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // The camera jumps to the new position at once and onFinish follows after the delay,
        // unlike Google Maps, which animates over the duration; onCancel is never called here.
        cameraPosition = update.getCameraPosition();
        if (callback != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            }, durationMs);
        }
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = drawSnapshot();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /**
     * Only a flat background and the markers are drawn, with no map tiles, unlike the picture of
     * the rendered map that Google Maps returns.
     */
    private Bitmap drawSnapshot() {
        View view = owner.getView();
        int width = SNAPSHOT_DEFAULT_SIZE;
        int height = SNAPSHOT_DEFAULT_SIZE;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            width = view.getWidth();
            height = view.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(Color.RED);

        // Plain equirectangular placement: 256 px for 360 degrees at zoom 0, doubling per zoom level.
        double pixelsPerDegree = 256.0 * Math.pow(2, cameraPosition.zoom) / 360.0;
        LatLng center = cameraPosition.target;
        for (Marker marker : markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            float x = (float) (width / 2.0 + (marker.getPosition().longitude - center.longitude) * pixelsPerDegree);
            float y = (float) (height / 2.0 - (marker.getPosition().latitude - center.latitude) * pixelsPerDegree);
            Bitmap icon = null;
            if (marker.getIcon() != null && view != null) {
                Resources resources = view.getResources();
                icon = BitmapFactory.decodeResource(resources, marker.getIcon().getResourceId());
            }
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() * marker.getAnchorU(),
                        y - icon.getHeight() * marker.getAnchorV(), null);
            } else {
                canvas.drawCircle(x, y, 8, dot);
            }
        }
        return bitmap;
    }
}
