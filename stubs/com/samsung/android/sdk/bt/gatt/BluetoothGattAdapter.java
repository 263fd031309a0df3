// Stand-in for the Samsung BLE SDK (com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter), a device's Bluetooth
// stack: this device has no Samsung stack, so no GATT proxy is ever handed to the listener.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

public final class BluetoothGattAdapter {

    private BluetoothGattAdapter() {
    }

    /** Returns false: there is no Samsung GATT service on this device to connect to. */
    public static boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        return false;
    }
}
