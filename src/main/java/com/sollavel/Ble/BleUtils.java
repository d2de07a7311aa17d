/*
 * Static checks made before using low energy Bluetooth. getBluetoothAdapter returns null when the
 * Bluetooth system service or its adapter is missing. getBleStatus tests that first and the low
 * energy feature second, so 1 takes precedence over 2.
 */
package com.sollavel.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BleUtils {

    /** 0 when low energy Bluetooth can be used, 1 without Bluetooth, 2 without low energy support. */
    public static int getBleStatus(Context context) {
        if (getBluetoothAdapter(context) == null) {
            return 1;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return 2;
        }
        return 0;
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }
}
