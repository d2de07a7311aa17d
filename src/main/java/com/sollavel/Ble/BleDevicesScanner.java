/*
 * Wraps startLeScan and stopLeScan with a flag so that repeated starts do nothing. For a positive
 * scan period it posts a delayed stop on a Handler bound to the thread that built the scanner.
 */
package com.sollavel.Ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

/**
 * Runs a low energy scan of the adapter for the scan period, handing each result to the callback.
 */
public class BleDevicesScanner {

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private Handler handler = new Handler();
    private long scanPeriod;
    private boolean scanning = false;

    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public BleDevicesScanner(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback callback) {
        bluetoothAdapter = adapter;
        leScanCallback = callback;
    }

    public void setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void start() {
        if (scanning) {
            return;
        }
        scanning = bluetoothAdapter.startLeScan(leScanCallback);
        // A period of 0 or less schedules no stop, so the scan runs until stop is called. Nothing
        // is posted when the adapter refused to scan.
        if (scanning && scanPeriod > 0) {
            handler.postDelayed(stopRunnable, scanPeriod);
        }
    }

    public void stop() {
        // Removed first so that a pending timed stop cannot end a later scan.
        handler.removeCallbacks(stopRunnable);
        if (scanning) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            scanning = false;
        }
    }
}
