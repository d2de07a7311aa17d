/*
 * List adapter for the device scan. addDevice keeps each device once, in the order it was first
 * seen, and records its latest signal strength. getView draws rows by position from the same list.
 * clear empties both the list and the strengths, so a new scan starts with no rows.
 */
package com.sollavel.Adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The devices found, each once, with the signal strength last seen.
 */
public class BleDevicesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private HashMap<BluetoothDevice, Integer> rssiMap = new HashMap<BluetoothDevice, Integer>();

    public BleDevicesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * contains relies on BluetoothDevice equality, which compares addresses, so a device seen
     * again keeps its row and only its strength is replaced.
     */
    public void addDevice(BluetoothDevice device, int rssi) {
        if (!devices.contains(device)) {
            devices.add(device);
        }
        rssiMap.put(device, rssi);
    }

    public BluetoothDevice getDevice(int position) {
        return devices.get(position);
    }

    public void clear() {
        devices.clear();
        rssiMap.clear();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to reuse; a recycled row has all three of its
        // texts set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.amiccom_ble_devices_adapter, parent, false);
        }
        BluetoothDevice device = devices.get(position);
        ((TextView) convertView.findViewById(R.id.device_name)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.device_address)).setText(device.getAddress());
        ((TextView) convertView.findViewById(R.id.device_rssi)).setText(rssiMap.get(device) + " dBm");
        return convertView;
    }
}
