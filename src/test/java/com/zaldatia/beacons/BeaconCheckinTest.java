package com.zaldatia.beacons;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zaldatia.AppRun;
import com.zaldatia.NavSupport;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YBeacon;
import com.zaldatia.obj.YCampaign;
import com.zaldatia.service.DelayedMessageService;
import com.zaldatia.util.DBControl;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import evmedor.zaldatia.beacons.ZaldatiaBeaconUtil;

import static com.zaldatia.beacons.BeaconTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A beacon seen in front, in the background and with the app closed, the notification's tap and
 * the delayed message, the lines of the admin's beacon log.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconCheckinTest {

    /** Writes the location's campaign of today, running from begin to end, as getLocationList stores one. */
    private static void campaignToday(MainActivity activity, int locationId, String begin, String end) {
        YCampaign campaign = new YCampaign();
        campaign.setLocationId(locationId);
        campaign.setWeekday(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        campaign.setBegin(begin);
        campaign.setEnd(end);
        campaign.setZaldatiaForCampaignDay(5);
        DBControl db = DBControl.getInstance(activity);
        db.open();
        db.addCampaign(campaign);
        db.close();
    }

    /**
     * Two shops' beacons come close: each gives a check-in with the bonus of a campaign running now
     * (none for one outside its hours), a bubble, the sync to the server and the tick on the open
     * details; each beacon with a delayed message sets its own alarm, whose service shows that
     * message later.
     */
    @Test
    public void strongSignalsCheckInAndTheDelayedMessageFollows() throws Exception {
        bluetooth(true);
        AppRun run = AppRun.start(false);
        MainActivity activity = run.activity();
        AppRun.register(activity);
        loadLocations(activity);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 12);
        String notNow = new SimpleDateFormat("HH:mm").format(later.getTime());
        campaignToday(activity, 11, "00:00", "23:59:59");
        campaignToday(activity, 13, notNow, notNow);
        openDetails(activity, 11);
        BluetoothAdapter.LeScanCallback scan = nextScan();

        hear(scan, 101, -60);
        AppRun.settle(200);
        assertTrue(NavSupport.showsText(activity, "+15"));
        assertEquals(activity.getString(R.string.location_checkindone), ((TextView) activity.findViewById(R.id.txtCheckIn)).getText().toString());
        DBControl db = DBControl.getInstance(activity);
        db.open();
        YBeacon books = db.getBeacon(103);
        books.setDelayedMessage("Heute signiert die Autorin im 2. Stock.");
        books.setDelayTime(600);
        db.addBeacon(books);
        db.close();
        hear(scan, 103, -70);
        AppRun.settle(200);
        assertTrue(NavSupport.showsText(activity, "+10"));

        List<ObjectNode> synced = BeaconTestSupport.<Map<Integer, List<ObjectNode>>>server("activities").get(activity.getUserdata().getUserId());
        AppRun.waitFor(() -> synced.size() == 3, 5000); // the start bonus and the two check-ins
        assertEquals("checkin 11", synced.get(1).get("activityType").asText() + " " + synced.get(1).get("locationId"));
        assertEquals("checkin 13", synced.get(2).get("activityType").asText() + " " + synced.get(2).get("locationId"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 595000) < 5000);
            Intent delayed = shadowOf(alarm.operation).getSavedIntent();
            Robolectric.buildService(DelayedMessageService.class, delayed).create().startCommand(0, 1);
        }
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        AppRun.waitFor(() -> notifications.getNotification(100101) != null && notifications.getNotification(100103) != null, 5000);
        Notification shown = notifications.getNotification(100101);
        assertEquals("Kaffeerösterei am Rathaus", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Danke für deinen Besuch – heute 10 % auf alle Bohnen.", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(11, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("locationid", 0));
        shown = notifications.getNotification(100103);
        assertEquals("Heute signiert die Autorin im 2. Stock.", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(13, shadowOf(shown.contentIntent).getSavedIntent().getIntExtra("locationid", 0));
        run.finish();
    }

    private static final String COME_IN = "Schön, dass du da bist! Neue Kollektion im 1. Stock.";

    /** Beacon 102 heard again, its earlier samples aged out (and its come-in window over, if said so). */
    private static boolean comeInShownAgain(MainActivity activity, BluetoothAdapter.LeScanCallback scan, int rssi, boolean windowOver) {
        Crouton.clearCroutonsForActivity(activity);
        ZaldatiaBeaconUtil.getInstance().addMillis(601000);
        if (windowOver) {
            BeaconController.getInstance().getBeaconsShownMessage().put(102, System.currentTimeMillis() - 3 * 3600000L);
        }
        hear(scan, 102, rssi);
        AppRun.settle(200);
        return NavSupport.showsText(activity, COME_IN);
    }

    /**
     * Weak signals bring the shop's come-in message once in its three-hour window and none after
     * the day's check-in; an id that no shop has is passed over.
     */
    @Test
    public void weakSignalsInviteInOncePerWindow() throws Exception {
        bluetooth(true);
        AppRun run = AppRun.start(false);
        MainActivity activity = run.activity();
        AppRun.register(activity);
        loadLocations(activity);
        BluetoothAdapter.LeScanCallback scan = nextScan();
        ZaldatiaBeaconUtil.getInstance().setReportEverySeconds(0); // every sighting reaches the app
        Crouton.clearCroutonsForActivity(activity); // the registration's message has had its time

        hear(scan, 555, -60);
        hear(scan, 102, -90);
        AppRun.settle(200);
        assertTrue(NavSupport.showsText(activity, COME_IN));
        assertFalse(comeInShownAgain(activity, scan, -90, false));
        assertTrue(comeInShownAgain(activity, scan, -90, true));
        assertFalse(comeInShownAgain(activity, scan, -60, false));
        assertTrue(NavSupport.showsText(activity, "+15"));
        assertFalse(comeInShownAgain(activity, scan, -90, true));

        List<ObjectNode> synced = BeaconTestSupport.<Map<Integer, List<ObjectNode>>>server("activities").get(activity.getUserdata().getUserId());
        AppRun.waitFor(() -> synced.size() == 2, 5000);
        AppRun.settle(500);
        assertEquals("checkin 12", synced.get(1).get("activityType").asText() + " " + synced.get(1).get("locationId"));
        assertEquals(2, synced.size());
        run.finish();
    }

    /**
     * In the background a check-in is a notification, and its tap opens the shop's details, though
     * another shop's notification came later; once the app is closed one generic notification
     * stands for every beacon and nothing is recorded.
     */
    @Test
    public void inTheBackgroundNotificationsStandForTheBubble() throws Exception {
        bluetooth(true);
        AppRun run = AppRun.start(false);
        MainActivity activity = run.activity();
        AppRun.register(activity);
        loadLocations(activity);
        BluetoothAdapter.LeScanCallback scan = nextScan();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        run.main.pause();
        hear(scan, 102, -60);
        AppRun.settle(200);
        Notification checkin = notifications.getNotification(100102);
        assertEquals("Modehaus Jungfernstieg", checkin.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Check-in erfolgreich: +15 Zaldatia", checkin.extras.getString(Notification.EXTRA_TEXT));
        assertFalse(NavSupport.showsText(activity, "+15"));
        hear(scan, 101, -90); // another shop's come-in notification follows
        AppRun.settle(200);
        assertEquals("Kaffeerösterei am Rathaus", notifications.getNotification(100101).extras.getString(Notification.EXTRA_TITLE));
        run.main.newIntent(shadowOf(checkin.contentIntent).getSavedIntent()).resume();
        AppRun.waitFor(() -> NavSupport.showsText(activity, "Modehaus Jungfernstieg"), 5000);
        assertEquals("LocDetails", activity.getCurrentFragment());
        assertEquals("Jungfernstieg 30", ((TextView) activity.findViewById(R.id.location_address1)).getText().toString());

        run.main.pause().stop().destroy();
        hear(scan, 103, -60);
        hear(scan, 1003, -60);
        Notification common = notifications.getNotification(100103);
        assertEquals(activity.getString(R.string.notification_common), common.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, notifications.size());
        List<ObjectNode> synced = BeaconTestSupport.<Map<Integer, List<ObjectNode>>>server("activities").get(activity.getUserdata().getUserId());
        AppRun.settle(500);
        assertEquals(2, synced.size()); // the start bonus and the check-in at 102
    }

    /**
     * The admin's beacon log gets a line for each sighting of this app's beacons, with the battery
     * where the beacon's type gives one; each beacon's battery reaches the server once.
     */
    @Test
    public void sightingsAreLoggedAndEachBatteryIsSentOnce() throws Exception {
        bluetooth(true);
        AppRun run = AppRun.start(false);
        MainActivity activity = run.activity();
        login(activity, "admin@app.example", "admin123");
        AppRun.drawer(activity, R.id.drawerLinkToAdmin);
        activity.findViewById(R.id.admin_beaconlog).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.admin_beaconlog_content) != null, 5000);
        BluetoothAdapter.LeScanCallback scan = nextScan();
        ZaldatiaBeaconUtil.getInstance().setReportEverySeconds(0);

        hear(scan, ZALDATIA_UUID, 1003, -90, -65);
        hear(scan, ZALDATIA_UUID, 555, -60, -65);
        hear(scan, ESTIMOTE_UUID, 1003, -60, -65);
        ZaldatiaBeaconUtil.getInstance().addMillis(5000);
        hear(scan, ZALDATIA_UUID, 1003, -90, -70);
        String[] log = ((TextView) activity.findViewById(R.id.admin_beaconlog_content)).getText().toString().split("\n");
        assertEquals(4, log.length);
        assertTrue(log[1], log[1].endsWith(" Beacon -> ID: 1003 / RSSI: -90 / Battery %: 72"));
        assertTrue(log[2], log[2].endsWith(" Beacon -> ID: 555 / RSSI: -60"));
        assertTrue(log[3], log[3].endsWith(" Beacon -> ID: 1003 / RSSI: -90 / Battery %: 50"));
        Map<Integer, Integer> batteries = server("batteryPercent");
        AppRun.waitFor(() -> batteries.containsKey(1003), 5000);
        AppRun.settle(500);
        assertEquals(72, batteries.get(1003).intValue());
        run.finish();
    }
}
