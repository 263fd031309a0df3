/*
 * Hosts a Google map inside a fragment, gets the GoogleMap asynchronously from a nested
 * MapFragment, configures it, places YLocation pins and moves the camera to a chosen location. A
 * single shared instance keeps mMap, mView and the marker-to-location table across calls. When the
 * map is not ready yet, setLocationAndPins and goToLocation wait on getMapAsync and run setUpMap
 * before their own work. Marker clicks use the table filled by setLocationAndPinsSetup to show
 * details through the host MainActivity and to recenter the camera. onDestroy drops the map and
 * the table, so the next view creation looks up the map again.
 */
package com.zaldatia.fragments;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YLocation;
import com.zaldatia.util.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class GoogleMapFragment extends Fragment {

    private static final String TAG = GoogleMapFragment.class
            .getSimpleName();
    public static final float MAP_ZOOM_IN = 15.0f;
    public static final float MAP_ZOOM_OUT = 16.0f;
    /**
     * Created on the first getInstance call and never cleared here, so fields such as mView and
     * mMap can still hold values from an earlier attach cycle.
     */
    private static GoogleMapFragment sInstance;
    private MapFragment mMapFragment;
    private GoogleMap mMap;
    private MainActivity mMainActivity;
    /**
     * Links each pin added by setLocationAndPinsSetup to its YLocation. It is null until the first
     * pin call and again after onDestroy.
     */
    private HashMap<Marker, YLocation> mMarkerLocations;
    private View mView;
    /**
     * Called only from the setUpMapIfNeeded path, after setUpMap has run; the deferred paths in
     * setLocationAndPins and goToLocation do not call it.
     */
    public MapViewCreatedListener mapViewCreatedListener;

    /**
     * Not synchronized, so calls are expected on a single thread such as the UI thread.
     */
    public static GoogleMapFragment getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleMapFragment();
        }
        return sInstance;
    }

    public static abstract class MapViewCreatedListener {
        public abstract void onGoogleMapCreated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The shared instance can keep an old mView, and a view can have only one parent, so it is
        // removed from its old parent before a new view is inflated.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
                parent.removeView(mView);
        }
        // If inflation throws InflateException, mView keeps its previous value, which may be null,
        // and that value is returned.
        try {
            mView = inflater.inflate(R.layout.fragment_map, container, false);
        } catch (InflateException e) {

        }
        setUpMapIfNeeded();
        return mView;
    }

    /**
     * Does nothing while mMap is set. It tries the child fragment manager first, then the parent
     * fragment's manager; with no parent fragment the second lookup throws, and the exception is
     * only logged.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMapFragment = null;
            try {
                mMapFragment = (MapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map);
            } catch (Exception e) {
                Log.d(TAG, "setUpMapIfNeeded()::mapFragment(1) is NULL");
            }
            if (mMapFragment == null) {
                try {
                    mMapFragment = (MapFragment) getParentFragment()
                            .getFragmentManager().findFragmentById(R.id.map);
                } catch (Exception e) {
                    Log.d(TAG, "setUpMapIfNeeded()::mapFragment(2) is NULL");
                }
            }
            Log.d(TAG, "setUpMapIfNeeded()::mMapFragment(3) -> " + mMapFragment);
            if (mMapFragment != null) {
                // setUpMap runs before the listener fires, so the listener sees a configured map.
                mMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        Log.d(TAG,
                                "setUpMapIfNeeded()::onMapReady::mMap -> "
                                        + mMap);
                        setUpMap();
                        if (mapViewCreatedListener != null) {
                            mapViewCreatedListener.onGoogleMapCreated();
                        }
                    }
                });
            }
        }
    }

    /**
     * Requires a non-null mMap. It turns on the my-location layer and button, hides the zoom
     * controls, installs the marker click handler, and finally animates to MAP_ZOOM_IN.
     */
    private void setUpMap() {
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (mMarkerLocations.containsKey(marker)) {
                    mMainActivity.showLocationDetails(mMarkerLocations
                            .get(marker));
                    goToLocation(mMarkerLocations.get(marker));
                }
                // Returns true for every marker, including ones not in the table, so the map's own
                // click handling (info window and camera move) never runs.
                return true;
            }
        });
        ValueAnimator va = ValueAnimator.ofInt(0, 300);
        int duration = 700; // in millis
        va.setDuration(duration);
        // On each animation frame, mView's height is set to the current value between 0 and 300
        // and a new layout is requested.
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Log.i(TAG, "onAnimationUpdate");
                mView.getLayoutParams().height = (Integer) animation
                        .getAnimatedValue();
                mView.requestLayout();
            }
        });
        zoomIn();
    }

    /**
     * If the map and the nested fragment are both null, the call does nothing and the pins are
     * never placed.
     */
    public void setLocationAndPins(final Location location,
            final ArrayList<YLocation> yLocations) {
        if (mMap == null) {
            if (mMapFragment != null) {
                mMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        setUpMap();
                        setLocationAndPinsSetup(location, yLocations);
                    }
                });
            }
        } else {
            setLocationAndPinsSetup(location, yLocations);
        }
    }

    /**
     * Precondition: yLocations is non-null whenever mMap is set. Coordinates are strings parsed
     * with Double.parseDouble, so a non-numeric value throws NumberFormatException and stops the
     * loop partway through.
     */
    public void setLocationAndPinsSetup(Location location,
            ArrayList<YLocation> yLocations) {
        Marker marker;
        // The table is cleared even when mMap is null, so clicks on any markers still shown are
        // ignored.
        if (mMarkerLocations == null) {
            mMarkerLocations = new HashMap<Marker, YLocation>();
        } else {
            mMarkerLocations.clear();
        }

        if (mMap != null) {
            // Clearing the map first removes old markers, so the table never holds keys for
            // markers that are no longer drawn.
            mMap.clear();
            for (YLocation loc : yLocations) {
                marker = mMap.addMarker(new MarkerOptions()
                        .position(
                                new LatLng(Double.parseDouble(loc.getLatitude()),
                                        Double.parseDouble(loc.getLongitude())))
                        .title(loc.getLocationName())
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker)));
                mMarkerLocations.put(marker, loc);
            }

            // The camera jumps without animation to zoom 16, centered on the device location or on
            // a fixed coordinate when location is null; zoomIn then animates it to zoom 15.
            if (location != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        location.getLatitude(), location.getLongitude()),
                        MAP_ZOOM_OUT));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        53.546368, 9.933985), MAP_ZOOM_OUT));
            }
            zoomIn();
        }
    }

    /**
     * Animates over 1000 ms and does nothing while the map is not ready; zoomOut behaves the same
     * way for zoom 16.
     */
    public void zoomIn() {
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_IN), 1000,
                    null);
        }
    }

    public void zoomOut() {
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(MAP_ZOOM_OUT), 1000,
                    null);
        }
    }

    public void goToLocation(final YLocation yLocation) {
        if (mMap == null) {
            if (mMapFragment != null) {
                mMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        setUpMap();
                        goToLocationSetup(yLocation);
                    }
                });
            }
        } else {
            goToLocationSetup(yLocation);
        }
    }

    /**
     * Requires non-null mMap and yLocation. The camera animates to the location at zoom 15.
     */
    public void goToLocationSetup(YLocation yLocation) {
        Log.d(TAG, "yLocation -> " + yLocation.getLocationName());
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition
                .builder()
                .target(new LatLng(Double
                        .parseDouble(yLocation.getLatitude()), Double
                        .parseDouble(yLocation.getLongitude()))).zoom(MAP_ZOOM_IN)
                .build()), new GoogleMap.CancelableCallback() {

            // Runs only if the animation finishes without being cancelled. An expanded sliding
            // panel in a LocationAndMapFragment parent is then set to ANCHORED.
            @Override
            public void onFinish() {
                // code to execute after animation completes
                if (getParentFragment() instanceof LocationAndMapFragment) {
                    if (((LocationAndMapFragment) getParentFragment())
                            .isSlidingPanelExpanded()) {
                        ((LocationAndMapFragment) getParentFragment()).slidingPanel
                                .setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                    }
                }

            }

            @Override
            public void onCancel() {
            }
        });
        // Every marker is re-iconed. For example, with pins for ids 3 and 7 and a target id of 7,
        // pin 7 gets marker_highlight and pin 3 gets the plain marker.
        if (mMarkerLocations != null) {
            for (Marker m : mMarkerLocations.keySet()) {
                if (mMarkerLocations.get(m) != null) {
                    if (mMarkerLocations.get(m).getLocationId() == yLocation
                            .getLocationId()) {
                        m.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker_highlight));
                    } else {
                        m.setIcon(BitmapDescriptorFactory
                                .fromResource(R.drawable.marker));
                    }
                } else {
                    m.setIcon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is a MainActivity; the marker click handler
        // depends on this reference.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling mMap lets a later setUpMapIfNeeded fetch and configure a fresh map.
        if (mMap != null) {
            mMap.clear();
            mMap = null;
        }
        if (mMarkerLocations != null) {
            mMarkerLocations.clear();
            mMarkerLocations = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
        // Sets the Fragment superclass's private mChildFragmentManager to null through reflection.
        // If the field is missing or cannot be written, a RuntimeException is thrown from
        // onDetach.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
