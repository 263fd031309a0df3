// Stand-in for Google Maps (com.google.android.gms.maps.CameraUpdate): a camera move; a null target or zoom keeps
// the camera's own.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
