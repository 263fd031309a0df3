// Stand-in for Google Maps (com.google.android.gms.maps.OnMapReadyCallback): receives the map of a MapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
