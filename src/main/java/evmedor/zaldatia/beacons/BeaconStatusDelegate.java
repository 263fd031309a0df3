package evmedor.zaldatia.beacons;

import java.util.TreeMap;

import evmedor.zaldatia.ble.BeaconRangingData;

/**
 * Both methods are called while ZaldatiaBeaconUtil holds the lock on the map.
 */
public interface BeaconStatusDelegate {
    void resetCollections();
    /**
     * Receives the live dictionary, not a copy, at most about once per second.
     */
    void displayBeaconStatus(TreeMap<Integer, BeaconRangingData> beaconDictionary);
}
