/*
 * Runs classic Bluetooth discovery and reports found devices whose names decode to a beacon id.
 * The constructor does all the setup: it checks permission and the adapter, asks for Bluetooth to
 * be switched on, and cancels any running discovery before starting a new one. It registers itself
 * as the receiver for found devices only when discovery starts. Each early exit reports its reason
 * through the callback. kill stops discovery and unregisters the receiver.
 */
package evmedor.zaldatia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import evmedor.zaldatia.beacons.BeaconType;

public class BluetoothClassicDetector extends BroadcastReceiver {
    private final Logger log = Logger.getLogger(getClass().getName());

    private IBeaconDetectorCallback callback;
    private BluetoothAdapter bluetoothAdapter;
    private Context context;

    public BluetoothClassicDetector(Context c, IBeaconDetectorCallback cb) {
        callback = cb;

        if (c.checkCallingOrSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            log.info("no bluetooth admin permission");
            cb.showBluetoothNotSupported();
            return;
        }
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            log.log(Level.WARNING, "can't get bluetoothAdapter", e);
            cb.showBluetoothNotSupported();
            return;
        }
        if (bluetoothAdapter == null) {
            log.info("no bluetooth default adapter");
            cb.showBluetoothNotSupported();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // FLAG_ACTIVITY_NEW_TASK is required because c need not be an Activity context.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(enableBtIntent);
        }
        // Checked again right after the request; if the adapter still reports off, setup stops
        // here.
        if (!bluetoothAdapter.isEnabled()) {
            log.info("bluetooth is not switched on, notifying callback.");
            callback.showBluetoothNotSwitchedOn();
            return;
        }
        if (bluetoothAdapter.isDiscovering()) {
            log.info("already scanning, calling cancelDiscovery");
            bluetoothAdapter.cancelDiscovery();
        }
        if (!bluetoothAdapter.startDiscovery()) {
            log.log(Level.WARNING, "can't start scanning");
            callback.showBluetoothNotSupported();
        } else {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // Stored only once registered, so kill unregisters only a receiver that was actually
            // registered.
            this.context = c;
            c.registerReceiver(this, filter);
            log.info("scanning");
            cb.markBluetoothStarted();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Any found device, beacon or not, counts as a sign that discovery is alive.
            callback.markBluetoothAlive();
            try {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Falls back to Short.MIN_VALUE when the intent carries no RSSI extra.
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                String devname = device.getName();
                log.info("found BT device: " + devname + " - " + device.getAddress() + " rssi=" + rssi);
                if (ClassicBeaconNameDecoder.isZaldatiaBeacon(devname)) {
                    int id = ClassicBeaconNameDecoder.getBeaconID(devname);
                    // getBeaconID returns 0 for names with a character outside '@' to 'O', so
                    // those devices are dropped.
                    if (id != 0) {
                        // Classic beacons are reported with region "zaldatia", battery level 0 and
                        // no voltage.
                        callback.iBeaconDetected(BeaconType.BLUETOOTH_CLASSIC, "zaldatia", id, rssi, 0, null);
                    }
                }
            } catch (Exception e) {
                // a failure on one found device must not stop the receiver
                log.log(Level.SEVERE, "failed to handle ACTION_FOUND, ignoring", e);
            }
        }
    }


    /**
     * Each step is guarded, so calling this after a constructor that returned early skips whatever
     * was never set up.
     */
    public void kill() {
        log.info("stopping scan");
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }
}
