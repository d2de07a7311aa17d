/*
 * Runs a wizard page that finds a wearable over Bluetooth LE, lets the user pick one or accepts a
 * qualifying scan result, and records the choice. The host activity supplies the page model
 * through PageFragmentCallbacks and does the radio work (scanLeDevice, disconnect,
 * reconnectBleDevice, sendBleReq). This fragment reacts to the activity's broadcasts through a
 * receiver registered in init and unregistered in onDestroy. A chosen device is written into the
 * page's data bundle and the local SQLite store, and a background thread posts the gear sub-type
 * to a web service when a passport is stored. Scan-icon frames come from a worker thread through
 * mHandler, while the call-band animation reposts itself on the main thread.
 */
package com.example.android.wizardpager.wizard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.wizardpager.wizard.model.WizardDeviceInfoPage;
import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleDeviceItems;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.theme.premier.PremierMainActivity;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wizard page that scans for, lists and connects to nearby BLE devices.
 * Must be attached to an activity that implements {@link PageFragmentCallbacks}.
 */
public class WizardDeviceInfoFragment extends Fragment {
    private String TAG=WizardDeviceInfoFragment.class.getSimpleName();
    /**
     * Argument keys used by the create factories and read back in onCreate.
     */
    private static final String ARG_KEY = "device";
    private static final String ARG_TYPE = "type";

    /**
     * Assigned in onAttach and cleared in onDetach; onCreate dereferences it, which works because
     * the fragment lifecycle calls onAttach before onCreate.
     */
    private PageFragmentCallbacks mCallbacks;
    private TextView mEmailView;
    private TextView mNameView;
    private String mKey;
    private WizardDeviceInfoPage mPage;

    /**
     * Set in onViewCreated by casting the host activity, so a host that is not a
     * BleFragmentActivity fails there with ClassCastException.
     */
    private BleFragmentActivity mainActivity;
    private BleDeviceItems items;
    /**
     * The connected list holds at most one device on every path shown, because each add is
     * preceded by clear(); the nearby list is the backing list of nearbyListAdapter, so any change
     * to it must be followed by notifyDataSetChanged.
     */
    private List<BleDeviceItem> BleDeviceConnectedItemList;
    private List<BleDeviceItem> BleDeviceNearbyItemList;
    private listDeviceViewAdapter connectedListAdapter = null;
    private listDeviceViewAdapter nearbyListAdapter = null;

    /**
     * 0 by default; 1 selects the prime help text and is the only value for which scan broadcasts
     * are acted on in the receiver.
     */
    private int mType=0;
    TextView tvConnectedName,tvConnectedAddress;
    private TextView tvConnectState,tvibraceletplus,tvTips;
    private ImageView ivBleScan,btCallBand,btDisconnect,ivHelp;
    LinearLayout llConnected;
    ListView listView;
    private Thread updateUserInfoThread;
    private Thread mScanningThread;
    private AlertDialog matchPasswordAlertDialog;
    private Handler scanHandler;

    /**
     * Written on the main thread and polled by the scaningBand worker loop; once it turns false
     * the worker sends MSG_SCANING_FINISH and ends.
     */
    protected boolean scaning=false;

    //scaning band
    protected Handler scaningBandHandle = new Handler();
    /**
     * True while the call-band command and animation are active; callBand only acts when a request
     * changes this state.
     */
    protected boolean calling = false;
    private Handler searchingBandHandle = new Handler();
    private AnimationDrawable  adCallBand;
    /**
     * Shares the "type" bundle key with MSG_SCANING (0) and MSG_SCANING_FINISH (2) in mHandler, so
     * the three values must stay distinct.
     */
    private final static int SCANING_TIMEOUT = 1;
    /**
     * Four frames cycled by searchingBand on btCallBand.
     */
    private int[] searching_band_icon_set = {
            R.drawable.searchband,
            R.drawable.searchband01,
            R.drawable.searchband02,
            R.drawable.searchband03
    };
    /**
     * Four frames cycled by scaningBand on ivBleScan; frame 0 is also the idle image sent on
     * finish.
     */
    private int[] scaning_band_icon_set={
            R.drawable.ble_searching_1,
            R.drawable.ble_searching_2,
            R.drawable.ble_searching_3,
            R.drawable.ble_searching_4
    };

    private final static int MSG_SCANING=0;
    private final static int MSG_SCANING_FINISH=2;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the fragment (the main thread), letting worker threads update views through it;
     * it dispatches on the "type" bundle value rather than msg.what.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (data.getInt("type")) {
                case MSG_SCANING:       //update ble searching icon
                    int icon_pos = data.getInt("pos");
                    // pos is kept in 0..3 by the producer's wraparound, so the array index stays
                    // in range.
                    ivBleScan.setImageResource(scaning_band_icon_set[icon_pos]);
                    break;
                case MSG_SCANING_FINISH:       //update ble searching icon
                    icon_pos = data.getInt("pos");
                    ivBleScan.setImageResource(scaning_band_icon_set[icon_pos]);
                    // Clearing the reference here, after the worker has left its loop, is what
                    // allows the next scanDevices(true) to start a new worker.
                    mScanningThread=null;
                    break;
                case SCANING_TIMEOUT:   //scaning band timeout, we have no response
                    tvTips.setText(R.string.wizard_device_step_5);
                    break;
            }
        }
    };
    /**
     * Runs on its own thread; the same Runnable instance is reused for every scan, so i keeps its
     * value between scans and starts at 1 only the first time.
     */
    Runnable scaningBand=new Runnable(){
        private int i = 1;
        @Override
        public void run() {
            while (scaning){
                Message msg=new Message();
                Bundle data=new Bundle();
                data.putInt("type",MSG_SCANING);
                data.putInt("pos",i);
                msg.setData(data);
                mHandler.sendMessage(msg);
                // Wraps the frame index: with 4 frames, i runs 1, 2, 3, then 3 is not below 3 so
                // it resets to 0, giving a new frame every 200 ms.
                if(i< scaning_band_icon_set.length-1){
                    i++;
                }
                else
                    i=0;

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // After the loop ends, one last message resets the icon to frame 0 and tells the main
            // thread the worker is done.
            Message msg=new Message();
            Bundle data=new Bundle();
            data.putInt("type",MSG_SCANING_FINISH);
            data.putInt("pos",0);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Runs on the main thread via searchingBandHandle and reposts itself every 200 ms, so the
     * animation continues until removeCallbacksAndMessages(null) is called on that handler.
     */
    Runnable searchingBand= new Runnable() {
        private int i = 0;
        @Override
        public void run() {
            btCallBand.setImageResource(searching_band_icon_set[i]);
            if(i< searching_band_icon_set.length-1)
                i++;
            else
                i=0;
            searchingBandHandle.postDelayed(this,200);
        }
    };

    /**
     * Posted 15 seconds after a manual scan starts; it shows the no-response tip through mHandler
     * and stops scanning. The pos value it sends is ignored by the SCANING_TIMEOUT case.
     */
    Runnable abortSearchingBand=new Runnable() {
        private int i = 0;
        @Override
        public void run() {
            Message msg=new Message();
            Bundle data=new Bundle();
            data.putInt("type",SCANING_TIMEOUT);
            data.putInt("pos",i);
            msg.setData(data);
            mHandler.sendMessage(msg);
            scanDevices(false);
        }
    };
    private Handler callBandHandler = new Handler();
    /**
     * Fired 3 seconds after a call-band tap and toggles the state back: calling false, tap calls
     * callBand(true) so calling becomes true, then 3 s later this calls callBand(false).
     */
    Runnable callBandRunnable = new Runnable() {
        @Override
        public void run() {
            callBand(!calling);
        }
    };


    /**
     * Builds the fragment with only a key; mType then falls back to 0 through the getInt default
     * in onCreate.
     */
    public static WizardDeviceInfoFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        WizardDeviceInfoFragment fragment = new WizardDeviceInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument factory but also stores the page type that onCreate reads into
     * mType.
     */
    public static Fragment create(String key, int type) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        WizardDeviceInfoFragment fragment = new WizardDeviceInfoFragment();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor lets the framework recreate the fragment; all state comes
     * through the arguments bundle.
     */
    public WizardDeviceInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only when the fragment was built through one of the create
        // factories.
        mKey = getArguments().getString(ARG_KEY);
        mType = getArguments().getInt(ARG_TYPE, 0);
        // The page registered under this key must be a WizardDeviceInfoPage or this cast throws.
        mPage = (WizardDeviceInfoPage) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_page_wizard_device_info, container, false);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time so onCreate can rely on mCallbacks being set.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainActivity= (BleFragmentActivity) getActivity();
        if(mainActivity==null)
            return;

        ivHelp= (ImageView) view.findViewById(R.id.ivHelp);
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 shows the prime help text; 0 and any other value show the base text.
                switch (mType)
                {
                    case 0:
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.device_help_title_base)
                                .setMessage(R.string.device_help_desc_base)
                                .setPositiveButton(R.string.action_ok, null)
                                .show();
                        break;
                    case 1:
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.device_help_title_prime)
                                .setMessage(R.string.device_help_desc_prime)
                                .setPositiveButton(R.string.action_ok, null)
                                .show();
                        break;
                    default:
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.device_help_title_base)
                                .setMessage(R.string.device_help_desc_base)
                                .setPositiveButton(R.string.action_ok, null)
                                .show();
                        break;
                }
            }
        });
        // Both lists are rebuilt on each view creation; the adapter keeps a reference to the
        // nearby list, so it must be mutated in place rather than reassigned.
        BleDeviceConnectedItemList=new ArrayList<BleDeviceItem>();
        BleDeviceNearbyItemList=new ArrayList<BleDeviceItem>();
        ListView listView_device_nearby = (ListView) view.findViewById(R.id.nearby_device_listView);
        nearbyListAdapter = new listDeviceViewAdapter(mainActivity, BleDeviceNearbyItemList);
        nearbyListAdapter.setType(0);
        listView_device_nearby.setAdapter(nearbyListAdapter);
        listView_device_nearby.setOnItemClickListener(   //ble nearby device listener
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
                        try {
                            BleFragmentActivity activty=(BleFragmentActivity)getActivity();
                            if(activty == null)
                                return;
                            // Stops the call-band animation before switching devices.
                            searchingBandHandle.removeCallbacksAndMessages(null);
                            BleDeviceItem item=null;
                            // The MAC comes from the ViewHolder that getView stores as the row's
                            // tag.
                            final String mac_addr= ((ViewHolder)v.getTag()).mac;
                            //first, need copy connected to nearby
                            if(BleDeviceConnectedItemList.size()==1){
                                BleDeviceItem connectedItem=BleDeviceConnectedItemList.get(0);
                                BleDeviceNearbyItemList.add(connectedItem);
                            }
                            // Iterator.remove is used so the matched element can be dropped during
                            // iteration without ConcurrentModificationException.
                            for (Iterator<BleDeviceItem> iterator = BleDeviceNearbyItemList.iterator(); iterator.hasNext();) {
                                BleDeviceItem nearbyItem=iterator.next();
                                if(nearbyItem.getBleDeviceAddress().equalsIgnoreCase(mac_addr)){
                                    BleDeviceConnectedItemList.clear();
                                    BleDeviceConnectedItemList.add(nearbyItem);
                                    iterator.remove();
                                    item=nearbyItem;
                                    break;
                                }
                            }
                            // Null when no nearby entry has the tapped MAC; the lists have still
                            // been changed by the copy above.
                            if(item == null) {
                                Log.w("BLE service", "connect item is null");
                                return;
                            }
                            // Updating the page bundle and notifying makes the wizard model see
                            // the selection.
                            if(mPage != null) {
                                mPage.getData().putString("device_name", item.getBleDeviceName());
                                mPage.getData().putString("device_address", item.getBleDeviceAddress());
                                mPage.notifyDataChanged();
                            }
                            // Both branches send the same sub-type and store the same record.
                            if(mType!=1)
                            {
                                startUpdateInfoThread("power watch");
                                IBraceletplusSQLiteHelper.insertDeviceInfoData(BleFragmentActivity.iBraceletplusHelper, item.getBleDeviceName(), item.getBleDeviceAddress(), "power watch");
                            }
                            else
                            {
                                startUpdateInfoThread("power watch");
                                IBraceletplusSQLiteHelper.insertDeviceInfoData(BleFragmentActivity.iBraceletplusHelper, item.getBleDeviceName(), item.getBleDeviceAddress(),  "power watch");
                            }
                            // The call-band state is reset and the current link dropped before
                            // reconnecting to the new address.
                            callBand(false);
                            activty.disconnect(false);
                            activty.reconnectBleDevice(item.getBleDeviceAddress());
                            nearbyListAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("BLE service","ble connect ble device: excption");
                        }

                    }
                }
        );


        // Runs after the lists and nearbyListAdapter exist, since init loads the connected device
        // and the scan button clears the nearby list through that adapter.
        init(view);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onDestroy() {

        // Pairs with the registerReceiver call in init; it relies on mainActivity having been set
        // in onViewCreated.
        mainActivity.unregisterReceiver(receiver);
        searchingBandHandle.removeCallbacksAndMessages(null);
        callBandHandler.removeCallbacks(callBandRunnable);
        // Also stops an active scan and call-band so the radio and icons are left idle.
        scanDevices(false);
        callBand(false);
        super.onDestroy();
    }

    /**
     * Tells the activity to start or stop scanning, then updates local state: enabling clears the
     * nearby list, sets the flag and starts the icon worker; disabling cancels the 15-second
     * timeout, resets the icon and clears the flag, which ends the worker loop.
     */
    private void scanDevices(boolean enable) {
        mainActivity.scanLeDevice(enable);

        if(enable){
            BleDeviceNearbyItemList.clear();
            nearbyListAdapter.notifyDataSetChanged();
            scaning=true;
            // A new worker starts only after the previous one has delivered MSG_SCANING_FINISH; a
            // worker still looping just keeps running because it rereads the flag.
            if(mScanningThread==null){
                mScanningThread=new Thread(scaningBand);
                mScanningThread.start();
            }
        }
        else{
            scaningBandHandle.removeCallbacksAndMessages(null);
            ivBleScan.setImageResource(R.drawable.ble_searching_1);
            scaning=false;
        }
    }


    /**
     * Builds a fresh four-byte command on each call and sends it only on a state change: enable
     * while idle sets one byte pair and starts the animation, disable while active sets the other
     * pair, resets the icon and stops the animation; any other call does nothing.
     */
    private void callBand(boolean enable){
        final byte mCeHuiCmd[] = {
                (byte) 0xF3, (byte) 0x01,
                (byte) 0x01, (byte) 0x00
        };
        if(calling==false){
            if(enable){
                mCeHuiCmd[2] = (byte) 0x01;
                mCeHuiCmd[3] = (byte) 0x01;
                calling=true;
                // The first animation frame appears 200 ms after the start command is queued.
                searchingBandHandle.postDelayed(searchingBand, 200);
                mainActivity.sendBleReq(mCeHuiCmd);
            }
        }else{
            if(!enable){
                mCeHuiCmd[2] = (byte) 0xA1;
                mCeHuiCmd[3] = (byte) 0xA1;
                calling=false;
                searchingBandHandle.removeCallbacksAndMessages(null);
                btCallBand.setImageResource(R.drawable.searchband);
                mainActivity.sendBleReq(mCeHuiCmd);
            }
        }
    }

    /**
     * Binds the views, wires the scan, call-band and disconnect buttons, shows the stored
     * connected device, applies the last stored BLE state and then registers for the activity's
     * broadcasts.
     */
    private void init(View rootView)
    {
        scanHandler=new Handler();
        tvConnectState=(TextView)rootView.findViewById(R.id.tvConnectState);
        tvibraceletplus=(TextView)rootView.findViewById(R.id.tvibraceletplus);

        tvTips=(TextView)rootView.findViewById(R.id.tvTips);
        ivBleScan=(ImageView)rootView.findViewById(R.id.ivBleScan);
        ivBleScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped here and then passed to scanDevices, so the click toggles
                // between scanning and idle; starting also arms the 15-second abort.
                if (!scaning) {
                    BleDeviceNearbyItemList.clear();
                    nearbyListAdapter.notifyDataSetChanged();
                    scaning = true;
                    tvTips.setText(R.string.wizard_device_step_2);
                    scaningBandHandle.postDelayed(abortSearchingBand, 15000);
                } else {
                    scaning = false;
                    scaningBandHandle.removeCallbacksAndMessages(null);
                    ivBleScan.setImageResource(R.drawable.ble_searching_1);
                    tvTips.setText(R.string.wizard_device_step_1);
                }
                scanDevices(scaning);
            }
        });
        llConnected=(LinearLayout)rootView.findViewById(R.id.llConnected);
        tvConnectedName=(TextView)rootView.findViewById(R.id.tvConnectedName);
        tvConnectedAddress = (TextView)rootView.findViewById(R.id.tvConnectedMac);
        btCallBand=(ImageView)rootView.findViewById(R.id.btCallBand);
        btDisconnect=(ImageView)rootView.findViewById(R.id.btDisconnect);

        // Each tap toggles the call-band and schedules callBandRunnable to toggle it again 3
        // seconds later.
        btCallBand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBand(!calling);
                callBandHandler.postDelayed(callBandRunnable, 3000);
            }
        });
        // Drops the link, clears the connected list and the stored device record, hides the
        // connected panel, clears the activity's device info and stops the call-band.
        btDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchingBandHandle.removeCallbacksAndMessages(null);
                mainActivity.disconnect(true);
                BleDeviceConnectedItemList.clear();
                IBraceletplusSQLiteHelper.deleteDeviceInfoData(BleFragmentActivity.iBraceletplusHelper,"");
                llConnected.setVisibility(View.INVISIBLE);
                mainActivity.setDeviceInfo("", "");
                callBand(false);

            }
        });
        // Runs after the connected-panel views are found, since it writes into them.
        getConnectedListData();
        // The stored state is kept as a string with "0" as default; a non-numeric value would make
        // Integer.valueOf throw NumberFormatException.
        onNotifyBleState(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "cur_ble_state", String.valueOf(0))));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("8SPORT.BLESTATECHANGED_BROADCAST");
        intentFilter.addAction("8SPORT.SCANDEVICEDATA_BROADCAST");
        intentFilter.addAction("com.lanratra.ibraceletplus.sport8.bluetooth.le.ACTION_GATT_STACK_ERROR");
        intentFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT");
        intentFilter.addAction("8SPORT.ACTION_NOTIFY_AUTH_DEVICE");
        intentFilter.addAction("8SPORT.ACTION_NOTIFY_UPDATED_BINDED_DEVICE");
        mainActivity.registerReceiver(receiver, intentFilter);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and can update views
     * directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String deviceName;
            String deviceAddress;
            int rssi;
            if (action.equals("8SPORT.BLESTATECHANGED_BROADCAST")) {
                int state = intent.getIntExtra("state", 0);
                onNotifyBleState(state);

            } else if(action.equals("8SPORT.SCANDEVICEDATA_BROADCAST")) {
                deviceName = intent.getStringExtra("device_name");
                if(deviceName == null)
                    return;
                deviceName=deviceName.trim();

                rssi= intent.getIntExtra("device_rssi", 0);
                if(mType==1)
                {
                    if (!SysUtils.isSupportDeviceKeyName(SysUtils.getDeviceKeyName(deviceName)))
                        return;
                }
                else
                {
                    return;
                }
                deviceAddress =intent.getStringExtra("device_mac_address");
                // Weaker signals are dropped: -70 is ignored, while -65 and -60 pass.
                if(rssi<-65)
                {
                    return;
                }

                if(mPage != null) {
                    mPage.getData().putString("device_name", deviceName);
                    mPage.getData().putString("device_address",deviceAddress);
                    mPage.notifyDataChanged();
                }
                if(mType!=1)
                {
                    startUpdateInfoThread("power watch");
                    IBraceletplusSQLiteHelper.insertDeviceInfoData(BleFragmentActivity.iBraceletplusHelper, deviceName, deviceAddress, "power watch");
                }
                else
                {
                    startUpdateInfoThread("power watch");
                    IBraceletplusSQLiteHelper.insertDeviceInfoData(BleFragmentActivity.iBraceletplusHelper, deviceName, deviceAddress,"power watch");
                }

                if(llConnected != null) {
                    llConnected.setVisibility(View.VISIBLE);
                    // Assumes a six-part colon-separated address and appends its last two parts
                    // when the name has no "(": name "Band" with "AA:BB:CC:DD:EE:FF" becomes
                    // "Band(EEFF)".
                    String [] split=deviceAddress.split(":");

                    if(!deviceName.contains("(")) {
                        deviceName = deviceName + "(" + split[4]+split[5] + ")";
                    }

                    tvConnectedName.setText(deviceName);
                    tvConnectedAddress.setText(deviceAddress);
                }
                // The existing link is dropped before reconnecting to the scanned address.
                mainActivity.disconnect(true);
                mainActivity.reconnectBleDevice(deviceAddress);
                tvTips.setText(R.string.wizard_device_step_3);
            } else if (action.equals("com.lanratra.ibraceletplus.sport8.bluetooth.le.ACTION_GATT_STACK_ERROR")) {
                Resources res = mainActivity.getResources();
                String text = res.getString(R.string.state_ble_stack_error);
                tvConnectState.setText(text);
            } else if (action.equals("8SPORT.ACTION_NOTIFY_AUTH_DEVICE")) {
                // A missing error_code falls back to 200.
                int error_code = intent.getIntExtra("error_code", 200);
                onNotifyAuthDevice(error_code);
            } else if (action.equals("8SPORT.ACTION_NOTIFY_UPDATED_BINDED_DEVICE")) {
                onNotifyUpdatedBindedDevice();
            }
        }
    };

    /**
     * Empty hook; protected so a subclass can react to auth results.
     */
    protected void onNotifyAuthDevice(int error_code) {

    }

    /**
     * Reloads the stored connected device into the panel when the activity reports a new binding.
     */
    protected void onNotifyUpdatedBindedDevice() {
        Log.i(TAG,"onNotifyUpdatedBindedDevice");
        getConnectedListData();
    }
    /**
     * Maps the numeric BLE state to the call-band button's look and clickability and the step tip;
     * states 0 and 1 disable the button, 2 and 3 stop scanning, 4 and 5 keep the button usable,
     * any other value hides the connected panel.
     */
    public void onNotifyBleState(int state){
        Resources res = mainActivity.getResources();
        String text = res.getString(R.string.state_disconnected);
        switch (state) {
            case 0://disconnect
                // Stopping the call-band here keeps calling false while no device is reachable.
                callBand(false);
                searchingBandHandle.removeCallbacksAndMessages(null);

                text = res.getString(R.string.state_disconnected);
                btCallBand.setImageResource(R.drawable.searchband_disable);
                btCallBand.setClickable(false);
                tvTips.setText(R.string.wizard_device_step_1);
                break;
            case 1://connecting
                callBand(false);
                text = res.getString(R.string.state_connecting);
                btCallBand.setImageResource(R.drawable.searchband_disable);
                btCallBand.setClickable(false);
                tvTips.setText(R.string.wizard_device_step_3);

                break;
            case 2://connected
                text = res.getString(R.string.state_connected);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                tvTips.setText(R.string.wizard_device_step_4);
                searchingBandHandle.removeCallbacksAndMessages(null);
                scanDevices(false);
                break;
            case 3://connect completed
                text = res.getString(R.string.state_connected_completed);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                tvTips.setText(R.string.wizard_device_step_4);
                searchingBandHandle.removeCallbacksAndMessages(null);
                scanDevices(false);
                break;
            case 4://connect failed
                callBand(false);
                text = res.getString(R.string.state_connected_failed);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                tvTips.setText(R.string.wizard_device_step_3);

                break;
            case 5://send data failed
                text = res.getString(R.string.state_send_data_failed);
                btCallBand.setImageResource(R.drawable.searchband);
                btCallBand.setClickable(true);
                tvTips.setText(R.string.wizard_device_step_3);

                break;
            default:
                llConnected.setVisibility(View.INVISIBLE);
                tvTips.setText(R.string.wizard_device_step_3);
                break;
        }
    }

    /**
     * Message codes 0 and 1 both refresh the connected-list adapter; other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    connectedListAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    connectedListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Loads the stored device from the database into the connected list and panel, returning true
     * when it has an address and false when it has none or any step throws.
     */
    public boolean getConnectedListData() {
        try {

            Log.i(TAG, "getConnectedListData");
            BleDeviceConnectedItemList.clear();
            BleDeviceItem connectedItem=IBraceletplusSQLiteHelper.getBleDeviceInfo(PremierMainActivity.iBraceletplusHelper);
            // A null record or missing name would throw inside the try and produce false.
            if(connectedItem.getBleDeviceAddress() != null)
            {
                String deviceName = connectedItem.getBleDeviceName();
                String mac_addr=connectedItem.getBleDeviceAddress();
                if(items !=null) {
                    for (Iterator<Map.Entry<Integer, BleDeviceItem>> it = items.getAllItems().entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<Integer, BleDeviceItem> entry = it.next();
                        if (entry.getValue().getBleDeviceAddress().equalsIgnoreCase(mac_addr)) {
                            break;
                        }
                    }

                }
                // Clear-then-add keeps the connected list at a single entry.
                BleDeviceConnectedItemList.add(connectedItem);
                if(llConnected != null) {
                    llConnected.setVisibility(View.VISIBLE);
                    // Same suffix rule as the receiver: the last two address parts are appended
                    // when the name has no "(".
                    String [] split=mac_addr.split(":");

                    if(!deviceName.contains("(")) {
                        deviceName = deviceName + "(" + split[4]+split[5] + ")";
                    }

                    tvConnectedName.setText(deviceName);
                    tvConnectedAddress.setText(mac_addr);
                }
                return true;
            }
            else
            {
                if(llConnected != null)
                    llConnected.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts a new upload thread only when a non-empty passport is stored; each call replaces the
     * kept thread reference.
     */
    protected void startUpdateInfoThread(String subTybe) {
        if(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,"passport","").length() != 0) {
            updateUserInfoThread = new Thread(new updateUserInfoRunnable(subTybe));
            updateUserInfoThread.start();
        }
    }
    /**
     * Receives the upload response on the main thread; an empty body or non-JSON text ends in a
     * caught JSONException, and a non-200 error_code hands the whole object to the activity.
     */
    Handler updateUserInfoHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result=msg.getData().getString("result");
            Log.i(TAG, "result:" + result);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                // error_code is read as a JSON string; a numeric value would fail the cast and be
                // caught by the generic catch.
                int error_code = Integer.valueOf((String)jsonObject.get("error_code"));
                Log.w(TAG, "update gear sub type result : " + error_code);
                if(error_code != 200){
                    mainActivity.process_authflag(jsonObject);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Carries the sub-type into a worker thread, runs the blocking network call there and hands
     * the result to updateUserInfoHandler on the main thread.
     */
    class updateUserInfoRunnable implements Runnable{
        String subType;
        updateUserInfoRunnable(String type){
            subType=type;
        }
        @Override
        public void run() {
            String result=updateUserInfo(subType);
            Message msg=new Message();
            Bundle data=new Bundle();
            data.putString("result", result);
            msg.setData(data);
            updateUserInfoHandler.sendMessage(msg);
        }

    }

    /**
     * Posts a JSON envelope whose header holds the command, a millisecond timestamp as sequence
     * id, the API version and source, and whose body holds the stored passport, user id, VID, a
     * fixed gear type and the given sub-type; it returns the response body, or "" if any step
     * throws.
     */
    private String updateUserInfo(String subType) {
        HttpPost httpRequest = new HttpPost("https://api.sportband.example:8081/ronaldo-member");
        JSONObject entity = new JSONObject();

        try {
            entity.put("action_cmd", "user_update");
            entity.put("seq_id", String.valueOf(System.currentTimeMillis()));
            entity.put("version", SysUtils.getApiVersion());
            entity.put("source", "origin");

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("tid", IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper,"passport",""));
            jsonBody.put("uid", IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "userid",""));
            jsonBody.put("vid", SysUtils.getVID());

            jsonBody.put("gear_type", "001");
            jsonBody.put("gear_subtype", subType);

            entity.put("body", jsonBody);
            Log.i(TAG, "updateUserInfo request:" + entity.toString());
            httpRequest.setEntity(new StringEntity(entity.toString()));

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            String result = EntityUtils.toString(httpResponse.getEntity());
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Renders each device as a row with name, address, RSSI and signal icon, plus a connect
     * button; getItem and getItemId both return the position rather than the device.
     */
    class listDeviceViewAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        Context local_context;
        private static final int DEVICE_NEARBY=0;
        private static final int DEVICE_CONNECTED=1;
        private int type;
        private List<BleDeviceItem> itemList;
        private LayoutInflater layoutInflater; // 一个视图容器
        protected AnimationDrawable  adCallBand;
        int count=0;
        float xDown=0,yDown=0,xUp=0,yUp=0;


        public listDeviceViewAdapter(Context context,
                              List<BleDeviceItem> itemList) {
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            local_context=context;
            this.itemList=itemList;
        }
        @Override
        public int getCount() {
            return  itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BleDeviceItem item = itemList.get(position);
            // A new row and ViewHolder are made on every call, and the holder is set as the tag of
            // both the row and its connect button so either click can read the MAC.
            View v = layoutInflater.inflate(R.layout.fragment_device_listitem_text, null);
            ImageView btDeviceConnect = null;
            ViewHolder holder = new ViewHolder();
            v.setTag(holder);
            holder.name = (TextView) v.findViewById(R.id.ItemTitle);
            holder.address = (TextView) v.findViewById(R.id.ItemDate);
            holder.rssi=(TextView) v.findViewById(R.id.ItemRssi);
            holder.signal = (ImageView) v.findViewById(R.id.ivSignal);
            btDeviceConnect = (ImageView) v.findViewById(R.id.btConnect);
            btDeviceConnect.setTag(holder);
            {
                // Same selection flow as the nearby list's item click: put back the current
                // device, move the tapped one into the connected slot, record it and reconnect.
                btDeviceConnect.setOnClickListener(   //ble device connect
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    BleFragmentActivity activty=(BleFragmentActivity)getActivity();
                                    if(activty == null)
                                        return;
                                    searchingBandHandle.removeCallbacksAndMessages(null);
                                    BleDeviceItem item=null;
                                    // Here v is the connect button, whose tag is the same
                                    // ViewHolder; mac is filled in below before any click can
                                    // happen.
                                    final String mac_addr= ((ViewHolder)v.getTag()).mac;

                                   //first, need copy connected to nearby
                                   if(BleDeviceConnectedItemList.size()==1){
                                       BleDeviceItem connectedItem=BleDeviceConnectedItemList.get(0);
                                       BleDeviceNearbyItemList.add(connectedItem);
                                   }
                                   for (Iterator<BleDeviceItem> iterator = BleDeviceNearbyItemList.iterator(); iterator.hasNext();) {
                                       BleDeviceItem nearbyItem=iterator.next();
                                       if(nearbyItem.getBleDeviceAddress().equalsIgnoreCase(mac_addr)){
                                           BleDeviceConnectedItemList.clear();
                                           BleDeviceConnectedItemList.add(nearbyItem);
                                           iterator.remove();
                                           item=nearbyItem;
                                           break;
                                       }
                                   }
                                    if(item == null) {
                                        Log.w("BLE service", "connect item is null");
                                        return;
                                    }
                                    if(mPage != null) {
                                        mPage.getData().putString("device_name", item.getBleDeviceName());
                                        mPage.getData().putString("device_address", item.getBleDeviceAddress());
                                        mPage.notifyDataChanged();
                                    }
                                    if(mType!=1)
                                    {
                                        startUpdateInfoThread("power watch");
                                        IBraceletplusSQLiteHelper.insertDeviceInfoData(BleFragmentActivity.iBraceletplusHelper, item.getBleDeviceName(), item.getBleDeviceAddress(), "power watch");
                                    }
                                    else
                                    {
                                        startUpdateInfoThread("power watch");
                                        IBraceletplusSQLiteHelper.insertDeviceInfoData(BleFragmentActivity.iBraceletplusHelper, item.getBleDeviceName(), item.getBleDeviceAddress(), "power watch");
                                    }

                                    callBand(false);
                                    activty.disconnect(false);
                                    activty.reconnectBleDevice(item.getBleDeviceAddress());
                                    nearbyListAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("BLE service","ble connect ble device: excption");
                                }

                            }
                        }
                );
            }
            holder.name.setText(item.getBleDeviceName());
            holder.address.setText(item.getBleDeviceAddress());

            // Thresholds are strict: -40 gives icon_signal4, -50 gives icon_signal3, -70 gives
            // icon_signal2, -90 gives icon_signal1, and -95 or lower gives icon_signal0.
            int rssi=item.getRssi();
            holder.rssi.setText(String.valueOf(rssi));
            int signal=R.drawable.icon_signal4;
            if(rssi>-50){   //very strong
                signal=R.drawable.icon_signal4;
            }else if(rssi>-65){ //strong
                signal=R.drawable.icon_signal3;
            }else if(rssi>-80){  //weak
                signal = R.drawable.icon_signal2;
            }else if(rssi>-95){  //very weak
                signal = R.drawable.icon_signal1;
            }else{
                signal = R.drawable.icon_signal0;
            }
            holder.signal.setImageResource(signal);
            // Set last; both click handlers read it from the tag.
            holder.mac = item.getBleDeviceAddress();
            return v;
        }

        public int getType() {
            return type;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        public void setType(int type) {
            this.type = type;
        }


    }

    /**
     * Per-row view references plus the device MAC that the click handlers look up in the nearby
     * list.
     */
    private class ViewHolder {
        TextView name,address,rssi;
        ImageView signal;
        String mac;
    }
}
