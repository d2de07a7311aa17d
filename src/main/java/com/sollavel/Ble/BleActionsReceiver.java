/*
 * Receiver that turns the four BleService broadcasts into calls on the listener it was built with.
 * createIntentFilter lists exactly those actions, and the receiver must be registered with that
 * filter for onReceive to see them.
 */
package com.sollavel.Ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hands the broadcasts of the BleService to a BleServiceListener.
 */
public class BleActionsReceiver extends BroadcastReceiver {

    private BleServiceListener listener;

    public BleActionsReceiver(BleServiceListener listener) {
        this.listener = listener;
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BleService.ACTION_GATT_CONNECTED);
        filter.addAction(BleService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BleService.ACTION_DATA_AVAILABLE);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BleService.ACTION_GATT_CONNECTED.equals(action)) {
            listener.onConnected();
        } else if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
            listener.onDisconnected();
        } else if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            listener.onServiceDiscovered();
        } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
            // The broadcast carries no descriptor UUID, so that argument is always null. The
            // address, characteristic UUID and value come from the extras that BleManager puts on
            // each changed-value broadcast.
            listener.onDataAvailable(intent.getStringExtra(BleService.EXTRA_ADDRESS),
                    intent.getStringExtra(BleService.EXTRA_CHARACTERISTIC_UUID),
                    null,
                    intent.getByteArrayExtra(BleService.EXTRA_DATA));
        }
    }
}
