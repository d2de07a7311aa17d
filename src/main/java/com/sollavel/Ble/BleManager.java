/*
 * Holds one BluetoothGatt at a time, together with its address and the state last reported by the
 * connection callback. connect either reconnects the existing GATT for the same address or closes
 * it and opens a new one. The callback broadcasts connection and discovery events, starts
 * discovery on each connection and broadcasts every changed value. Read and notification requests
 * each keep their callback in a single field, so a new request replaces the one still waiting.
 */
package com.sollavel.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sollavel.CCallBack;
import com.sollavel.CallBack;

import java.util.List;
import java.util.UUID;

/**
 * The GATT link of the BleService to one device. Connection, discovery and values the device
 * sends are broadcast (actions of BleService); reads and descriptor writes answer the CallBack or
 * CCallBack given with them. Services are discovered on every connection.
 */
public class BleManager {

    private final static String TAG = BleManager.class.getSimpleName();
    /**
     * Standard Client Characteristic Configuration descriptor; writing it tells the device whether
     * to notify or indicate a characteristic.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String deviceAddress;
    private int state = BluetoothProfile.STATE_DISCONNECTED;
    private int gattState = -1;
    private CallBack descriptorReadCallBack;
    private CallBack descriptorWriteCallBack;
    private CCallBack characteristicReadCallBack;
    /**
     * volatile so that a value written on the GATT callback thread is seen by threads reading the
     * flag.
     */
    private volatile boolean notifyEnableComplete = false;

    public BleManager(Context context) {
        this.context = context;
    }

    /**
     * Must succeed before connect, which returns false while no adapter is held. Returns false
     * when the Bluetooth service or its adapter is missing.
     */
    public boolean initialize(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        return bluetoothAdapter != null;
    }

    public boolean connect(Context context, String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        // Same address with a GATT still open: reconnects it instead of opening a second one.
        if (bluetoothGatt != null && address.equals(deviceAddress)) {
            state = BluetoothProfile.STATE_CONNECTING;
            return bluetoothGatt.connect();
        }
        // A different address first releases the old GATT, so only one link is held at a time.
        close();
        deviceAddress = address;
        state = BluetoothProfile.STATE_CONNECTING;
        // autoConnect false asks for a direct connection. state stays CONNECTING until
        // onConnectionStateChange replaces it.
        bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
        return bluetoothGatt != null;
    }

    /**
     * Only drops the link; the GATT stays open for a later connect to the same address until close
     * is called.
     */
    public void disconnect() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public int getState() {
        return state;
    }

    /** The status of the last service discovery on this connection, -1 before it ends. */
    public int getGattState() {
        return gattState;
    }

    public BluetoothGattService getSupportedGattService(UUID uuid) {
        return bluetoothGatt == null ? null : bluetoothGatt.getService(uuid);
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return bluetoothGatt != null && bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * The callback is stored before the read is issued, even when the read is refused. It answers
     * whichever characteristic read completes next.
     */
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic, CCallBack callBack) {
        characteristicReadCallBack = callBack;
        return bluetoothGatt != null && bluetoothGatt.readCharacteristic(characteristic);
    }

    public boolean readDescriptor(BluetoothGattDescriptor descriptor, CallBack callBack) {
        descriptorReadCallBack = callBack;
        return bluetoothGatt != null && bluetoothGatt.readDescriptor(descriptor);
    }

    /**
     * Indications pass no callback, so only the completion flag reports the descriptor write.
     */
    public boolean indicateCharacteristic(BluetoothGattCharacteristic characteristic) {
        return enable(characteristic, true, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, null);
    }

    public boolean notifyCharacteristic(BluetoothGattCharacteristic characteristic, boolean enabled, CallBack callBack) {
        return enable(characteristic, enabled, enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, callBack);
    }

    /**
     * Sets local delivery first, then writes the configuration descriptor so the device starts or
     * stops sending. With no such descriptor it returns false after the local setting has already
     * changed.
     */
    private boolean enable(BluetoothGattCharacteristic characteristic, boolean enabled, byte[] value, CallBack callBack) {
        if (bluetoothGatt == null || characteristic == null) {
            return false;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        // Stored only once the write is about to be issued; an early false return keeps the
        // previous callback.
        descriptorWriteCallBack = callBack;
        descriptor.setValue(value);
        return bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Clear the flag before enabling a notification, so that getNotifyEnableCompleteFlag reflects
     * this write rather than an earlier one.
     */
    public void resetNotifyEnableCompleteFlag() {
        notifyEnableComplete = false;
    }

    public boolean isFlagReset() {
        return !notifyEnableComplete;
    }

    /** True once the device has taken the last notification or indication setting. */
    public boolean getNotifyEnableCompleteFlag() {
        return notifyEnableComplete;
    }

    /**
     * Connection and discovery broadcasts carry the current device address, so listeners can tell
     * which link they came from.
     */
    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action).putExtra(BleService.EXTRA_ADDRESS, deviceAddress));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "connection state " + newState + " status " + status);
            // Records the new state whatever the status, so getState follows the stack's report.
            state = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Resets the discovery status so that a result from an earlier connection is not
                // mistaken for this one.
                gattState = -1;
                broadcast(BleService.ACTION_GATT_CONNECTED);
                // Discovery is started on every connection; its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(BleService.ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The status is kept even on failure, but only success is broadcast.
            gattState = status;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(BleService.ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristicReadCallBack != null) {
                characteristicReadCallBack.callBack(characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification or indication becomes one broadcast carrying the raw value bytes.
            context.sendBroadcast(new Intent(BleService.ACTION_DATA_AVAILABLE)
                    .putExtra(BleService.EXTRA_ADDRESS, deviceAddress)
                    .putExtra(BleService.EXTRA_CHARACTERISTIC_UUID, characteristic.getUuid().toString())
                    .putExtra(BleService.EXTRA_DATA, characteristic.getValue()));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptorReadCallBack != null) {
                descriptorReadCallBack.callBack(descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Any write to a configuration descriptor sets the flag, whatever its status; the
            // stored callback sees the status.
            if (CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                notifyEnableComplete = true;
            }
            if (descriptorWriteCallBack != null) {
                descriptorWriteCallBack.callBack(descriptor, status);
            }
        }
    };
}
