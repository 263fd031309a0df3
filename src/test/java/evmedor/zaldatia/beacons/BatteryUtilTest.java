package evmedor.zaldatia.beacons;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BatteryUtilTest {

    // ids below 21 carry Li_FeS2 cells: three linear pieces, clamped to 0 and 100
    @Test
    public void liFeS2Curve() {
        assertEquals(0, BatteryUtil.getBatteryPercent(5, 0, 2000));
        assertEquals(5, BatteryUtil.getBatteryPercent(5, 0, 2435));
        assertEquals(32, BatteryUtil.getBatteryPercent(5, 0, 3000));
        assertEquals(77, BatteryUtil.getBatteryPercent(5, 0, 3335));
        assertEquals(100, BatteryUtil.getBatteryPercent(5, 0, 3600));
    }

    // ids 800..999 carry Li_SOCl2 cells: 0..15 % until 3.5 V
    @Test
    public void liSOCl2Curve() {
        assertEquals(0, BatteryUtil.getBatteryPercent(800, 0, 2000));
        assertEquals(10, BatteryUtil.getBatteryPercent(999, 0, 3000));
        assertEquals(100, BatteryUtil.getBatteryPercent(900, 0, 3600));
    }

    // ids from 1000 carry alkaline cells: linear from 2.0 to 3.1 V
    @Test
    public void alkalineCurve() {
        assertEquals(0, BatteryUtil.getBatteryPercent(1000, 0, 1900));
        assertEquals(50, BatteryUtil.getBatteryPercent(1000, 0, 2550));
        assertEquals(100, BatteryUtil.getBatteryPercent(1000, 0, 3200));
    }

    // without a mV value the voltage is estimated from the RSSI at 1 m (-80..-49), except for ids from 2000
    @Test
    public void voltageSourceAndIdsWithoutLevel() {
        assertEquals(72, BatteryUtil.getBatteryPercent(1000, -65, null));
        assertEquals(-1, BatteryUtil.getBatteryPercent(1000, -48, null));
        assertEquals(-1, BatteryUtil.getBatteryPercent(1000, -81, null));
        assertEquals(-1, BatteryUtil.getBatteryPercent(2000, -65, null));
        assertEquals(50, BatteryUtil.getBatteryPercent(2000, -65, 2550));
        assertEquals(-1, BatteryUtil.getBatteryPercent(21, 0, 3000));
        assertEquals(-1, BatteryUtil.getBatteryPercent(799, -65, null));
    }
}
