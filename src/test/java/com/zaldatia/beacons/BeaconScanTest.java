package com.zaldatia.beacons;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.zaldatia.AppRun;
import com.zaldatia.NavSupport;
import com.zaldatia.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import evmedor.zaldatia.beacons.BeaconIDEncrypter;
import evmedor.zaldatia.beacons.ZaldatiaBeaconUtil;
import evmedor.zaldatia.ble.IBeaconDetector;

import static com.zaldatia.beacons.BeaconTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan MainActivity starts, Bluetooth switched off or missing and the detectors of devices
 * older than Android 4.3.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconScanTest {

    private static final String NOT_SUPPORTED = "Bluetooth wird auf deinem Gerät nicht unterstützt.";

    private final Thread.UncaughtExceptionHandler uncaught = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void deviceBack() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        Thread.setDefaultUncaughtExceptionHandler(uncaught);
    }

    /** The running scan ends (2 s), then the next period of either length starts. */
    private static void period() {
        AppRun.settle(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    }

    /** The running scan ends, then the clock runs until the condition holds. */
    private static void periodUntil(BooleanSupplier condition) {
        AppRun.settle(2100);
        until(condition);
    }

    /** Takes the started activities off the list: true if one asked to switch Bluetooth on (request 33). */
    private static boolean askedToSwitchOn(ShadowActivity screen) {
        boolean asked = false;
        for (ShadowActivity.IntentForResult started; (started = screen.getNextStartedActivityForResult()) != null; ) {
            asked |= BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.intent.getAction())
                    && started.requestCode == BeaconController.REQUEST_ENABLE_BT;
        }
        return asked;
    }

    /** Each period the platform's LE scan runs for the scan duration, stops, and a new one follows. */
    @Test
    public void theAppScansInPeriods() {
        BluetoothAdapter adapter = bluetooth(true);
        AppRun run = AppRun.start(false);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        BluetoothAdapter.LeScanCallback first = nextScan();
        assertTrue(first instanceof IBeaconDetector);
        AppRun.waitFor(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000);
        assertNotSame(first, nextScan());
        run.finish();
    }

    /**
     * Bluetooth off: the app asks to switch it on (one prompt at a time) and scans once it is on;
     * after the user declines it asks no more. Without Bluetooth it says so.
     */
    @Test
    public void bluetoothOffIsAskedForUntilDeclined() {
        BluetoothAdapter adapter = bluetooth(false);
        AppRun run = AppRun.start(false);
        MainActivity activity = run.activity();
        ShadowActivity screen = shadowOf(activity);

        until(() -> askedToSwitchOn(screen));
        period();
        assertFalse(askedToSwitchOn(screen));
        shadowOf(adapter).setEnabled(true);
        screen.receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
        nextScan();

        shadowOf(adapter).setEnabled(false);
        AppRun.waitFor(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000);
        until(() -> askedToSwitchOn(screen));
        screen.receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_CANCELED, null);
        period();
        assertFalse(askedToSwitchOn(screen));

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        periodUntil(() -> NavSupport.showsText(activity, NOT_SUPPORTED));
        run.finish();
    }

    /** A classic beacon's name: "Zaldatia", then one letter from '@' to 'O' per hex digit of its encrypted id. */
    private static String classicName(int beaconId) {
        StringBuilder name = new StringBuilder("Zaldatia");
        for (char digit : String.format("%08x", BeaconIDEncrypter.encrypt(1, beaconId)).toCharArray()) {
            name.append((char) ('@' + Character.digit(digit, 16)));
        }
        return name.toString();
    }

    /**
     * Before Android 4.3 the device decides: a Samsung 4.2 without Samsung's BLE stack scans
     * nothing and nothing fails; an HTC One S finds beacons by name with Bluetooth classic
     * discovery, hears nothing once every scan started is stopped and, without Bluetooth, says so,
     * its period still ending cleanly.
     */
    @Test
    public void olderDevicesUseTheSamsungOrTheClassicDetector() {
        List<Throwable> failures = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        BluetoothAdapter adapter = bluetooth(true);
        AppRun run = AppRun.start(false);
        MainActivity activity = run.activity();
        AppRun.register(activity);
        loadLocations(activity);

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR1);
        ShadowBuild.setManufacturer("samsung");
        period();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertFalse(adapter.isDiscovering());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        ShadowBuild.setManufacturer("HTC");
        ShadowBuild.setModel("HTC ONE S");
        periodUntil(() -> adapter.isDiscovering());
        BluetoothDevice beacon = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(beacon).setName(classicName(102));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, beacon).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        AppRun.settle(200);
        assertTrue(NavSupport.showsText(activity, "+15"));
        AppRun.waitFor(() -> !adapter.isDiscovering(), 7000);
        ZaldatiaBeaconUtil.getInstance().startScan();
        ZaldatiaBeaconUtil.getInstance().startScan(); // while the first scan runs
        ZaldatiaBeaconUtil.getInstance().stopScan();
        shadowOf(beacon).setName(classicName(103));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, beacon).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        AppRun.settle(200);
        assertFalse(NavSupport.showsText(activity, "+10")); // no scan is left to hear it

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        periodUntil(() -> NavSupport.showsText(activity, NOT_SUPPORTED));
        AppRun.settle(5500);
        assertEquals(new ArrayList<Throwable>(), failures);
        run.finish();
    }
}
