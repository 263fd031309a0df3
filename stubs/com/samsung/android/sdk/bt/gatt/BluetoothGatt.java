// Stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt.BluetoothGatt), a device's Bluetooth stack:
// the type of the GATT proxy that a Samsung stack would hand over; this device has none, so nothing implements it.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;

public abstract class BluetoothGatt implements BluetoothProfile {

    public abstract boolean startScan();

    public abstract void stopScan();

    public abstract boolean registerApp(BluetoothGattCallback callback);

    public abstract void unregisterApp();
}
