/*
 * Lists nearby Bluetooth LE devices, merging bonded devices with results from a timed scan, and
 * opens an update screen for the tapped device. onCreate checks BLE support and builds the static
 * scanner, whose callback feeds the adapter, the count label and a static list of seen devices.
 * onResume wires the Scan button, which clears the list, adds bonded devices, starts scanning and
 * animates a status icon for six seconds. The options menu shows the version, starts or stops a
 * log-recording service, or turns Bluetooth off and back on. Static helpers let other code clear,
 * query or print the addresses in the seen-device list.
 */
package com.sollavel.Fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollavel.Adapter.BleDevicesAdapter;
import com.sollavel.Ble.BleDevicesScanner;
import com.sollavel.Ble.BleLogMonitor;
import com.sollavel.Ble.BleUtils;
import com.sollavel.Dialog.EnableBluetoothDialog;
import com.sollavel.Dialog.ErrorDialog;
import com.lanratra.ibraceletplus.sport8.R;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class BleDevicesList extends ListFragment implements EnableBluetoothDialog.onClickListener {

    private static final String TAG = BleDevicesList.class.getSimpleName();

    /**
     * Passed to the scanner's setScanPeriod; apart from that, the Scan button stops scanning on
     * its own six-second timer.
     */
    private static final long SCAN_PERIOD = 500;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Refreshed from the adapter's bonded devices each time a scan starts.
     */
    public static Set<BluetoothDevice> pairedDevices;
    /**
     * Replaced in every onCreate that gets past the support checks, so it holds the scanner of the
     * most recently created instance.
     */
    public static BleDevicesScanner scanner;
    private Button scanButton;
    private ImageView statusImgView;
    private TextView devicesnumber;
    private BleDevicesAdapter leDeviceListAdapter;
    private MenuItem logRecordingOpen;
    private MenuItem logRecordingClose;
    private boolean logClosed = true;
    /**
     * Set once the fragment detaches and never reset; the Bluetooth reset checks it before posting
     * its success dialog.
     */
    private boolean onDetached = false;

    /**
     * Holds devices reported by scan callbacks since the last clearReconnDeviceList, each added
     * once by equals. The bonded devices added at scan start are not included, and all instances
     * share this list.
     */
    private static List<BluetoothDevice> reconnectedDeviceList = new ArrayList<BluetoothDevice>();

    /**
     * Bound to the looper of the thread that creates the fragment. The only message it handles is
     * what 1, which shows the reset-complete dialog on the activity's fragment manager.
     */
    Handler mHandler  = new Handler() {
                            @Override  
                            public void handleMessage(Message msg) { 
                                if(msg.what == 1) {
                                    ErrorDialog.newInstance(new ErrorDialog.onClickListener() {
                                        @Override
                                        public void onDismiss() {
                                        }
                                        }, R.string.dialog_reset_bluetooth_successfully).show(getActivity().getFragmentManager(), ErrorDialog.TAG);
                                }
                                super.handleMessage(msg);   
                            }  
                    };   

    public static BleDevicesList newInstance() {
        return new BleDevicesList();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        this.setHasOptionsMenu(true);
        // Check if BLE is supported on the device.
        switch (BleUtils.getBleStatus(getActivity().getBaseContext())) {
            case 1:
                ErrorDialog.newInstance(new ErrorDialog.onClickListener() {
                    @Override
                    public void onDismiss() {
                    }
                }, R.string.dialog_error_no_bluetooth).show(getActivity().getFragmentManager(), ErrorDialog.TAG);
                return;
            case 2:
                ErrorDialog.newInstance(new ErrorDialog.onClickListener() {
                    @Override
                    public void onDismiss() {
                    }
                }, R.string.dialog_error_no_ble).show(getActivity().getFragmentManager(), ErrorDialog.TAG);
                return;
        }

        bluetoothAdapter = BleUtils.getBluetoothAdapter(getActivity().getBaseContext());
        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            return;
        }

        // Each result goes into the adapter with its signal strength. The device is recorded once
        // in the static list, and the count label shows the list adapter's total, bonded devices
        // included.
        scanner = new BleDevicesScanner(bluetoothAdapter, new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                leDeviceListAdapter.addDevice(device, rssi);
	            if (!reconnectedDeviceList.contains(device))
	                reconnectedDeviceList.add(device);
                leDeviceListAdapter.notifyDataSetChanged();
                devicesnumber.setText(getListAdapter().getCount()+" devices");
            }
        });
        scanner.setScanPeriod(SCAN_PERIOD);

        // init builds the adapter only when none exists, so the list and adapter survive a
        // repeated onCreate on the same instance.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.amiccom_fragment_ble_device_list, container, false);
        scanButton = (Button) rootView.findViewById(R.id.scan);
        statusImgView = (ImageView) rootView.findViewById(R.id.status);
        // Hidden until a scan starts, and hidden again when it stops.
        statusImgView.setVisibility(View.INVISIBLE); 
        devicesnumber = (TextView)rootView.findViewById(R.id.device_number);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bluetoothAdapter == null) {
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            if(getFragmentManager().findFragmentByTag(EnableBluetoothDialog.TAG) == null) {
                EnableBluetoothDialog.newInstance(this).show(getActivity().getFragmentManager(), EnableBluetoothDialog.TAG);
            }
        }
        
        // The three animation frames are decoded with inSampleSize 4, a quarter of each side, so a
        // 400x400 image becomes 100x100. They are decoded again on every resume.
        final int framesId[] = new int[]{R.drawable.advertising_v02_state1, R.drawable.advertising_v02_state2, R.drawable.advertising_v02_state3};
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 4;
        
        Bitmap bm1 = BitmapFactory.decodeResource(getResources(), framesId[0], opt);
        Bitmap bm2 = BitmapFactory.decodeResource(getResources(), framesId[1], opt);
        Bitmap bm3 = BitmapFactory.decodeResource(getResources(), framesId[2], opt); 
        final Drawable framesDrawable[] = new Drawable[]{new BitmapDrawable(Resources.getSystem(), bm1), new BitmapDrawable(Resources.getSystem(), bm2), new BitmapDrawable(Resources.getSystem(), bm3)};
        
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press during a scan stops it early. The six-second timer started with the scan
                // keeps running, and when it finishes it calls stop and resets the button again.
                if (scanner.isScanning()) {
                    scanner.stop();
                    scanButton.setText("Scan");
                    statusImgView.setVisibility(View.INVISIBLE);
                }
                else {
                    // The list is rebuilt from scratch. Bonded devices are added first with signal
                    // 0, and scan results then arrive through the scanner callback.
                    leDeviceListAdapter.clear();
                    leDeviceListAdapter.notifyDataSetChanged();
                    pairedDevices = bluetoothAdapter.getBondedDevices();
                    // If there are paired devices
                    if (pairedDevices.size() > 0) {
                        // Loop through paired devices
                        for (BluetoothDevice device : pairedDevices) {
                            leDeviceListAdapter.addDevice(device, 0);
                        }
                    }
                    devicesnumber.setText(getListAdapter().getCount()+" devices");                  
                    scanner.start();
                    scanButton.setText("Stop");
                    statusImgView.setVisibility(View.VISIBLE);                              
                    
                    // Runs 6000 ms with a tick every 200 ms, about 30 ticks. count steps 1, 2, 0,
                    // 1 and so on, so each frame shows for 200 ms in turn.
                    new CountDownTimer(6000, 200) {   
                    	int count = 0;
                        @Override
                        public void onTick(long millisUntilFinished) {
                        	count ++;
                        	if (count > 2)
                        		count = 0;
                        	
                        	// Ticks keep arriving after the fragment's view is gone, so the frame
                        	// change is skipped once getView is null.
                        	if (BleDevicesList.this.getView() != null) {
                        		statusImgView.setImageDrawable(framesDrawable[count]);
                        	}
                        }
                        @Override
                        public void onFinish() {
                        	if (scanner != null)
                        		scanner.stop();
                        	scanButton.setText("Scan");
                            statusImgView.setVisibility(View.INVISIBLE);
                        }
                    }.start();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The scanner is null only if no instance got far enough in onCreate to build it.
        if (scanner != null)
            scanner.stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onDetached = true;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        final int id = item.getItemId();
        // Built before the switch because both recording items start or stop the same log monitor
        // service.
        Intent intent = new Intent(getActivity(), BleLogMonitor.class);

        switch (id) {
            case R.id.action_settings:
                ErrorDialog.newInstance(new ErrorDialog.onClickListener() {
                    @Override
                    public void onDismiss() {
                    }
                }, R.string.dialog_version).show(getActivity().getFragmentManager(), ErrorDialog.TAG);
                return true;
            case R.id.logcat_recording:
                logClosed = false;
                // The log file name comes from the current local time in
                // year-month-day_hourminutesecond form.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
                Date date = new Date();
                new BleLogMonitor().setFileName(dateFormat.format(date));
                try {   
                    // Clears the logcat buffer before the service starts, so the recording begins
                    // from this point; a failure is only printed.
                    Runtime.getRuntime().exec("logcat -c");  
                }
                catch (Exception e) {   
                    e.printStackTrace();   
                }

                getActivity().getBaseContext().startService(intent);

                Log.i(TAG, "start log-recording, version: " + getResources().getText(R.string.dialog_version));
                break;
            case R.id.stop_recording:
                logClosed = true;
                // Stop the service
                getActivity().getBaseContext().stopService(intent);
                break;
            case R.id.reset_bluetooth:
                Log.i(TAG, "Reset bluetooth switch.");
                // disable and enable only request the change, and the logged booleans show whether
                // each request was accepted.
                boolean resultOff = bluetoothAdapter.disable();
                Log.i(TAG, "Off result: "+resultOff);

                // This thread only posts message 1 to mHandler, which then shows the success
                // dialog on the handler's thread.
                final Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what=1;
                        mHandler.sendMessage(message);
                    }
                });

                // A single 200 ms delay between the off and on requests; the tick callback does
                // nothing.
                new CountDownTimer(200, 200) {   
                    @Override
                    public void onTick(long millisUntilFinished) {                   
                    }
                    @Override
                    public void onFinish() {
                        boolean resultOn = bluetoothAdapter.enable();  
                        Log.i(TAG, "On result: "+resultOn);
                        // After detaching, getActivity returns null, which the handler's dialog
                        // needs, so the message is not sent.
                        if(!onDetached) {
                            t.start();
                        }
                    }
                }.start();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        if (leDeviceListAdapter == null) {
            leDeviceListAdapter = new BleDevicesAdapter(getActivity().getBaseContext());
            setListAdapter(leDeviceListAdapter);
        }
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // A null device ends the tap without any navigation.
        final BluetoothDevice device = leDeviceListAdapter.getDevice(position);
        if (device == null) {
            return;
        }
        // Replaces the container with the Update screen for this device's name and address.
        // Because it is added to the back stack, pressing back returns to this list.
        getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(TAG)
                .replace(R.id.container, Update.newInstance(device.getName(), device.getAddress())).commit();
    }

    @Override
    public void onEnableBluetooth() {
        Log.i(TAG, "enable bluetooth");
        bluetoothAdapter.enable();
    }

    /**
     * Declining to enable Bluetooth closes the whole activity.
     */
    @Override
    public void onCancel() {
        getActivity().finish();
    }

    /**
     * removeBond is not part of the public API, so it is looked up and called by reflection; any
     * failure is only printed.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        logRecordingOpen = menu.findItem(R.id.logcat_recording);
        logRecordingClose = menu.findItem(R.id.stop_recording);

        if (!BleLogMonitor.isServiceRunning(getActivity().getBaseContext(), BleLogMonitor.class.getName()))
        {
            logRecordingOpen.setVisible(true);
            logRecordingClose.setVisible(false);
        }
        else
        {
            logRecordingClose.setVisible(true);
            logRecordingOpen.setVisible(false);
        }
    }
    
    /**
     * Empties the seen-device list that all instances share.
     */
    public static void clearReconnDeviceList()
    {
    	reconnectedDeviceList.clear();
    }
    
    /**
     * Checks every entry without stopping early and returns true if any scanned device has exactly
     * this address, compared with case-sensitive String equals.
     */
    public static boolean matchConnectedDeviceInNewList(String address)
    {
    	boolean match = false;
    	for (int i = 0; i < reconnectedDeviceList.size(); i++)
        {
        	if (reconnectedDeviceList.get(i).getAddress().equals(address))
        		match = true;
        }	
    	return match;
    }
    
    /**
     * Joins the addresses with commas and then drops the trailing comma, so two devices A and B
     * give "A,B". An empty list skips the trim.
     */
    public static String getScannedDeviceListString()
    {
    	String deviceListStr = "";
    	for (int i = 0; i < reconnectedDeviceList.size(); i++)
        {
        	deviceListStr += reconnectedDeviceList.get(i).getAddress() + ",";
        }	
    	if (deviceListStr.length() > 0)
    		deviceListStr = deviceListStr.substring(0, deviceListStr.length()-1);
    	
    	return deviceListStr;
    }
}
