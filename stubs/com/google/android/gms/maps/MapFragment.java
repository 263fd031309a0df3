// Stand-in for Google Maps (com.google.android.gms.maps.MapFragment), a renderer: a fragment whose view is a plain
// surface (MapSurface) showing its one GoogleMap's markers; getMapAsync hands that map over on the main thread.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapSurface surface = new MapSurface(inflater.getContext(), mMap);
        mMap.setSurface(surface);
        return surface;
    }

    @Override
    public void onDestroyView() {
        mMap.setSurface(null);
        super.onDestroyView();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
