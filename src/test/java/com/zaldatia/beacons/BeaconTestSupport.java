package com.zaldatia.beacons;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.GridView;

import com.zaldatia.AppRun;
import com.zaldatia.R;
import com.zaldatia.activities.MainActivity;
import com.zaldatia.obj.YLocation;
import com.zaldatia.util.DBControl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import evmedor.zaldatia.beacons.BeaconIDEncrypter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the beacon tests: plays the device's Bluetooth (its adapter and the advertisements
 * it hears) and the user's way to a known set of beacons (an account, the loaded locations).
 */
public class BeaconTestSupport {

    static final String ZALDATIA_UUID = "d0b992674e4e40149a8a902c22ab01bd";
    static final String ESTIMOTE_UUID = "b9407f30f5f8466eaff925556b57fe6d";

    /** The device: Bluetooth permission granted at install, the adapter on or off. */
    static BluetoothAdapter bluetooth(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    /** Runs the main looper's clock on, at most 6 s, until the condition holds (a scan period began). */
    static void until(BooleanSupplier condition) {
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < 60 && !holds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            holds = condition.getAsBoolean();
        }
        assertTrue(holds);
    }

    /** Lets the next scan period start and returns the LE callback the detector registered. */
    static BluetoothAdapter.LeScanCallback nextScan() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        until(() -> !adapter.getLeScanCallbacks().isEmpty());
        return adapter.getSingleLeScanCallback();
    }

    /** The advertisement as the platform hands it over: flags, Apple's iBeacon header, UUID, major<<16|minor, tx power. */
    static void hear(BluetoothAdapter.LeScanCallback scan, String uuid, int beaconId, int rssi, int tx) {
        String hex = "0201061aff4c000215" + uuid + String.format("%08x%02x", BeaconIDEncrypter.encrypt(beaconId % 4, beaconId), tx & 0xff);
        byte[] record = new byte[hex.length() / 2];
        for (int i = 0; i < record.length; i++) {
            record[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        scan.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), rssi, record);
    }

    static void hear(BluetoothAdapter.LeScanCallback scan, int beaconId, int rssi) {
        hear(scan, ZALDATIA_UUID, beaconId, rssi, 0);
    }

    /** Signs the user in on the login screen; the login loads the locations with their beacons. */
    public static void login(MainActivity activity, String email, String password) {
        AppRun.login(activity, email, password);
        AppRun.waitFor(() -> beaconsStored(activity), 10000);
    }

    /** Locations tab, then the reload image: getLocationList stores the shops with their beacons. */
    static void loadLocations(MainActivity activity) {
        activity.findViewById(R.id.iv_tabbar_left).performClick();
        AppRun.settle(100);
        activity.findViewById(R.id.iv_actionbar_right).performClick();
        AppRun.waitFor(() -> beaconsStored(activity), 10000);
    }

    private static boolean beaconsStored(MainActivity activity) {
        DBControl db = DBControl.getInstance(activity);
        db.open();
        boolean stored = db.getBeacon(1003) != null;
        db.close();
        return stored;
    }

    /** Taps the location's row in the list, once the list shows it. */
    static void openDetails(MainActivity activity, int locationId) {
        GridView list = (GridView) activity.findViewById(R.id.locationList);
        AppRun.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((YLocation) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getLocationId() == locationId) {
                    return list.getChildAt(i).performClick();
                }
            }
            return false;
        }, 5000);
        AppRun.waitFor(() -> activity.findViewById(R.id.txtCheckIn) != null, 5000);
    }

    /** Reads what the stand-in server keeps (its field of that name). */
    @SuppressWarnings("unchecked")
    public static <T> T server(String field) throws Exception {
        Field running = AppRun.class.getDeclaredField("sServer");
        running.setAccessible(true);
        Object server = running.get(null);
        Field state = server.getClass().getDeclaredField(field);
        state.setAccessible(true);
        return (T) state.get(server);
    }
}
