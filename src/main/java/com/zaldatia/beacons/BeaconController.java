/*
 * Reacts to beacon sightings reported by ZaldatiaBeaconUtil and drives periodic scanning through
 * BeaconScanHandler. executeBeaconAction has to run first: it stores the MainActivity that every
 * later callback uses for context, database, notifications and UI, and on first use registers this
 * object as the beacon delegate. Each approach reading is compared with the beacon's signal
 * threshold. A weaker signal gives a come-in message at most once per three hours. A stronger one
 * records an offline check-in, notifies the user, may schedule a delayed message through
 * AlarmManager and starts a sync. Two in-memory maps hold per-beacon state: when a message was
 * last shown, and which battery levels were already reported.
 */
package com.zaldatia.beacons;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YActivityOffline;
import com.zaldatia.obj.YBeacon;
import com.zaldatia.obj.YCampaign;
import com.zaldatia.obj.YLocation;
import com.zaldatia.service.DelayedMessageService;
import com.zaldatia.util.AnimationHelper;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.EventBus;
import com.zaldatia.util.Helper;
import com.zaldatia.util.ZaldatiaRequest;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import evmedor.zaldatia.beacons.BeaconDelegate;
import evmedor.zaldatia.beacons.BeaconType;
import evmedor.zaldatia.beacons.ZaldatiaBeaconUtil;
import evmedor.zaldatia.ble.IBeaconDetectorCallback;

/**
 * Receives beacon events from ZaldatiaBeaconUtil and turns them into come-in messages, offline
 * check-ins and notifications. It also starts and stops scanning through BeaconScanHandler. Every
 * UI and system call goes through mMainActivity, which the latest executeBeaconAction call sets.
 */
public class BeaconController implements BeaconDelegate, IBeaconDetectorCallback {

    // scan steps
    public static final String CMD_START_SCAN = "startScan";
    public static final String CMD_STOP_SCAN = "stopScan";
    public static final String CMD_FORGET_ALL = "forgetAll";

    // other steps
    public static final String CMD_DELAYED_MESSAGE = "delayedMessage";


    private static final String TAG = BeaconController.class.getSimpleName();
    /**
     * Lazily created shared instance; the public constructor still allows separate instances that
     * share no state with it.
     */
    private static BeaconController sInstance;

    private MainActivity mMainActivity;
    /**
     * Maps a beacon id to the epoch-millis time its come-in message was shown or its check-in was
     * recorded. An entry older than three hours is dropped on that beacon's next weak-signal
     * reading.
     */
    private HashMap<Integer, Long> mBeaconsShownMessage = new HashMap<>();
    /**
     * Beacon ids whose battery percent has been sent, with the value sent. This class never
     * removes entries, so each beacon is reported at most once per controller.
     */
    private HashMap<Integer, Integer> mBeaconsUpdatePercent = new HashMap<>();
    /**
     * Request code for the enable-Bluetooth dialog; handleActivityResult ignores results with any
     * other code.
     */
    public static final int REQUEST_ENABLE_BT = 33;
    /**
     * True while the enable-Bluetooth dialog is pending, so repeated not-switched-on callbacks
     * don't open more dialogs; handleActivityResult clears it.
     */
    public boolean request_enable_bt_show = false;

    /**
     * Lets the generic close-mode notification appear only once; it is re-armed by the next
     * approach handled in any other mode.
     */
    public boolean showCommonMessage = true;
    /**
     * Single worker thread, so stop and forget commands run off the caller's thread but in the
     * order they were issued.
     */
    private ExecutorService mExecutor;

    public static BeaconController getInstance() {
        if (sInstance == null) {
            sInstance = new BeaconController();
        }

        return sInstance;
    }

    /**
     * Constructor.
     */
    public BeaconController() {
        mExecutor = Executors.newSingleThreadExecutor();
    }


    // this method can be extended when other beacon commands are relevant within your app.
    public boolean executeBeaconAction(Activity activity, final String action, Object... params) {

        boolean isCalled = true;
        Log.d(TAG, "Beacon Action Called -> " + action);
        // The activity must be a MainActivity, or this cast throws ClassCastException; the stored
        // reference is replaced on every call and used by all delegate callbacks.
        mMainActivity = (MainActivity) activity;

        // init beacon controller if not already done
        if (ZaldatiaBeaconUtil.getInstance().getBeaconDelegate() == null) {

            // set error controller settings
            ZaldatiaBeaconUtil.getInstance().setBackgroundmode("off");
            // This setup runs only while no delegate is registered. Registering this object makes
            // it the receiver of detection, approach and Bluetooth callbacks, with the current
            // MainActivity as context.
            ZaldatiaBeaconUtil.getInstance().setBeaconDelegate(BeaconController.this);
            ZaldatiaBeaconUtil.getInstance().setAndroidContext(mMainActivity);
            // Optimistic defaults: showBluetoothNotSupported or a declined enable request later
            // flip these flags, and only this block resets them.
            BeaconScanHandler.getInstance().setBluetoothsupported(true);
            BeaconScanHandler.getInstance().setUserwantnobluetooth(false);

            // check if device supports ibeacons
            BeaconScanHandler.getInstance().setDeviceabletodetectbeacons(ZaldatiaBeaconUtil.getInstance().isDeviceAbleToDetectBeacons());
        }

        // START_SCAN runs on the caller's thread. clearScans drops any pending runner so that two
        // chains never run at once, then the first runner is posted with a fixed, non-rising
        // interval.
        if (action.equals(CMD_START_SCAN)) {

            // check if scanning is allowed
            if (BeaconScanHandler.getInstance().isDeviceabletodetectbeacons() && BeaconScanHandler.getInstance().isBluetoothsupported()) {
                BeaconScanHandler.getInstance().clearScans();
                // Example: a 2000 ms scan duration makes the first scan start 5000 ms after this
                // call and repeat every 5000 ms.
                BeaconScanHandler.getInstance().addDelayedTask(BeaconScanHandler.getInstance().getScanDelay(), false);
            }

        } else if (action.equals(CMD_STOP_SCAN)) {
            // Stopping is queued on the executor and so happens asynchronously. A START_SCAN
            // issued right after can have its new runner removed when this task runs.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    BeaconScanHandler.getInstance().clearScans();
                }
            });

        } else if (action.equals(CMD_FORGET_ALL)) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the same worker as stop, after any stop issued earlier.
                    ZaldatiaBeaconUtil.getInstance().forgetAllBeacons();
                }
            });

        } else {
            // DELAYED_MESSAGE expects four parameters whose toString values are integers: beacon
            // id, notification id, delay and grace period. Fewer parameters throw
            // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
            if (action.equals(CMD_DELAYED_MESSAGE)) {
                Log.d(DelayedMessageService.class.getSimpleName(), "ACTION::" + DelayedMessageService.class.getSimpleName());
                Intent mServiceIntent = new Intent(mMainActivity, DelayedMessageService.class);
                Bundle bundle = new Bundle();
                bundle.putInt("beaconid", Integer.parseInt(params[0].toString()));
                bundle.putInt("notificationid", Integer.parseInt(params[1].toString()));
                bundle.putInt("delay", Integer.parseInt(params[2].toString()));
                bundle.putInt("gracePeriod", Integer.parseInt(params[3].toString()));
                mServiceIntent.putExtra("delayed_message", bundle);
                // The service gets only these four ints under delayed_message. The alarm path in
                // didApproachBeacon also passes the message and location data.
                mMainActivity.startService(mServiceIntent);
            }

            // Returns false for DELAYED_MESSAGE as well as for unknown actions; only the three
            // scan commands return true.
            isCalled = false;
        }

        return isCalled;
    }

    // ------------------------------------------------------ Beacon Delegate ------------------------------------------------------

    @Override
    public void iBeaconDetected(BeaconType beaconType, String region, int encodedBeaconId, int rssi, int rssiAt1Meter, Integer batteryMv) {
        // here we can enter code how the beacons within a specific region will be handled
    }

    /**
     * In close mode nothing is looked up: one generic notification is shown until
     * showCommonMessage is re-armed, and the method returns before the database work and the
     * battery logging.
     */
    @Override
    public void didApproachBeacon(BeaconType btype, int beaconId, int rssi, String backgroundmode) {

        // set zaldatia app notification
        if (ZaldatiaBeaconUtil.getInstance().getBackgroundmode().equals("close")) {

            if (showCommonMessage) {

                // The notification id is 100000 plus the beacon id, the same scheme the per-beacon
                // notifications use. A later notification for this beacon therefore replaces this
                // one.
                final NotificationManager mNotificationManager = (NotificationManager) mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                final Notification.Builder mBuilder = new Notification.Builder(mMainActivity)
                        .setSmallIcon(R.drawable.small_white_logo)
                        .setContentTitle(mMainActivity.getString(R.string.app_name_long))
                        .setContentText(mMainActivity.getString(R.string.notification_common))
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(false)
                        .setLights(0xFF56BBAB, 300, 100) // Set the argb value that you would like the LED on the device to blink, as well as the rate.
                        .setPriority(Notification.PRIORITY_MAX)
                        .setTicker(mMainActivity.getString(R.string.app_name_long) + " - " + mMainActivity.getString(R.string.notification_common));

                // framework 5.x and later
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    mBuilder.setColor(mMainActivity.getResources().getColor(R.color.zaldatia));

                // The icon loads asynchronously and is set on the builder as the large icon only
                // when the bitmap arrives; a failed load sets nothing.
                Picasso.with(mMainActivity)
                        .load(R.drawable.icon)
                        .noPlaceholder()
                        .into(new Target() {

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                mBuilder.setLargeIcon(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        });

                Intent actionOnClick = new Intent(mMainActivity, MainActivity.class);
                actionOnClick.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                // generic notification. SINGLE_TOP avoids creating a new MainActivity when one is
                // already on top.
                PendingIntent pIntent = PendingIntent.getActivity(mMainActivity, 0, actionOnClick, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pIntent);
                mBuilder.setAutoCancel(true);
                mBuilder.setOnlyAlertOnce(true);

                mNotificationManager.notify(100000 + beaconId, mBuilder.build());

                showCommonMessage = false;
            }

            return;
        }

        // The database stays open for the whole lookup and is closed in finally, even when a step
        // below throws.
        DBControl db = DBControl.getInstance(mMainActivity);
        db.open();

        try {

            // Any approach outside close mode re-arms the generic close-mode notification.
            showCommonMessage = true;
            YBeacon beacon = db.getBeacon(beaconId);

            // Unknown beacons, missing locations and locations without check-in are skipped
            // silently; the battery logging below still runs for them.
            if (beacon != null) {
                YLocation location = db.getLocation(beacon.getLocationId());
                if (location != null && location.hasCheckin()) {

                    // Computed before the signal split because both branches use it: a check-in
                    // within the location's frequency suppresses both the come-in message and a
                    // new check-in.
                    boolean existCheckinToday = db.existCheckinForLocationToday(location.getLocationId(), location.getCheckinFrequence());

                    // RSSI values are negative dBm, so a smaller value means a weaker signal. With
                    // a maxRssi of -70, a reading of -80 takes the come-in branch and -65 takes
                    // the check-in branch.
                    Log.d(TAG, "rssi<beacon.getMaxRssi()::" + beacon.getMaxRssi() + " -> " + (rssi < beacon.getMaxRssi()));

                    // signal below the beacon's check-in threshold: show the come-in message
                    if (rssi < beacon.getMaxRssi()) {

                        // reset if needed
                        if (mBeaconsShownMessage.containsKey(beacon.getBeaconId()) &&
                                TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - mBeaconsShownMessage.get(beacon.getBeaconId())) >= 3) {
                            // toHours truncates, so an entry is dropped only after three whole
                            // hours. Example: 2 h 59 min gives 2, which keeps the message
                            // suppressed.
                            mBeaconsShownMessage.remove(beacon.getBeaconId());
                        }

                        Log.d(TAG, "mBeaconsShownMessage.containsKey::" + beacon.getBeaconId() + " -> " + mBeaconsShownMessage.containsKey(beacon.getBeaconId()));

                        // did we show the message during the last three hours?
                        if (!existCheckinToday && !mBeaconsShownMessage.containsKey(beacon.getBeaconId())) {

                            // send notification if background mode is on
                            if (ZaldatiaBeaconUtil.getInstance().getBackgroundmode().equals("on")
                                    && (mMainActivity.getUserdata().getNotificationEnabled() == 1 || mMainActivity.getUserdata().getUserId() == -1)) {
                                // A system notification is used only in on mode, and only when
                                // notifications are enabled or no user is registered (id -1);
                                // otherwise the message appears in-app via Helper.showMessage.
                                final NotificationManager mNotificationManager = (NotificationManager) mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                                final Notification.Builder mBuilder = new Notification.Builder(mMainActivity)
                                        .setSmallIcon(R.drawable.small_white_logo)
                                        .setContentTitle(location.getLocationName())
                                        .setContentText(beacon.getBeaconMessage())
                                        .setWhen(System.currentTimeMillis())
                                        .setShowWhen(false)
                                        .setLights(0xFF56BBAB, 300, 100) // Set the argb value that you would like the LED on the device to blink, as well as the rate.
                                        .setPriority(Notification.PRIORITY_MAX)
                                        .setTicker(location.getLocationName() + " - " + beacon.getBeaconMessage());

                                // framework 5.x and later
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    mBuilder.setColor(mMainActivity.getResources().getColor(R.color.zaldatia));

                                // Same asynchronous icon pattern as above, using the location logo
                                // with the app icon as placeholder.
                                Picasso.with(mMainActivity)
                                        .load(Helper.getLocationImagePath(location.getPartnerId(), location.getLogoIndex()))
                                        .placeholder(R.drawable.icon)
                                        .into(new Target() {

                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                                mBuilder.setLargeIcon(bitmap);
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                            }
                                        });

                                Intent actionOnClick = new Intent(mMainActivity, MainActivity.class);
                                actionOnClick.setAction("showLocationDetails");
                                actionOnClick.putExtra("locationid", location.getLocationId());
                                actionOnClick.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Using the location id as request code keeps one PendingIntent
                                // per location, so another location's notification does not
                                // overwrite its locationid extra.
                                PendingIntent pIntent = PendingIntent.getActivity(mMainActivity, location.getLocationId(), actionOnClick, PendingIntent.FLAG_UPDATE_CURRENT);
                                mBuilder.setContentIntent(pIntent);
                                mBuilder.setAutoCancel(true);
                                mBuilder.setOnlyAlertOnce(true);

                                mNotificationManager.notify(100000 + beacon.getBeaconId(), mBuilder.build());

                            } else {
                                Helper.showMessage(mMainActivity, beacon.getBeaconMessage(), Helper.getLocationImagePath(location.getPartnerId(), location.getLogoIndex()));
                            }

                            // track beacon activity
                            Helper.trackEvent(mMainActivity, "event", "sent_comeinmessage", "success");

                            // save beacon info to hash map
                            mBeaconsShownMessage.put(beacon.getBeaconId(), System.currentTimeMillis());
                        }

                    } else {

                        Log.d(TAG, "existCheckinToday -> " + existCheckinToday);

                        // has zaldatia already been saved today?
                        if (!existCheckinToday) {

                            // TRACKER
                            Helper.trackEvent(mMainActivity, "event", "checkin_beacon", "success");
                            Helper.trackAdjustEvent("ius7dm");

                            // get campaign day
                            YCampaign campaign = db.getCampaign(location.getLocationId(), Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);

                            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the
                            // campaign lookup above uses 0 for Sunday through 6 for Saturday. The
                            // bonus applies only when that day has a campaign with non-empty begin
                            // and end, and now lies between them.
                            boolean isValidTimeframe = false;

                            // check for time frame
                            if (campaign != null && !campaign.getBegin().isEmpty() && !campaign.getEnd().isEmpty()) {
                                isValidTimeframe = Helper.isNowInTimeframe(campaign.getBegin(), campaign.getEnd());
                            }

                            // save activity offline
                            YActivityOffline activity = new YActivityOffline();
                            // The offline record is stored before any UI work, so it is kept even
                            // if the notification or alarm code below throws. The sync near the
                            // end uploads it when that line is reached.
                            activity.setType("checkin");
                            activity.setPartnerid(location.getPartnerId());
                            activity.setLocationid(location.getLocationId());
                            activity.setBeaconid(beacon.getBeaconId());
                            activity.setLocationName(location.getLocationName());
                            activity.setLogoIndex(location.getLogoIndex());

                            // calculate zaldatia to be paid
                            if (isValidTimeframe) {
                                // Example: 10 check-in zaldatia plus a campaign day worth 5 gives
                                // 15.
                                activity.setZaldatia(location.getZaldatiaForCheckIn() + campaign.getZaldatiaForCampaignDay());
                            } else {
                                activity.setZaldatia(location.getZaldatiaForCheckIn());
                            }

                            activity.setCurrentRSSI(rssi);
                            // If getLastLocation returns null, the NullPointerException is caught
                            // below, so no check-in is stored and nothing is shown.
                            activity.setGpsAccuracy(Math.round(mMainActivity.getLastLocation().getAccuracy()));
                            activity.setLongitude("" + mMainActivity.getLastLocation().getLongitude());
                            activity.setLatitude("" + mMainActivity.getLastLocation().getLatitude());
                            activity.setTimestamp((int) Helper.getTimestamp());
                            db.addActivityOffline(activity);

                            // save beacon info to hash map
                            if (!mBeaconsShownMessage.containsKey(beacon.getBeaconId())) {
                                // Added only when absent, so an earlier come-in time is kept and
                                // its three-hour window is not restarted by the check-in.
                                mBeaconsShownMessage.put(beacon.getBeaconId(), System.currentTimeMillis());
                            }

                            // show zaldatia popup; the messages on screen go first, on the UI thread
                            mMainActivity.runOnUiThread(new Runnable() {
                                // Cancellation is queued on the UI thread and runs asynchronously,
                                // so it is not guaranteed to happen before the notification or
                                // bubble below.
                                @Override
                                public void run() {
                                    Crouton.cancelAllCroutons();
                                }
                            });
                            // Recomputes the same amount that was stored in the offline record,
                            // for use in the notification text or the bubble.
                            int zaldatia = 0;

                            // calculate zaldatia to be paid
                            if (isValidTimeframe) {
                                zaldatia = location.getZaldatiaForCheckIn() + campaign.getZaldatiaForCampaignDay();
                            } else {
                                zaldatia = location.getZaldatiaForCheckIn();
                            }

                            // In "on" or "close" mode a system notification is used when
                            // notifications are enabled or there is no registered user (id -1).
                            // Otherwise an in-app bubble is shown.
                            if ((ZaldatiaBeaconUtil.getInstance().getBackgroundmode().equals("on")
                                    || ZaldatiaBeaconUtil.getInstance().getBackgroundmode().equals("close"))
                                    && (mMainActivity.getUserdata().getNotificationEnabled() == 1 || mMainActivity.getUserdata().getUserId() == -1)) {

                                final NotificationManager mNotificationManager = (NotificationManager) mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                                final Notification.Builder mBuilder = new Notification.Builder(mMainActivity)
                                        .setSmallIcon(R.drawable.small_white_logo)
                                        .setContentTitle(location.getLocationName())
                                        .setContentText(String.format(mMainActivity.getString(R.string.notification_zaldatia_checkin), zaldatia))
                                        .setWhen(System.currentTimeMillis())
                                        .setShowWhen(false)
                                        .setLights(0xFF56BBAB, 300, 100) // Set the argb value that you would like the LED on the device to blink, as well as the rate.
                                        .setPriority(Notification.PRIORITY_MAX)
                                        .setTicker(location.getLocationName() + " - " + String.format(mMainActivity.getString(R.string.notification_zaldatia_checkin), zaldatia));

                                // framework 5.x and later
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    mBuilder.setColor(mMainActivity.getResources().getColor(R.color.zaldatia));

                                Picasso.with(mMainActivity)
                                        .load(Helper.getLocationImagePath(location.getPartnerId(), location.getLogoIndex()))
                                        .placeholder(R.drawable.icon)
                                        .into(new Target() {

                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                                mBuilder.setLargeIcon(bitmap);
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                            }
                                        });

                                Intent actionOnClick = new Intent(mMainActivity, MainActivity.class);
                                actionOnClick.setAction("showLocationDetails");
                                actionOnClick.putExtra("locationid", location.getLocationId());
                                actionOnClick.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                PendingIntent pIntent = PendingIntent.getActivity(mMainActivity, location.getLocationId(), actionOnClick, PendingIntent.FLAG_UPDATE_CURRENT);
                                mBuilder.setContentIntent(pIntent);
                                mBuilder.setAutoCancel(true);
                                mBuilder.setOnlyAlertOnce(true);

                                mNotificationManager.notify(100000 + beacon.getBeaconId(), mBuilder.build());

                            } else {
                                // The in-app bubble is shown in off mode, or when a registered
                                // user has notifications disabled.
                                AnimationHelper.showZaldatiaBubble(mMainActivity, location, zaldatia);
                            }

                            // are we sending a delayed message?
                            if (beacon.getDelayedMessage() != null && !beacon.getDelayedMessage().isEmpty() &&
                                    beacon.getDelayTime() > 0 &&
                                    (!mMainActivity.existUserdata() || mMainActivity.getUserdata() != null && mMainActivity.getUserdata().getNotificationEnabled() == 1)
                                    ) {

                                // Scheduled only for a non-empty delayed message with a positive
                                // delay, and only if there is no user data or the user's
                                // notifications are enabled.
                                AlarmManager am = (AlarmManager) mMainActivity.getSystemService(Context.ALARM_SERVICE);

                                // get time to wait in secs
                                int delay = beacon.getDelayTime() > 5 ? beacon.getDelayTime() - 5 : 0;
                                // The delay time is in seconds, shortened by 5. Example: 60 gives
                                // 55 s, so the alarm fires 55000 ms from now; 5 or less gives 0
                                // and fires at once. The long literal keeps the multiplication
                                // from overflowing int.
                                long futureInMillis = System.currentTimeMillis() + (delay * 1000L);

                                Intent mServiceIntent = new Intent(mMainActivity, DelayedMessageService.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("beaconid", beacon.getBeaconId());
                                // Matches the id of the check-in notification above: 100000 plus
                                // the beacon id.
                                bundle.putInt("notificationid", 100000 + beacon.getBeaconId());
                                bundle.putString("message", beacon.getDelayedMessage());
                                bundle.putInt("locationid", location.getLocationId());
                                bundle.putString("locationname", location.getLocationName());
                                bundle.putInt("partnerid", location.getPartnerId());
                                bundle.putInt("logoindex", location.getLogoIndex());
                                mServiceIntent.putExtra("delayed_message", bundle);
                                // The beacon id as request code, with FLAG_UPDATE_CURRENT, means a
                                // new check-in at the same beacon updates the extras.
                                // AlarmManager.set with that same PendingIntent then replaces the
                                // earlier alarm instead of adding another.
                                PendingIntent pendingIntent = PendingIntent.getService(mMainActivity, beacon.getBeaconId(), mServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                // RTC_WAKEUP uses wall-clock time and wakes the device; on newer
                                // platform versions set is inexact and may fire later than
                                // requested.
                                am.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
                            }

                            // TRIGGER SYNC
                            Helper.syncOfflineActivitiesWithServer(mMainActivity);

                            // bus event for updates UI
                            EventBus.getInstance().post(beacon);
                        }
                    }
                }
            }
        } catch (
                Exception e
                ) {
            // Any failure in the lookup or check-in path is only logged; steps already done, such
            // as the stored offline record, are not undone.
            Log.d(TAG, "didApproachBeacon Error", e);
        } finally {
            db.close();
        }

        // Battery and debug logging run for every reading outside close mode, even for unknown
        // beacons. They sit in their own try so that lookup failures don't stop them.
        try {

            // check for valid battery percent
            int batPercent = ZaldatiaBeaconUtil.getInstance().getLastBatteryPercent(beaconId);

            // save debug info to local txt
            mMainActivity.addEntryToBeaconLog(Helper.getTimeStringNow() + " Beacon -> " +
                    "ID: " + beaconId + " / " +
                    "RSSI: " + rssi +
                    (batPercent == -1 ? "" : " / Battery %: " + batPercent)
            );

            // try to save admin info -> only if internet available
            if (batPercent != -1 && !mBeaconsUpdatePercent.containsKey(beaconId) && Helper.isDeviceOnline(mMainActivity)) {
                // Sent once per beacon for this controller's lifetime, and only when a percent is
                // known (-1 means none) and the device is online. An offline reading is checked
                // again on the next approach.
                ZaldatiaRequest.getInstance().sendBeaconBatteryPercent(mMainActivity, beaconId, batPercent);
                mBeaconsUpdatePercent.put(beaconId, batPercent);
            }

        } catch (Exception e) {
            Log.d(TAG, "Error pass Beacon-Info to Admin");
        }
    }


    @Override
    public void markBluetoothStarted() {
        // nothing to do here right now
    }

    @Override
    public void markBluetoothAlive() {
        // nothing to do here right now
    }


    @Override
    public void showBluetoothNotSupported() {
        // Clearing scans and marking Bluetooth unsupported stops every later addDelayedTask and
        // START_SCAN; only the first-use setup in executeBeaconAction sets the flag back to true.
        BeaconScanHandler.getInstance().clearScans();
        BeaconScanHandler.getInstance().setBluetoothsupported(false);
        String errorMsg = "Bluetooth wird auf deinem Gerät nicht unterstützt.";

        Log.d(TAG, "err01: Bluetooth not supported!");
        Helper.showMessage(mMainActivity, errorMsg, "warn");
    }

    @Override
    public void showBluetoothNotSwitchedOn() {
        // Scanning stops in every case; the enable dialog opens only if none is pending and the
        // user has not declined before.
        BeaconScanHandler.getInstance().clearScans();

        if (!request_enable_bt_show && !BeaconScanHandler.getInstance().isUserwantnobluetooth()) {
            request_enable_bt_show = true;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Started with REQUEST_ENABLE_BT so that handleActivityResult can recognise the
            // answer.
            mMainActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        Log.d(TAG, "err02: Bluetooth not switched on!");
    }
    //
    // bluetooth relevant calls
    //

    ///
    /// handler after user has been asked to enable bluetooth
    ///
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != REQUEST_ENABLE_BT) {
            return;
        }

        // Enabling Bluetooth restarts scanning the same way START_SCAN does; addDelayedTask still
        // requires the supported flag.
        if (resultCode == Activity.RESULT_OK) {
            // check if device supports ibeacons
            if (BeaconScanHandler.getInstance().isDeviceabletodetectbeacons()) {

                BeaconScanHandler.getInstance().clearScans();
                BeaconScanHandler.getInstance().addDelayedTask(BeaconScanHandler.getInstance().getScanDelay(), false);
            }
        } else {
            // A refusal blocks further enable prompts until the first-use setup resets the flag.
            BeaconScanHandler.getInstance().setUserwantnobluetooth(true);
        }
        // Cleared for any matching result, so a later not-switched-on callback can prompt again.
        request_enable_bt_show = false;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller affect message suppression.
     */
    public HashMap<Integer, Long> getBeaconsShownMessage() {
        return mBeaconsShownMessage;
    }

    public void setBeaconsShownMessage(HashMap<Integer, Long> beaconsShownMessage) {
        // Replaces the whole suppression state; the given map is used as is.
        this.mBeaconsShownMessage = beaconsShownMessage;
    }
}
