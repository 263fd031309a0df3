/*
 * Detects beacons like the LE detector but through a GATT profile proxy from the SDK, which
 * arrives asynchronously. isBluetoothEnabled requests the proxy, onServiceConnected registers the
 * scan callback and may start the scan, and onServiceDisconnected drops the proxy. A background
 * thread stops and restarts the scan every second. kill takes the same instance lock as that
 * thread, stops scanning and ends the thread. Reports carry null battery voltage because TLM
 * frames are not parsed here.
 */
package evmedor.zaldatia.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;

import java.util.logging.Level;

import evmedor.zaldatia.beacons.BeaconType;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1 )
public class SamsungBLEDetector extends IBeaconDetectorParent implements BluetoothProfile.ServiceListener {

    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCallback bluetoothGattCallback;
    /**
     * Volatile so the keepalive thread sees the write from kill without taking the lock.
     */
    private volatile boolean isKilled = false;

    @Override
    public void init(Context c, IBeaconDetectorCallback cb, String[] regions) {
        super.init(c, cb, regions);

        if (!isBluetoothEnabled(c)) {
            return ;
        }

        // onServiceConnected registers this callback with the proxy, and each scan result is
        // forwarded to onLeScan.
        bluetoothGattCallback = new BluetoothGattCallback() {
            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                SamsungBLEDetector.this.onLeScan(device, rssi, scanRecord);
            }
        };
        // While no proxy is connected this check is skipped. Scanning then starts in
        // onServiceConnected or in the keepalive loop once isScanning is set below.
        if (mBluetoothGatt != null && !mBluetoothGatt.startScan()) {
            log.log(Level.WARNING, "can't start scanning");
            callback.showBluetoothNotSupported();
        } else {
            cb.markBluetoothStarted();
            // restarts the scan every second until killed
            new Thread() {
                @Override
                public void run() {
                    while (!isKilled) {
                        try {
                            // under kill's lock, so no restart follows a kill
                            synchronized (SamsungBLEDetector.this) {
                                if (isScanning && mBluetoothGatt != null) {
                                    mBluetoothGatt.stopScan();
                                    mBluetoothGatt.startScan();
                                    callback.markBluetoothStarted();
                                }
                            }
                            // Sleeps outside the lock so kill can take it between restarts.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            // Any exception, including an interrupt during the sleep, is logged
                            // and the loop goes on until isKilled is set.
                            log.severe("keepalive thread caught " + e.toString() + ", will keep running");
                        }
                    }
                }
            }.start();
            isScanning = true;
        }
    }

    protected boolean isBluetoothEnabled(Context c) {
        if (c.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            log.info("no bluetooth admin permission");
            callback.showBluetoothNotSupported();
            return false;
        } else if (BluetoothAdapter.getDefaultAdapter() == null) {
            log.info("no bluetooth default adapter");
            callback.showBluetoothNotSupported();
            return false;
        } else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            log.info("bluetooth is not switched on, notifying callback.");
            callback.showBluetoothNotSwitchedOn();
            return false;
        }

        // The proxy arrives later through onServiceConnected, so a true result does not yet mean
        // scanning is possible.
        BluetoothGattAdapter.getProfileProxy(c, this, android.bluetooth.BluetoothProfile.GATT);
        return true;
    }

    /**
     * Once this returns, no further restart runs, and isKilled ends the thread after its current
     * sleep.
     */
    @Override
    public synchronized void kill() {
        // BT-LE specific shut down
        if (isScanning && mBluetoothGatt != null) {
            mBluetoothGatt.stopScan();
        }
        isScanning = false;
        isKilled = true;
    }


    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        callback.markBluetoothAlive();
        String hex = getHexString(scanRecord);

        if (isIBeacon(hex)) {
            String region = hex.substring(18,50);
            if (regions != null && !regions.contains(region)) {
                if (isFirstTime(hex)) {
                    log.info("ignoring beacon region " + region);
                }
                return;
            }
            String regionName = knownRegionNames.get(region);
            if (regionName == null) {
                regionName = region;
            }
            int id = (int)Long.parseLong(hex.substring(50, 58), 16);

            if (isFirstTime(hex)) {
                log.info("first callback for advData=" + hex);
            }
            int batteryLevel = 0;
            if (scanRecord.length >= 30) {
                // Byte 29 follows the 4 id bytes and is read signed; shorter records report 0.
                batteryLevel = scanRecord[29];
            }
            callback.iBeaconDetected(BeaconType.BLUETOOTH_SMART, regionName, id, rssi, batteryLevel, null);
        } else {
            if (isFirstTime(hex)) {
                log.info("ignoring device, not an iBeacon: " + hex);
            }
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile ==  android.bluetooth.BluetoothProfile.GATT) {
            log.info("onServiceConnected");
            mBluetoothGatt = (BluetoothGatt)proxy;
            mBluetoothGatt.registerApp(bluetoothGattCallback);
            // Scanning starts here only if init has already set isScanning; otherwise the
            // keepalive loop starts it once that flag is set.
            if (isScanning) {
                mBluetoothGatt.startScan();
                callback.markBluetoothStarted();
            }
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        if (profile == android.bluetooth.BluetoothProfile.GATT) {
            log.info("onServiceDisconnected");
            if (mBluetoothGatt != null) {
                mBluetoothGatt.unregisterApp();
            }
            // Cleared so that kill and the keepalive loop skip scan calls until a new proxy
            // connects.
            mBluetoothGatt = null;
        }
    }
}
