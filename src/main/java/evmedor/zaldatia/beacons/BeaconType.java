/*
 * Kinds of beacon signal handed to the app with each detection.
 */
package evmedor.zaldatia.beacons;

public enum BeaconType {
    BLUETOOTH_SMART, BLUETOOTH_CLASSIC, ULTRASONIC
}
