// Stand-in for Google Maps (com.google.android.gms.maps.model.Marker): a marker the map keeps; equal only to
// itself. A changed image is reported to the map (onChange) so that its surface redraws.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private final Runnable mOnChange;

    public Marker(MarkerOptions options, Runnable onChange) {
        mPosition = options.getPosition();
        mIcon = options.getIcon();
        mOnChange = onChange;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        if (mOnChange != null) {
            mOnChange.run();
        }
    }
}
