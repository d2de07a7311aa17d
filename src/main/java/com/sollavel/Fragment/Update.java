/*
 * Fragment built through newInstance with the device name and address as arguments. In onCreate it
 * registers a BleActionsReceiver for itself and binds the BleService. Once bound, it initializes
 * the BleManager and connects, and each broadcast from the link then changes the state text.
 * onDestroy undoes this in reverse order: disconnect, unregister, unbind.
 */
package com.sollavel.Fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollavel.Ble.BleActionsReceiver;
import com.sollavel.Ble.BleService;
import com.sollavel.Ble.BleServiceListener;
import com.lanratra.ibraceletplus.sport8.R;

/**
 * Update screen of the device picked in BleDevicesList: links to it through the BleService and
 * shows the state of the link.
 */
public class Update extends Fragment implements BleServiceListener, ServiceConnection {

    private static final String ARG_NAME = "name";
    private static final String ARG_ADDRESS = "address";

    private String deviceName;
    private String deviceAddress;
    private TextView stateView;
    private BleService bleService;
    private BleActionsReceiver bleActionsReceiver = new BleActionsReceiver(this);

    /**
     * Use this factory, because onCreate reads the name and address from the arguments it sets.
     */
    public static Update newInstance(String name, String address) {
        Update fragment = new Update();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_ADDRESS, address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceName = getArguments().getString(ARG_NAME);
        deviceAddress = getArguments().getString(ARG_ADDRESS);
        // Registered before binding so that events from the connect started on binding are not
        // missed.
        getActivity().registerReceiver(bleActionsReceiver, BleActionsReceiver.createIntentFilter());
        getActivity().bindService(new Intent(getActivity(), BleService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amiccom_fragment_update, container, false);
        ((TextView) view.findViewById(R.id.device_name)).setText(deviceName);
        ((TextView) view.findViewById(R.id.device_address)).setText(deviceAddress);
        stateView = (TextView) view.findViewById(R.id.tvConnectState);
        // Shows connecting until the first broadcast arrives. A state reported before the view
        // exists is not shown, because showState skips it.
        stateView.setText(R.string.state_connecting);
        return view;
    }

    @Override
    public void onDestroy() {
        if (bleService != null) {
            // Only disconnects; the GATT itself is closed by BleService when the last client
            // unbinds.
            bleService.getBleManager().disconnect();
        }
        // The receiver and the binding are released here because they were made in onCreate,
        // matching the fragment's lifetime rather than its view's.
        getActivity().unregisterReceiver(bleActionsReceiver);
        getActivity().unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        bleService = ((BleService.LocalBinder) service).getService();
        bleService.setServiceListener(this);
        // initialize must precede connect. Without an adapter the screen shows the failure and no
        // connection is tried.
        if (bleService.getBleManager().initialize(getActivity())) {
            bleService.getBleManager().connect(getActivity(), deviceAddress);
        } else {
            showState(R.string.state_connected_failed);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared when the service dies so that onDestroy does not call into it.
        bleService = null;
    }

    private void showState(int state) {
        // stateView is null until onCreateView has run.
        if (stateView != null) {
            stateView.setText(state);
        }
    }

    @Override
    public void onConnected() {
        showState(R.string.state_connected);
    }

    @Override
    public void onDisconnected() {
        showState(R.string.state_disconnected);
    }

    @Override
    public void onServiceDiscovered() {
        showState(R.string.state_connected_completed);
    }

    @Override
    public void onDataAvailable(String address, String characteristicUuid, String descriptorUuid, byte[] data) {
    }
}
