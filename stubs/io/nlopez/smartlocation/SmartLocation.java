// Stand-in for SmartLocation (io.nlopez.smartlocation.SmartLocation): a small replacement over Android's
// LocationManager. location().getLastLocation() gives the newest last-known fix of the enabled providers (or null);
// start(listener) hands it each update of those providers on the main thread until stop().
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public class SmartLocation {

    private static final String TAG = SmartLocation.class.getSimpleName();
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    // One update listener for the app, so that stop() on a new SmartLocation ends what start() began.
    private static LocationListener sUpdates;

    private final Context mContext;

    private SmartLocation(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public class LocationControl {

        private LocationManager manager() {
            return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        public Location getLastLocation() {
            LocationManager manager = manager();
            Location newest = null;
            try {
                // The newest last-known fix over all enabled providers, the passive one included,
                // stands in for the last location of the library's provider.
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission");
            }
            return newest;
        }

        public void start(final OnLocationUpdatedListener listener) {
            stop();
            LocationListener updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            LocationManager manager = manager();
            try {
                // Every enabled provider except the passive one is asked for updates with fixed
                // minimums of 10 s and 10 m. The library's default location() instead goes through
                // a Google Play Services provider that falls back to LocationManager.
                for (String provider : manager.getProviders(true)) {
                    if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                        manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, updates,
                                Looper.getMainLooper());
                    }
                }
                synchronized (SmartLocation.class) {
                    sUpdates = updates;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission");
                manager.removeUpdates(updates);
            }
        }

        public void stop() {
            LocationListener updates;
            synchronized (SmartLocation.class) {
                updates = sUpdates;
                sUpdates = null;
            }
            if (updates != null) {
                manager().removeUpdates(updates);
            }
        }
    }
}
