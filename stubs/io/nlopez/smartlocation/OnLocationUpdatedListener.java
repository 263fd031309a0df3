// Stand-in for SmartLocation (io.nlopez.smartlocation.OnLocationUpdatedListener): receives each location update.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}
