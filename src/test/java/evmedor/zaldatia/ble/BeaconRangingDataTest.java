package evmedor.zaldatia.ble;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BeaconRangingDataTest {

    private static BeaconRangingData withSamples(int... rssis) {
        BeaconRangingData data = new BeaconRangingData();
        for (int rssi : rssis) data.addRSSI(rssi);
        return data;
    }

    @Test
    public void averagesOnlySamplesInsideTheWindow() {
        BeaconRangingData data = new BeaconRangingData();
        assertEquals(-100, data.getAverage(2, true));
        assertFalse(data.hasBeenSeen(5));

        data.addRSSI(-70);
        data.addMillis(5000);
        data.addRSSI(-60);
        data.addRSSI(-62);
        assertEquals(-61, data.getAverage(2, true));
        assertEquals(-64, data.getAverage(10, true));
        assertTrue(data.hasBeenSeen(5));

        data.addMillis(10000);
        assertEquals(-100, data.getAverage(2, true));
        assertFalse(data.hasBeenSeen(5));
    }

    @Test
    public void skipsOutliers() {
        // -85 lies 20 or more below both neighbours
        assertEquals(-61, withSamples(-60, -61, -85, -62, -61).getAverage(2, true));
        // -19 is above MAX_RSSI, though close to its neighbours
        assertEquals(-40, withSamples(-50, -40, -30, -19, -30, -40, -50).getAverage(2, true));
        // -60 lies 20 above one neighbour and 20 below the other: no outlier
        assertEquals(-63, withSamples(-40, -40, -60, -80, -80, -80).getAverage(2, true));
        // the newest and the oldest sample have one neighbour each
        assertEquals(-61, withSamples(-60, -61, -62, -30).getAverage(2, true));
        assertEquals(-61, withSamples(-30, -62, -61, -60).getAverage(2, true));
    }

    @Test
    public void comparesOnlyNeighboursWithin3Seconds() {
        BeaconRangingData data = withSamples(-60, -61, -85);
        data.addMillis(4000);
        data.addRSSI(-62);
        assertEquals(-67, data.getAverage(10, true));
    }

    @Test
    public void oldestSampleOfAFullBufferHasNoOlderNeighbour() {
        // -40 is the oldest of ten samples and 22 above its only neighbour
        BeaconRangingData data = withSamples(-40, -62, -62, -62, -62, -62, -62, -62, -62, -45);
        assertEquals(-60, data.getAverage(2, true));
    }
}
