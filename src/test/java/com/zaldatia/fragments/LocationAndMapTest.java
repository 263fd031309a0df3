package com.zaldatia.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.util.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.zaldatia.fragments.LocationRun.AT_BOOKSHOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationAndMapTest {

    private static final double[] AT_MODEHAUS = {53.5530, 9.9919};

    /**
     * The left tab shows the map with the panel anchored; the reload image fetches the shops
     * (with its progress dialog) and lists them nearest first, each with distance, compass and
     * check-in points.
     */
    @Test
    public void reloadListsTheShopsNearestFirst() {
        AppRun run = LocationRun.startAt(AT_BOOKSHOP);
        MainActivity a = run.activity();
        a.findViewById(R.id.iv_tabbar_left).performClick();
        LocationRun.frames(a, 300);
        LocationAndMapFragment locations = (LocationAndMapFragment) a.getFragmentManager().findFragmentByTag("LocMap");
        assertTrue(locations.isSlidingPanelAnchored());
        GridView list = (GridView) a.findViewById(R.id.locationList);
        assertNull(list.getAdapter());

        a.findViewById(R.id.iv_actionbar_right).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000);
        LocationRun.frames(a, 300);
        assertFalse(progress.isShowing());
        assertEquals(List.of("Buchhandlung Mönckebergstraße 13 m", "Kaffeerösterei am Rathaus 524 m",
                "Modehaus Jungfernstieg 616 m"), rows(list));
        assertEquals("10", ((TextView) list.getChildAt(0).findViewById(R.id.list_row_yointsforcheckin)).getText().toString());
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.list_row_compass)).getDrawable() instanceof BitmapDrawable);
        run.finish();
    }

    /**
     * A fix close by updates the listed distances in place; after a move farther than the
     * config's refresh distance the list is fetched again for the new place.
     */
    @Test
    public void aNewFixUpdatesTheDistancesOrReloadsAfterALongMove() {
        AppRun run = LocationRun.startAt(AT_BOOKSHOP);
        MainActivity a = run.activity();
        LocationRun.openList(a);
        GridView list = (GridView) a.findViewById(R.id.locationList);

        shadowOf(LocationRun.locationManager()).simulateLocation(LocationRun.fix(new double[]{53.5509, 10.0015}, 10));
        LocationRun.frames(a, 300);
        assertEquals(List.of("Buchhandlung Mönckebergstraße 53 m", "Kaffeerösterei am Rathaus 590 m",
                "Modehaus Jungfernstieg 678 m"), rows(list));

        // SmartLocation asks for a fix every 10 s at most
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(LocationRun.locationManager()).simulateLocation(LocationRun.fix(AT_MODEHAUS, 10));
        AppRun.waitFor(() -> rows(list).get(0).startsWith("Modehaus"), 10000);
        assertEquals(List.of("Modehaus Jungfernstieg 0 m", "Kaffeerösterei am Rathaus 260 m",
                "Buchhandlung Mönckebergstraße 628 m"), rows(list));
        run.finish();
    }

    /**
     * Offline, the reload image recomputes the stored distances for the place of the last
     * reload and lists the stored shops again, nearest first; so does a fix after a long move.
     */
    @Test
    public void offlineReloadRecomputesTheStoredList() {
        AppRun run = LocationRun.startAt(AT_MODEHAUS);
        LocationRun.openList(run.activity());
        run.finish();

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        run = LocationRun.startAt(AT_BOOKSHOP);
        MainActivity a = run.activity();
        a.findViewById(R.id.iv_tabbar_left).performClick();
        LocationRun.frames(a, 300);
        GridView list = (GridView) a.findViewById(R.id.locationList);
        assertEquals("Modehaus Jungfernstieg 616 m", rows(list).get(0));

        a.findViewById(R.id.iv_actionbar_right).performClick();
        LocationRun.frames(a, 300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Buchhandlung Mönckebergstraße 13 m", "Kaffeerösterei am Rathaus 524 m",
                "Modehaus Jungfernstieg 616 m"), rows(list));

        // a long move offline recomputes them for the new place
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        shadowOf(LocationRun.locationManager()).simulateLocation(LocationRun.fix(AT_MODEHAUS, 10));
        LocationRun.frames(a, 300);
        assertEquals(List.of("Modehaus Jungfernstieg 0 m", "Kaffeerösterei am Rathaus 260 m",
                "Buchhandlung Mönckebergstraße 628 m"), rows(list));
        run.finish();
    }

    /**
     * The map has a pin per shop and follows the panel: collapsed it zooms out, anchored back in;
     * a pin's tap opens that shop's details, centres the camera on it and highlights its pin. A
     * drag up from the details' top edge moves the collapsed panel up; expanded, the details
     * scroll, and a drag down at their top lowers the panel.
     */
    @Test
    public void markerTapOpensTheShopAndThePanelZoomsTheMap() {
        AppRun run = LocationRun.startAt(AT_BOOKSHOP);
        MainActivity a = run.activity();
        LocationAndMapFragment locations = LocationRun.openList(a);
        GoogleMapFragment mapFragment = (GoogleMapFragment) locations.getChildFragmentManager().findFragmentByTag("GoogleMap");
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppRun.settle(100);
        assertEquals(3, map[0].getMarkers().size());
        assertEquals(AT_BOOKSHOP[0], map[0].getCameraPosition().target.latitude, 0);
        assertEquals(AT_BOOKSHOP[1], map[0].getCameraPosition().target.longitude, 0);
        assertEquals(GoogleMapFragment.MAP_ZOOM_IN, map[0].getCameraPosition().zoom, 0);

        locations.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        LocationRun.frames(a, 1500);
        assertTrue(locations.isSlidingPanelCollapsed());
        assertEquals(GoogleMapFragment.MAP_ZOOM_OUT, map[0].getCameraPosition().zoom, 0);

        Marker modehaus = null;
        for (Marker m : map[0].getMarkers()) {
            if (m.getPosition().latitude == AT_MODEHAUS[0]) {
                modehaus = m;
            }
        }
        assertTrue(map[0].clickMarker(modehaus));
        LocationRun.frames(a, 500);
        assertEquals("LocDetails", a.getCurrentFragment());
        assertEquals("Modehaus Jungfernstieg", ((TextView) a.findViewById(R.id.location_header)).getText().toString());
        assertEquals(AT_MODEHAUS[0], map[0].getCameraPosition().target.latitude, 0);
        assertEquals(AT_MODEHAUS[1], map[0].getCameraPosition().target.longitude, 0);
        for (Marker m : map[0].getMarkers()) {
            assertEquals(m == modehaus ? R.drawable.marker_highlight : R.drawable.marker, m.getIcon().getResourceId());
        }

        View details = a.findViewById(R.id.location_details_scrollview);
        drag(a, details, 3, -300);
        assertTrue(locations.isSlidingPanelExpanded());
        assertEquals(0, details.getScrollY());
        drag(a, details, 300, -150);
        assertTrue(locations.isSlidingPanelExpanded());
        assertTrue(details.getScrollY() > 0);
        details.scrollTo(0, 0);
        drag(a, details, 100, 100);
        assertTrue(locations.isSlidingPanelAnchored());
        assertEquals(GoogleMapFragment.MAP_ZOOM_IN, map[0].getCameraPosition().zoom, 0);
        run.finish();
    }

    /** A finger put down y pixels below the view's top and moved dy pixels in 30 steps, then lifted; the panel settles. */
    private static void drag(MainActivity a, View view, int y, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = a.getWindow().getDecorView();
        for (int i = 0; i <= 31; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 31 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x,
                    at[1] + y + dy * Math.min(i, 30) / 30f, 0));
            LocationRun.frames(a, 16);
        }
        LocationRun.frames(a, 1500);
    }

    /** Each row as the list's adapter draws it: "name distance". */
    private static List<String> rows(GridView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.list_row_header)).getText() + " "
                    + ((TextView) row.findViewById(R.id.list_row_distance)).getText());
        }
        return rows;
    }
}
