package com.zaldatia.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YBeacon;
import com.zaldatia.obj.YLocation;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.Helper;

/**
 * Shows a beacon's delayed message as a notification. Started with the Bundle extra
 * "delayed_message": either from the alarm BeaconController sets after a check-in (message,
 * location id and name, partner id and logo index are in the bundle), or from
 * executeBeaconAction(CMD_DELAYED_MESSAGE), which passes only the beacon and notification ids, a
 * delay in seconds and a grace period (not read here); then the service waits that long and takes
 * the message and location from the database.
 */
public class DelayedMessageService extends IntentService {

    private static final String TAG = DelayedMessageService.class.getSimpleName();

    public DelayedMessageService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent == null ? null : intent.getBundleExtra("delayed_message");
        if (bundle == null) {
            return;
        }

        String message = bundle.getString("message");
        int locationId = bundle.getInt("locationid");
        String locationName = bundle.getString("locationname");
        int partnerId = bundle.getInt("partnerid");
        int logoIndex = bundle.getInt("logoindex");

        if (message == null) {
            SystemClock.sleep(bundle.getInt("delay") * 1000L);

            DBControl db = DBControl.getInstance(this);
            db.open();
            YBeacon beacon = db.getBeacon(bundle.getInt("beaconid"));
            YLocation location = beacon == null ? null : db.getLocation(beacon.getLocationId());
            db.close();
            if (location == null || beacon.getDelayedMessage() == null || beacon.getDelayedMessage().isEmpty()) {
                Log.d(TAG, "no delayed message for beacon " + bundle.getInt("beaconid"));
                return;
            }
            message = beacon.getDelayedMessage();
            locationId = location.getLocationId();
            locationName = location.getLocationName();
            partnerId = location.getPartnerId();
            logoIndex = location.getLogoIndex();
        }

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.small_white_logo)
                .setContentTitle(locationName)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
                .setTicker(locationName + " - " + message)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.zaldatia));
        }
        try {
            builder.setLargeIcon(Picasso.with(this).load(Helper.getLocationImagePath(partnerId, logoIndex)).get());
        } catch (Exception e) {
            Log.d(TAG, "logo not loaded -> " + e.getMessage());
        }

        Intent actionOnClick = new Intent(this, MainActivity.class);
        actionOnClick.setAction("showLocationDetails");
        actionOnClick.putExtra("locationid", locationId);
        actionOnClick.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntent.getActivity(this, locationId, actionOnClick, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(bundle.getInt("notificationid"), builder.build());
    }
}
