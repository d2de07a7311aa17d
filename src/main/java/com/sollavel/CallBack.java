package com.sollavel;

import android.bluetooth.BluetoothGattDescriptor;

/**
 * Told when a descriptor read or write asked of the BleManager has completed.
 */
public interface CallBack {
    /**
     * status is the GATT status the read or write ended with.
     */
    public void callBack(BluetoothGattDescriptor gattDescriptor, int status);
}
