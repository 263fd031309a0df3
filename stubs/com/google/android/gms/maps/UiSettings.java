// Stand-in for Google Maps (com.google.android.gms.maps.UiSettings): the map's control flags; the plain surface
// has no controls, so they are not kept.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
