/*
 * Keeps scanning going as a repeating chain on one Handler. addDelayedTask posts a
 * BeaconScanRunner, which starts a short scan and calls addDelayedTask again, until clearScans
 * stops the scan and removes every pending runner. The device and Bluetooth flags gate the chain:
 * clearing either one ends it at the next repost.
 */
package com.zaldatia.beacons;

import android.os.Handler;
import android.util.Log;

import evmedor.zaldatia.beacons.ZaldatiaBeaconUtil;

/**
 * Handler for executing beacon scans <br />
 */

public class BeaconScanHandler extends Handler {

    private static String TAG = BeaconScanHandler.class.getSimpleName();


    // delay for foreground scan
    public static final int SCAN_FOREGROUND_DELAY = 3000;

    // delay for background Time Msecs!
    public static final int SCAN_BACKGROUND_DELAY = 10000;

    // step to raise the scan interval
    public static final int SCAN_BACKGROUND_INTERVAL_STEP = 5000;


    private boolean bluetoothsupported, deviceabletodetectbeacons, userwantnobluetooth;
    private static BeaconScanHandler instance;

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs a Looper.
     */
    private BeaconScanHandler() {
    }

    public static synchronized BeaconScanHandler getInstance() {
        if (instance == null) {
            instance = new BeaconScanHandler();
        }

        return instance;
    }

    public void clearScans() {
        Log.d(TAG, "stop monitoring beacons");
        ZaldatiaBeaconUtil.getInstance().stopScan();
        // A null token removes all posted runners, so no chain continues after this.
        removeCallbacksAndMessages(null);
    }

    public void addDelayedTask(long interval, boolean raiseinterval) {
        if (deviceabletodetectbeacons && isBluetoothsupported()) {
            Log.d(TAG, "start monitoring beacons");
            postDelayed(new BeaconScanRunner(interval, raiseinterval), interval);
        }
    }

    public int getScanDelay() {

        // Example: a 2000 ms scan duration gives a 5000 ms delay between scan starts.
        return ZaldatiaBeaconUtil.getInstance().getScanDuration() + SCAN_FOREGROUND_DELAY;
    }

    public boolean isBluetoothsupported() {
        return bluetoothsupported;
    }

    public void setBluetoothsupported(boolean bluetoothsupported) {
        this.bluetoothsupported = bluetoothsupported;
    }


    public boolean isDeviceabletodetectbeacons() {
        return deviceabletodetectbeacons;
    }

    public void setDeviceabletodetectbeacons(boolean deviceabletodetectbeacons) {
        this.deviceabletodetectbeacons = deviceabletodetectbeacons;
    }


    public boolean isUserwantnobluetooth() {
        return userwantnobluetooth;
    }

    public void setUserwantnobluetooth(boolean userwantnobluetooth) {
        this.userwantnobluetooth = userwantnobluetooth;
    }


}
