package evmedor.zaldatia.beacons;

/**
 * interface to be implemented by Application code to receive beacon notifications.
 */
public interface BeaconDelegate {

    /**
     * beaconNumber is the decrypted id and rssi is the averaged, offset-corrected value. Called
     * outside the beacon lock.
     */
    void didApproachBeacon(BeaconType type, int beaconNumber, int rssi, String backgroundmode);

    /**
     * Forwarded by ZaldatiaBeaconUtil only when a delegate is set.
     */
    void showBluetoothNotSupported();
    void showBluetoothNotSwitchedOn();
}
