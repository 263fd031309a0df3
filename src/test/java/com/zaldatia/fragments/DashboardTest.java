package com.zaldatia.fragments;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.zaldatia.AppRun;
import com.zaldatia.NavSupport;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YPromotionAndOnlineLocation;
import com.zaldatia.util.CustomAdapterViewFlipper;
import com.zaldatia.util.CustomViewFlipper;
import com.zaldatia.util.ZaldatiaRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The promotions gallery flips every 4 s, a swipe pages it (and stops the flipping), a tap
     * opens the shown promotion's link.
     */
    @Test
    public void promotionsFlipSwipeAndOpenTheirLink() {
        AppRun run = AppRun.start(false);
        MainActivity a = run.activity();
        CustomAdapterViewFlipper gallery = (CustomAdapterViewFlipper) a.findViewById(R.id.dashboardPromotionGallery);
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(0, gallery.getDisplayedChild());
        // Robolectric reports its windows as not shown (GONE); a device shows this one.
        gallery.dispatchWindowVisibilityChanged(View.VISIBLE);
        NavSupport.idle(4100);
        assertEquals(1, gallery.getDisplayedChild());

        touch(gallery, 300, 100);
        assertEquals(0, gallery.getDisplayedChild());
        assertFalse(gallery.isFlipping());

        touch(gallery, 100, 100);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ZaldatiaRequest.getBaseUrl() + "getInfoContent.php?id=2", intent.getDataString());
        run.finish();
    }

    /**
     * A finger down at fromX and up at toX.
     */
    private static void touch(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 50, 0));
        NavSupport.idle(500);
    }

    /**
     * Logged out: the counters show 0 and open the activities; the robot welcomes (how-to link)
     * and offers registration and Facebook, shows the device status (Bluetooth off: its tap asks
     * to enable it), the newest feed lookbook and the like button; a swipe pages the cards, a
     * vertical drag scrolls the dashboard.
     */
    @Test
    public void robotAndCountersForALoggedOutUser() {
        AppRun run = AppRun.start(false);
        MainActivity a = run.activity();
        CustomViewFlipper robot = (CustomViewFlipper) a.findViewById(R.id.dashboardRobot);
        assertEquals(5, robot.getChildCount());
        assertNotNull(robot.getChildAt(0).findViewById(R.id.widgetLinkToHowTo));
        assertNotNull(robot.getChildAt(1).findViewById(R.id.widgetLinkToEmailRegister));
        assertNotNull(robot.getChildAt(2).findViewById(R.id.widget_device_status_bluetooth_image));
        assertNotNull(AppRun.findText(robot.getChildAt(3), "Streetstyle Hamburg", false));
        assertNotNull(robot.getChildAt(4).findViewById(R.id.likeView));
        touch(robot, 300, 100);
        assertEquals(1, robot.getDisplayedChild());

        // a vertical drag on the robot scrolls the dashboard on from where it stands
        View dashboard = a.findViewById(R.id.dashboard);
        dashboard.scrollTo(0, 100);
        long now = SystemClock.uptimeMillis();
        robot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 50, 0));
        robot.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 10, 0));
        assertEquals(140, dashboard.getScrollY());
        robot.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 300, 70, 0));
        assertEquals(80, dashboard.getScrollY());

        a.findViewById(R.id.widget_device_status_bluetooth_image).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        Object[][] clicks = {
                {R.id.widgetLinkToEmailRegister, "Register"},
                {R.id.widgetLinkToFacebookLogin, "FacebookLogin"},
                {R.id.widgetLinkToHowTo, "InfoContent"},
                {R.id.activities_scan, "Activities"},
                {R.id.activities_zaldatia_image, "Activities"},
        };
        for (Object[] click : clicks) {
            a.findViewById(R.id.iv_tabbar_center).performClick();
            NavSupport.idle(500);
            assertEquals("0", ((TextView) a.findViewById(R.id.activities_zaldatia)).getText().toString());
            a.findViewById((Integer) click[0]).performClick();
            NavSupport.idle(500);
            assertTrue((String) click[1], NavSupport.shown(a, (String) click[1]));
        }
        run.finish();
    }

    /**
     * Logged in: the counters show the user's balance; the robot shows the device status, the
     * nearest shop with a check-in, the feed lookbook (opens the feed), the like button and the
     * next reward above the balance with the points still needed.
     */
    @Test
    public void robotAndCountersForALoggedInUser() throws Exception {
        AppRun run = NavSupport.startAs(NavSupport.newUser());
        MainActivity a = run.activity();
        a.findViewById(R.id.iv_tabbar_center).performClick();
        NavSupport.idle(500);
        assertEquals("50", ((TextView) a.findViewById(R.id.activities_zaldatia)).getText().toString());
        CustomViewFlipper robot = (CustomViewFlipper) a.findViewById(R.id.dashboardRobot);
        assertEquals(5, robot.getChildCount());
        assertNotNull(robot.getChildAt(0).findViewById(R.id.widget_device_status_bluetooth_image));
        assertEquals(a.getString(R.string.widget_next_location), text(robot.getChildAt(1), R.id.widget_register_text));
        assertEquals("Kaffeerösterei am Rathaus", text(robot.getChildAt(1), R.id.widget_next_location_header));
        assertEquals("Streetstyle Hamburg", text(robot.getChildAt(2), R.id.widget_feed_title));
        assertNotNull(robot.getChildAt(3).findViewById(R.id.likeView));
        assertEquals("10-Euro-Gutschein Modehaus", text(robot.getChildAt(4), R.id.widget_next_reward_header));
        assertEquals("nur noch 100 Exampoints", text(robot.getChildAt(4), R.id.widget_next_reward_yointstogo));

        a.findViewById(R.id.widget_feed_row_image).performClick();
        NavSupport.idle(500);
        assertTrue(NavSupport.shown(a, "Feed"));
        run.finish();
    }

    /**
     * Over 100 km from the nearest shop the robot leads with that shop, marked too far away, and
     * the device status (location on, and no Bluetooth on this device) and the feed follow.
     */
    @Test
    public void robotMarksTheNextShopTooFarAway() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location munich = new Location(LocationManager.GPS_PROVIDER);
        munich.setLatitude(48.137);
        munich.setLongitude(11.575);
        munich.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(munich);
        AppRun run = NavSupport.startAs(NavSupport.newUser());
        MainActivity a = run.activity();
        a.findViewById(R.id.iv_tabbar_center).performClick();
        NavSupport.idle(500);
        CustomViewFlipper robot = (CustomViewFlipper) a.findViewById(R.id.dashboardRobot);
        assertEquals(a.getString(R.string.widget_next_location_toofaraway), text(robot.getChildAt(0), R.id.widget_register_text));
        assertEquals("Buchhandlung Mönckebergstraße", text(robot.getChildAt(0), R.id.widget_next_location_header));
        assertNotNull(robot.getChildAt(1).findViewById(R.id.widget_device_status_bluetooth_image));
        assertEquals("Streetstyle Hamburg", text(robot.getChildAt(2), R.id.widget_feed_title));
        run.finish();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The online location comes first in the gallery for a logged-in user. Offline a tap only
     * shows its message; online it records the visit, shows the points bubble (then its link),
     * syncs, the next online location is fetched and shown in its place, and the counters show the
     * new points.
     */
    @Test
    public void onlineLocationVisitShowsTheNextOne() throws Exception {
        JsonNode user = NavSupport.newUser();
        AppRun run = NavSupport.startAs(user);
        final MainActivity a = run.activity();
        a.findViewById(R.id.iv_tabbar_center).performClick();
        NavSupport.idle(500);
        final CustomAdapterViewFlipper gallery = (CustomAdapterViewFlipper) a.findViewById(R.id.dashboardPromotionGallery);
        AppRun.waitFor(() -> gallery.getAdapter().getCount() == 3, 10000);
        assertEquals(901, ((YPromotionAndOnlineLocation) gallery.getAdapter().getItem(0)).getLocationId());
        assertEquals("5", ((TextView) gallery.getCurrentView().findViewById(R.id.promotion_yointsforVisit)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        touch(gallery, 100, 100);
        assertTrue(NavSupport.waitForText(a, a.getString(R.string.onlinelocation_offline)));
        shadowOf(cm).setActiveNetworkInfo(network);

        touch(gallery, 100, 100);
        assertTrue(NavSupport.showsText(a, "+5"));
        AppRun.waitFor(() -> gallery.getAdapter().getCount() == 3
                && ((YPromotionAndOnlineLocation) gallery.getAdapter().getItem(0)).getLocationId() == 902, 10000);
        JsonNode visits = NavSupport.server("getActivities", "userId", user.get("userId").asText(), "token", user.get("token").asText());
        assertTrue(visits.toString().contains("onlinelocationvisit"));
        // the sync's summary (start bonus and visit) is MainActivity's: the dashboard shows it next time
        AppRun.waitFor(() -> a.getUserActivitySummary().getCurrentZaldatia() == 55, 10000);
        a.findViewById(R.id.iv_tabbar_right).performClick();
        NavSupport.idle(500);
        a.findViewById(R.id.iv_tabbar_center).performClick();
        NavSupport.idle(500);
        assertEquals("55", text(a.findViewById(R.id.dashboard), R.id.activities_zaldatia));

        NavSupport.idle(3000);
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals("https://nordlicht.example/", link.getDataString());
        run.finish();
    }

    /**
     * The id and token an older install stored log in through the server: the drawer changes,
     * the account screen opens with the success message, and the stored pair is removed.
     */
    @Test
    public void migrationLoginOpensTheAccount() throws Exception {
        JsonNode user = NavSupport.newUser();
        AppRun run = NavSupport.startAs(user);
        MainActivity a = run.activity();
        assertTrue(NavSupport.waitForText(a, a.getString(R.string.login_success)));
        assertEquals(user.get("userId").asInt(), a.getUserdata().getUserId());
        assertEquals(50, a.getUserActivitySummary().getCurrentZaldatia());
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewgroup_button_useraccount).getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).contains("yUserId"));
        run.finish();
    }

    /**
     * A pair the server refuses shows its message and opens the login; the user stays logged out.
     */
    @Test
    public void refusedMigrationOpensTheLogin() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("yUserId", 999999).putString("yToken", "stale").commit();
        AppRun run = AppRun.start(false);
        MainActivity a = run.activity();
        AppRun.waitFor(() -> NavSupport.shown(a, "Login"), 10000);
        assertTrue(NavSupport.waitForText(a, a.getString(R.string.login_immigration_failed)));
        assertFalse(a.existUserdata());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).contains("yToken"));
        run.finish();
    }
}
