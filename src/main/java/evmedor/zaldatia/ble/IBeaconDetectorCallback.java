/*
 * Receives detector events: scanning started or alive, each detected beacon with its readings, and
 * Bluetooth being off or unsupported.
 */
package evmedor.zaldatia.ble;

import evmedor.zaldatia.beacons.BeaconType;

public interface IBeaconDetectorCallback {
    public void markBluetoothStarted();
    public void markBluetoothAlive();
    public void iBeaconDetected(BeaconType type, String region, int id, int rssi, int batteryLevel, Integer battery_mV);
    public void showBluetoothNotSwitchedOn();
    public void showBluetoothNotSupported();
}
