package com.zaldatia.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.GridView;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YLocation;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the location screens: the device's fix, the location tab with the list
 * fetched by its reload button, and texts on the screen.
 */
final class LocationRun {

    /** 13 m from the bookshop (shop 13), 524 m from shop 11 and 616 m from shop 12. */
    static final double[] AT_BOOKSHOP = {53.5509, 10.0005};

    private LocationRun() {
    }

    /** Location and camera permissions, GPS on with the given last fix, then the app's start. */
    static AppRun startAt(double[] latLon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latLon, 10));
        // these statics outlive a test; a new process starts without them
        setStatic(LocationListFragment.class, "mYLocations", null);
        setStatic(LocationListFragment.class, "mLla", null);
        AppRun run = AppRun.start(false);
        AppRun.settle(300);
        return run;
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location fix(double[] latLon, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latLon[0]);
        l.setLongitude(latLon[1]);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The left tab, then the reload image until the server's shops are listed. */
    static LocationAndMapFragment openList(MainActivity a) {
        a.findViewById(R.id.iv_tabbar_left).performClick();
        AppRun.settle(300);
        a.findViewById(R.id.iv_actionbar_right).performClick();
        final GridView list = (GridView) a.findViewById(R.id.locationList);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000);
        frames(a, 300);
        return (LocationAndMapFragment) a.getFragmentManager().findFragmentByTag("LocMap");
    }

    /** Scrolls the list to the shop's row and taps it. */
    static void openDetails(MainActivity a, String name) {
        GridView list = (GridView) a.findViewById(R.id.locationList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((YLocation) list.getAdapter().getItem(i)).getLocationName())) {
                list.setSelection(i);
                frames(a, 100);
                list.getChildAt(i - list.getFirstVisiblePosition()).performClick();
                frames(a, 500);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Lets time pass while the screen is drawn, so that animations run and end. */
    static void frames(Activity a, int ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    /** True when a shown TextView in the activity's window reads the text within 5 s. */
    static boolean shows(Activity a, String text) {
        for (int t = 0; t < 5000; t += 100) {
            if (AppRun.findText(a.getWindow().getDecorView(), text, true) != null) {
                return true;
            }
            frames(a, 100);
        }
        return false;
    }

    static boolean shows(Activity a, int stringId) {
        return shows(a, a.getString(stringId));
    }
}
