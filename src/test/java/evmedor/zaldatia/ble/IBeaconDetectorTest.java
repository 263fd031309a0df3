/*
 * Feeds raw advertisement bytes for one fixed device to IBeaconDetector.onLeScan and records each
 * iBeaconDetected call as an array of its six arguments. One test checks that a Zaldatia-UUID
 * iBeacon yields region "zaldatia" and the major-minor pair as one signed int. The other checks
 * that short or non-iBeacon records report nothing. It also checks that a TLM record's voltage is
 * attached to the same device's next iBeacon, even one with an unknown UUID, which is then
 * reported as the region in lowercase hex.
 */
package evmedor.zaldatia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import evmedor.zaldatia.beacons.BeaconIDEncrypter;
import evmedor.zaldatia.beacons.BeaconType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class IBeaconDetectorTest {

    private static final String ZALDATIA_UUID = "d0b992674e4e40149a8a902c22ab01bd";

    /**
     * Each entry holds type, region, id, rssi, rssiAt1Meter and batteryMv, in callback order.
     */
    private final List<Object[]> detected = new ArrayList<>();
    private IBeaconDetector detector;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        detector = new IBeaconDetector();
        detector.init(RuntimeEnvironment.getApplication(), new IBeaconDetectorCallback() {
            public void markBluetoothStarted() {}
            public void markBluetoothAlive() {}
            public void iBeaconDetected(BeaconType type, String region, int id, int rssi, int rssiAt1Meter, Integer batteryMv) {
                detected.add(new Object[]{type, region, id, rssi, rssiAt1Meter, batteryMv});
            }
            public void showBluetoothNotSwitchedOn() {}
            public void showBluetoothNotSupported() {}
        }, null);
        // Every scan uses this one address, so the TLM data and the iBeacon that follows belong to
        // the same device.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    }

    private static byte[] bytes(String hex) {
        // Two hex digits make one byte; with an odd length the last digit is dropped.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** flags, then manufacturer data 4c00 0215, UUID, major, minor and tx power -59 (c5) */
    private static byte[] iBeacon(String uuid, int majorMinor) {
        // %08x writes the int as eight hex digits, major first, then minor; a negative int prints
        // its two's-complement bits.
        return bytes("0201061aff4c000215" + uuid + String.format("%08x", majorMinor) + "c5");
    }

    @Test
    public void parsesTheZaldatiaIBeaconRecordIntoTheEncryptedId() {
        int encrypted = BeaconIDEncrypter.encrypt(1, 42); // negative: the top bit of major is set
        detector.onLeScan(device, -67, iBeacon(ZALDATIA_UUID, encrypted));

        assertEquals(1, detected.size());
        Object[] d = detected.get(0);
        assertEquals(BeaconType.BLUETOOTH_SMART, d[0]);
        assertEquals("zaldatia", d[1]);
        assertEquals(encrypted, d[2]);
        assertEquals(-67, d[3]);
        // rssiAt1Meter comes from the record's tx power byte, not from the scan's -67.
        assertEquals(-59, d[4]);
        // No TLM record was seen for this device, so batteryMv is null.
        assertNull(d[5]);
        assertEquals(42, BeaconIDEncrypter.decrypt((Integer) d[2]));
    }

    @Test
    public void keepsTlmVoltageAndSkipsRecordsThatAreNoIBeacon() {
        // Eddystone TLM: version 00, battery 0bb8 = 3000 mV, kept for the device's next iBeacon report
        detector.onLeScan(device, -70, bytes("0201060303aafe1116aafe20000bb8001a0000000100000002"));
        // too short for major and minor, and no iBeacon at all
        detector.onLeScan(device, -70, bytes("0201061aff4c000215" + ZALDATIA_UUID + "0001"));
        detector.onLeScan(device, -70, bytes("0201060809416e79"));
        assertEquals(0, detected.size());

        String unknownUuid = "00112233445566778899aabbccddeeff";
        detector.onLeScan(device, -70, iBeacon(unknownUuid, 7));
        assertEquals(1, detected.size());
        assertEquals(unknownUuid, detected.get(0)[1]);
        assertEquals(7, detected.get(0)[2]);
        // The 3000 mV from the earlier TLM record arrives as batteryMv with this first later
        // iBeacon report.
        assertEquals(3000, detected.get(0)[5]);
    }
}
