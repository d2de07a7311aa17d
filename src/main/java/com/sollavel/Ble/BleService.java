/*
 * Same-process bound service. LocalBinder hands clients the service object, from which they take
 * the BleManager created in onCreate. That manager has the service as its context, so the link's
 * broadcasts are sent from the service. When clients unbind, the listener is dropped and the GATT
 * is closed.
 */
package com.sollavel.Ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service holding the GATT link of the update screens. Its BleManager broadcasts the link's
 * events with the actions below; BleActionsReceiver hands them to the BleServiceListener.
 */
public class BleService extends Service {

    /**
     * Action and extra names shared by BleManager, which sends them, and BleActionsReceiver, which
     * matches them; changing one side breaks the link between them.
     */
    public static final String ACTION_GATT_CONNECTED = "com.sollavel.Ble.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.sollavel.Ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.sollavel.Ble.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.sollavel.Ble.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_ADDRESS = "com.sollavel.Ble.EXTRA_ADDRESS";
    public static final String EXTRA_CHARACTERISTIC_UUID = "com.sollavel.Ble.EXTRA_CHARACTERISTIC_UUID";
    public static final String EXTRA_DATA = "com.sollavel.Ble.EXTRA_DATA";

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private BleManager bleManager;
    private BleServiceListener serviceListener;

    @Override
    public void onCreate() {
        super.onCreate();
        bleManager = new BleManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs after every client has unbound, so the link ends with the last screen.
        // Returning the default false means onRebind is not called for later binds.
        serviceListener = null;
        bleManager.close();
        return super.onUnbind(intent);
    }

    public BleManager getBleManager() {
        return bleManager;
    }

    public void setServiceListener(BleServiceListener listener) {
        serviceListener = listener;
    }
}
