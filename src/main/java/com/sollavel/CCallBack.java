package com.sollavel;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Told when a characteristic read asked of the BleManager has completed.
 */
public interface CCallBack {
    /**
     * status is the GATT status the read ended with.
     */
    public void callBack(BluetoothGattCharacteristic gattCharacteristic, int status);
}
