// Stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt.BluetoothGattCallback), a device's Bluetooth
// stack: what the stack would call with each advertisement it scans.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

public abstract class BluetoothGattCallback {

    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
