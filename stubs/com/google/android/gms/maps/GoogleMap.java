// Stand-in for Google Play services' GoogleMap: keeps markers, camera, UI settings and the
// long-click listener in memory; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 0);
    private OnMapLongClickListener mLongClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : mCamera.target;
        mCamera = new CameraPosition(target, update.zoom);
    }

    /** Applies the update at once, then calls callback.onFinish() if a callback is given. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mLongClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Returns every marker added so far, removed ones included (see Marker.isRemoved()). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /**
     * Turns the view point (x, y), in a view of the given size and density, into the LatLng under
     * it by a linear mapping around the camera target, and passes it to the long-click listener.
     */
    void longClickAt(float x, float y, int width, int height, float density) {
        double degreesPerDp = 360.0 / (256.0 * Math.pow(2, mCamera.zoom));
        double lon = mCamera.target.longitude + (x - width / 2f) / density * degreesPerDp;
        double lat = mCamera.target.latitude - (y - height / 2f) / density * degreesPerDp;
        lat = Math.max(-90, Math.min(90, lat));
        if (lon < -180 || lon > 180) {
            lon = ((lon + 180) % 360 + 360) % 360 - 180;
        }
        if (mLongClickListener != null) {
            mLongClickListener.onMapLongClick(new LatLng(lat, lon));
        }
    }
}
