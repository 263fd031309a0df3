// Stand-in for Google Maps (com.google.android.gms.maps.GoogleMap), a renderer: it keeps the markers, the camera
// and the marker-click listener; camera moves take effect at once (an animation's callback
// hears onFinish on the main thread), and clickMarker is what a tap on a marker of the surface calls.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMarkerClickListener mOnMarkerClickListener;
    private View mSurface;
    private final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            if (mSurface != null) {
                mSurface.postInvalidate();
            }
        }
    };

    GoogleMap() {
    }

    void setSurface(View surface) {
        mSurface = surface;
    }

    /**
     * Ignored: no location dot is drawn, unlike the SDK.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void clear() {
        mMarkers.clear();
        mRedraw.run();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mRedraw);
        mMarkers.add(marker);
        mRedraw.run();
        return marker;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = new CameraPosition(update.target != null ? update.target : mCameraPosition.target,
                update.zoom != null ? update.zoom : mCameraPosition.zoom);
        mRedraw.run();
    }

    /**
     * The camera jumps at once and durationMs is ignored; onFinish always follows and onCancel is
     * never called, whereas the SDK animates and cancels when another move interrupts.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /** A click on the marker: true when the listener consumed it. */
    public boolean clickMarker(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }
}
