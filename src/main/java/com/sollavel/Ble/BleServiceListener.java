package com.sollavel.Ble;

/**
 * What a screen hears of the BleService link, through BleActionsReceiver.
 */
public interface BleServiceListener {
    public void onConnected();

    public void onDisconnected();

    public void onServiceDiscovered();

    /**
     * descriptorUuid is null when the call comes through BleActionsReceiver.
     */
    public void onDataAvailable(String address, String characteristicUuid, String descriptorUuid, byte[] data);
}
