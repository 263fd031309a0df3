// Stand-in for Google Maps (com.google.android.gms.maps.model.BitmapDescriptor): a marker image, kept as the
// drawable resource it comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
