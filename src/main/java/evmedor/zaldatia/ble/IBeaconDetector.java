/*
 * Scans with the platform LE API, reports iBeacon records that pass the optional region filter,
 * and records battery voltage from Eddystone TLM frames. init first runs the parent setup, which
 * stops the previous detector and stores the callback that isBluetoothEnabled relies on. onLeScan
 * hex-encodes each record and sends it to the iBeacon path, the TLM path or a log line written
 * once per record.
 */
package evmedor.zaldatia.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.logging.Level;

import evmedor.zaldatia.beacons.BeaconType;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2 )
public class IBeaconDetector extends IBeaconDetectorParent implements BluetoothAdapter.LeScanCallback {

    protected BluetoothAdapter bluetoothAdapter;
    /**
     * Last TLM battery voltage in millivolts, keyed by device address. Reports for a device carry
     * null until a TLM frame from that device arrives.
     */
    private HashMap<String,Integer> batteryMv = new HashMap<>();

    @Override
    public void init(Context c, IBeaconDetectorCallback cb, String[] regions) {
        super.init(c, cb, regions);

        if (!isBluetoothEnabled(c)) {
            return ;
        }

        if (!bluetoothAdapter.startLeScan(this)) {
            log.log(Level.WARNING, "can't start scanning");
            callback.showBluetoothNotSupported();
        } else {
            isScanning = true;
            cb.markBluetoothStarted();
        }
    }

    /**
     * Also fills bluetoothAdapter, which init and kill use afterwards. Every false return has
     * already notified the callback.
     */
    protected boolean isBluetoothEnabled(Context c) {
        if (c.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            log.info("no bluetooth admin permission");
            callback.showBluetoothNotSupported();
            return false;
        }
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) c.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } catch (Exception e) {
            log.log(Level.WARNING, "can't get bluetoothAdapter", e);
            callback.showBluetoothNotSupported();
            return false;
        }
        if (bluetoothAdapter == null) {
            log.info("no bluetooth adapter");
            callback.showBluetoothNotSupported();
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            log.info("bluetooth is not switched on, notifying callback.");
            callback.showBluetoothNotSwitchedOn();
            return false;
        }
        return true;
    }

    @Override
    public void kill() {
        // BT-LE specific shut down
        if (isScanning) {
            bluetoothAdapter.stopLeScan(this);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        callback.markBluetoothAlive();
        String hex = getHexString(scanRecord);

        if (isIBeacon(hex)) {
            // Hex chars 18 to 50 are the 16 bytes that follow the fixed prefix isIBeacon matches.
            String region = hex.substring(18,50);
            // A null region set accepts every region. A rejected region is logged only the first
            // time its exact record is seen.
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
            // The next 4 bytes are read as one 32-bit id, and values above 0x7FFFFFFF become
            // negative after the cast.
            int id = (int)Long.parseLong(hex.substring(50, 58), 16);

            if (isFirstTime(hex)) {
                log.info("first callback for advData=" + hex);
            }
            int batteryLevel = 0;
            if (scanRecord.length >= 30) {
                // Byte 29 follows the 4 id bytes and is read as a signed byte; shorter records
                // report 0.
                batteryLevel = scanRecord[29];
            }
            callback.iBeaconDetected(BeaconType.BLUETOOTH_SMART, regionName, id, rssi, batteryLevel, batteryMv.get(device.getAddress()));
        } else if (isEddystoneTLM(hex)) {
            try {
                log.info("eddystone TLM from device " + device.getAddress() + ": " + hex);
                int pos = hex.indexOf("16aafe20");
                if (pos < 0 || hex.length() < pos+14) {
                    return;
                }
                // Skips one byte after the marker and reads the next two bytes big-endian, so
                // "16aafe20000bb8" gives 0x0bb8 = 3000 mV.
                int mV = Integer.parseInt(hex.substring(pos + 10, pos + 14), 16);
                log.info("battery voltage: " + mV + "mV");
                batteryMv.put(device.getAddress(), mV);
            } catch (Exception e) {
                log.severe("failed to parse eddystone TLM: " + hex + " " + e.toString());
            }
        } else {
            if (isFirstTime(hex)) {
                log.info("ignoring device, not an iBeacon: " + hex);
            }
        }
    }
}
