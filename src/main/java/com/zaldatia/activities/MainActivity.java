/*
 * Hosts the app's single screen and keeps the state its fragments share. onCreate reads the user,
 * activity summary, user vars and config from DBControl into fields, and fragments read and
 * replace them through the getters and setters. It also seeds a location fix, starts location
 * updates and wires the three tabs. Then it registers a push token, starts the beacon scan, shows
 * the dashboard and opens any notification's location. The beacon background mode follows the
 * lifecycle: "off" on resume, "on" on pause and "close" on destroy. Activity results and
 * permission results are passed on to whichever fragments, found by tag, are attached or visible.
 */
package com.zaldatia.activities;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.facebook.FacebookSdk;
import com.zaldatia.R;
import com.zaldatia.beacons.BeaconController;
import com.zaldatia.fragments.FacebookLoginFragment;
import com.zaldatia.fragments.FriendInviteFragment;
import com.zaldatia.fragments.LocationAndMapFragment;
import com.zaldatia.obj.YActivitySummary;
import com.zaldatia.obj.YConfig;
import com.zaldatia.obj.YUserData;
import com.zaldatia.obj.YUserVars;
import com.zaldatia.util.DBControl;
import com.zaldatia.util.DashboardRobot;
import com.zaldatia.util.GcmHelper;

import evmedor.zaldatia.beacons.ZaldatiaBeaconUtil;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

/**
 * The one screen host: the drawer, action bar and tab bar of ContentMenuFragmentActivity with the
 * dashboard as first screen. It holds the user, the activity summary, the user vars, the config
 * and the last location fix for every fragment, runs the beacon scan and the location updates,
 * and hands activity and permission results on to the fragments that wait for them.
 */
public class MainActivity extends ContentMenuFragmentActivity {

    /**
     * Request codes the fragments' permission handlers check.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 22;
    /**
     * Request code checkCameraAndStoragePermission passes, so the answer for the two-permission
     * request can be told apart from the camera-only one.
     */
    public static final int REQUEST_PERMISSION_CAMERA_STORAGE = 44;

    /**
     * Shared with the fragments through getUserdata and setUserdata; onCreate loads it from the
     * database, and initUserData also writes it back there.
     */
    private YUserData mUserData;
    private YActivitySummary mUserActivitySummary;
    private YUserVars mUserVars;
    private YConfig mConfig;
    private Location mLastLocation;
    /**
     * Read only by onPause; setIsScanningForBarcode sets it.
     */
    private boolean mIsScanningForBarcode = false;

    /**
     * Runs on every SmartLocation update until onDestroy stops them. It stores the fix first, so
     * getLastLocation returns it even when no map is shown.
     */
    private final OnLocationUpdatedListener mLocationListener = new OnLocationUpdatedListener() {
        @Override
        public void onLocationUpdated(Location location) {
            mLastLocation = location;
            // findFragmentByTag can return a fragment that is no longer attached, so isAdded is
            // checked before the map is touched.
            LocationAndMapFragment locMap = (LocationAndMapFragment) getFragmentManager().findFragmentByTag("LocMap");
            if (locMap != null && locMap.isAdded()) {
                locMap.updateLocations(location);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithMenu("Dash", R.layout.activity_main);

        // The four objects are read between one open and close; the getters then return these
        // copies without going back to the database.
        DBControl db = DBControl.getInstance(this);
        db.open();
        mUserData = db.getUserData();
        mUserActivitySummary = db.getActivitySummary();
        mUserVars = db.getUserVars();
        mConfig = db.getConfig();
        db.close();

        // Hamburg until the first fix is known, the same default as the splash screen's.
        mLastLocation = new Location("default");
        mLastLocation.setLatitude(53.5515301);
        mLastLocation.setLongitude(9.9940005);
        // This returns null when no fix is known, so the Hamburg default is replaced only by a
        // real fix.
        Location lastFix = SmartLocation.with(this).location().getLastLocation();
        if (lastFix != null) {
            mLastLocation = lastFix;
        }
        // Updates go to mLocationListener until onDestroy calls stop.
        SmartLocation.with(this).location().start(mLocationListener);

        editDrawerContent(mUserData);
        tabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationList();
            }
        });
        tabCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDashboard();
            }
        });
        tabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewards();
            }
        });

        // registerPushToken needs existUserdata, so it must run after mUserData is loaded above.
        registerPushToken();
        startBeaconScan();
        showDashboard();
        // This runs last, so a launch from a notification opens the location details after the
        // dashboard is shown.
        handleNotificationIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Because the notification intent carries FLAG_ACTIVITY_SINGLE_TOP, a running instance
        // gets the intent here instead of going through onCreate again.
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    private void handleNotificationIntent(Intent intent) {
        // A missing "locationid" extra arrives as -1.
        if (intent != null && "showLocationDetails".equals(intent.getAction())) {
            showLocationDetails(intent.getIntExtra("locationid", -1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While in the foreground the mode is "off"; onPause and onDestroy switch it to "on" and
        // "close".
        ZaldatiaBeaconUtil.getInstance().setBackgroundmode("off");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Opening the barcode scanner pauses this activity, so the flag keeps the mode "off" for
        // that pause.
        if (!mIsScanningForBarcode) {
            ZaldatiaBeaconUtil.getInstance().setBackgroundmode("on");
        }
    }

    @Override
    protected void onDestroy() {
        // Location updates are stopped before super.onDestroy so mLocationListener gets no calls
        // after the activity is gone.
        SmartLocation.with(this).location().stop();
        ZaldatiaBeaconUtil.getInstance().setBackgroundmode("close");
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BeaconController.REQUEST_ENABLE_BT is the Bluetooth enable request, and its result goes
        // back to BeaconController.
        if (requestCode == BeaconController.REQUEST_ENABLE_BT) {
            BeaconController.getInstance().handleActivityResult(requestCode, resultCode, data);
        } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            // The LoginButton, the app invite dialog and the like button are started with this
            // activity; each result goes to the screen that started it.
            FacebookLoginFragment facebookLogin = (FacebookLoginFragment) getFragmentManager().findFragmentByTag("FacebookLogin");
            FriendInviteFragment friendInvite = (FriendInviteFragment) getFragmentManager().findFragmentByTag("FriendInvite");
            // The first visible receiver in this else-if chain takes the result, login before
            // invite. When neither is visible, a result without extras is dropped.
            if (facebookLogin != null && facebookLogin.isVisible()) {
                facebookLogin.handleActivityResult(requestCode, resultCode, data);
            } else if (friendInvite != null && friendInvite.isVisible()) {
                friendInvite.handleActivityResult(requestCode, resultCode, data);
            } else if (data != null && data.getExtras() != null) {
                DashboardRobot.getInstance().handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests made by the activity are not delivered to platform fragments.
        for (String tag : new String[]{"LocProdDetails", "Voucher", "RewardPickup"}) {
            Fragment fragment = getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.isAdded()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        Fragment locMap = getFragmentManager().findFragmentByTag("LocMap");
        if (locMap != null && locMap.isAdded()) {
            // LocDetails lives in LocMap's child fragment manager, so the activity's own manager
            // cannot find it.
            Fragment locDetails = locMap.getChildFragmentManager().findFragmentByTag("LocDetails");
            if (locDetails != null && locDetails.isAdded()) {
                locDetails.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    // ------------------------------------------------------ user, summary, vars, config

    public YUserData getUserdata() {
        return mUserData;
    }

    public void setUserdata(YUserData userData) {
        mUserData = userData;
    }

    /**
     * False both when nothing is loaded and when the user still has the default userId -1.
     */
    public boolean existUserdata() {
        return mUserData != null && mUserData.getUserId() != -1;
    }

    public void initUserData(YUserData userData) {
        // mUserData is set before registerPushToken because that call checks existUserdata.
        mUserData = userData;
        DBControl db = DBControl.getInstance(this);
        db.open();
        db.addUserData(userData);
        db.close();
        registerPushToken();
    }

    /**
     * True when the account form's required fields are filled. Read from the database, since saving
     * the form stores the user there only.
     */
    public boolean userdataComplete() {
        DBControl db = DBControl.getInstance(this);
        db.open();
        YUserData ud = db.getUserData();
        db.close();
        // All six must hold text other than whitespace. For example, a city of "  " makes the
        // result false; country and phone are not required.
        for (String field : new String[]{ud.getFirstName(), ud.getLastName(), ud.getStreet(), ud.getStreetNumber(), ud.getZip(), ud.getCity()}) {
            if (field == null || field.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public YUserVars getUserVars() {
        return mUserVars;
    }

    public void setUserVars(YUserVars userVars) {
        mUserVars = userVars;
    }

    /**
     * Only sets the field. Unlike initUserData, nothing is written to the database.
     */
    public void initUserVars(YUserVars userVars) {
        mUserVars = userVars;
    }

    public YActivitySummary getUserActivitySummary() {
        return mUserActivitySummary;
    }

    public void setUserActivitySummary(YActivitySummary activitySummary) {
        mUserActivitySummary = activitySummary;
    }

    /**
     * Only sets the field, the same as setUserActivitySummary.
     */
    public void initActivitySummary(YActivitySummary activitySummary) {
        mUserActivitySummary = activitySummary;
    }

    public YConfig getConfig() {
        return mConfig;
    }

    public void setConfig(YConfig config) {
        mConfig = config;
    }

    /**
     * Holds the default or last known fix set in onCreate, and afterwards each fix the listener
     * receives.
     */
    public Location getLastLocation() {
        return mLastLocation;
    }

    private void registerPushToken() {
        // Registers only when a user exists and no token is stored yet, passing that user's id and
        // token.
        if (existUserdata() && GcmHelper.getPushNotificationToken(this).isEmpty()) {
            GcmHelper.registerInBackground(this, mUserData.getUserId(), mUserData.getToken());
        }
    }

    // ------------------------------------------------------ beacons

    public void startBeaconScan() {
        // startBeaconScan and stopBeaconScan both go through BeaconController with this activity.
        BeaconController.getInstance().executeBeaconAction(this, BeaconController.CMD_START_SCAN);
    }

    public void stopBeaconScan() {
        BeaconController.getInstance().executeBeaconAction(this, BeaconController.CMD_STOP_SCAN);
    }

    /**
     * True while the barcode scanner covers the app, so onPause keeps the beacon mode "off".
     */
    public void setIsScanningForBarcode(boolean isScanningForBarcode) {
        mIsScanningForBarcode = isScanningForBarcode;
    }

    // ------------------------------------------------------ permissions

    public boolean checkCameraPermission() {
        // Camera-only request code; its answer reaches onRequestPermissionsResult.
        return checkPermissions(REQUEST_PERMISSION_CAMERA, Manifest.permission.CAMERA);
    }

    public boolean checkLocationPermission() {
        return checkPermissions(REQUEST_PERMISSION_CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean checkCameraAndStoragePermission() {
        return checkPermissions(REQUEST_PERMISSION_CAMERA_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when every permission is granted; otherwise asks for them and returns false, and the
     * answer reaches onRequestPermissionsResult with requestCode.
     */
    private boolean checkPermissions(int requestCode, String... permissions) {
        // Below API 23, permissions are granted at install, so nothing is requested at runtime.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            // At the first missing permission the whole array is requested. For example, with
            // camera granted and storage missing, both are asked for with code 44 and false is
            // returned.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
