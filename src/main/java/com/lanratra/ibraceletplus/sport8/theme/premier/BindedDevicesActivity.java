/*
 * Lists the wristbands bound to the signed-in account, shows the live BLE connection state, and
 * lets the user rename or unbind a device through a remote JSON API. Each server call runs on its
 * own background thread: a Runnable calls a blocking HTTP POST method, then hands the response
 * string in a Bundle to a Handler on the main thread, which parses it and updates the list. Device
 * info fetched from the server is written into the local SQLite store and announced with a
 * broadcast, which this activity's own receiver turns into a reload of the list from that store.
 * The rename and unbind dialogs pass the target address and new alias to their threads through the
 * mac and alias fields, so those fields are set before each thread is started.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanratra.ibraceletplus.sport8.BleDeviceItem;
import com.lanratra.ibraceletplus.sport8.BleFragmentActivity;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindedDevicesActivity extends BleFragmentActivity {
    private String TAG = BindedDevicesActivity.class.getSimpleName();


    /**
     * The same list instance is handed to the adapter in onCreate, so every clear, add or remove
     * here changes what the ListView shows once notifyDataSetChanged is called.
     */
    private List<BleDeviceItem> BindedDeviceItemList;
    private ListView bindedDeviceListView;
    private listDeviceViewAdapter bindedDeviceListAdapter = null;
    ListView listView;
    /**
     * Each rename, unbind or fetch creates a fresh Thread and overwrites the matching field, so
     * the field only refers to the most recently started one.
     */
    private Thread deviceUnbindThread,deviceAlaisThread,getDeviceInfoThread;
    private TextView tvConnectState;
    /**
     * Holds the target device address between the dialog's OK click and the worker thread reading
     * it through getMac; the rename and unbind flows share this one field.
     */
    private String mac;
    private String alias;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it handles these three actions only
     * while the activity exists.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("8SPORT.BLESTATECHANGED_BROADCAST")) {
                // A missing extra yields 0, which equals BluetoothProfile.STATE_DISCONNECTED, so
                // the label then reads as disconnected.
                int state = intent.getIntExtra("state", 0);
                onNotifyBleState(state);
            } else if (action.equals("com.lanratra.ibraceletplus.sport8.bluetooth.le.ACTION_GATT_STACK_ERROR")) {
                Resources res = getResources();
                String state = res.getString(R.string.state_ble_stack_error);
                tvConnectState.setText(state);
            } else if (action.equals("8SPORT.ACTION_NOTIFY_UPDATED_BINDED_DEVICE")) {

                // This action is sent by getDeviceInfoHandler after it has written the server's
                // device rows, so the reload here picks them up.
                onNotifyUpdatedBindedDevice();
            }

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bStopService = false;
        setContentView(R.layout.activity_binded_device);
        ((LinearLayout) findViewById(R.id.llBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created before the adapter because the adapter keeps a reference to this list rather
        // than its own copy.
        BindedDeviceItemList = new ArrayList<BleDeviceItem>();

        bindedDeviceListView = (ListView) findViewById(R.id.binded_device_listView);
        bindedDeviceListAdapter = new listDeviceViewAdapter(this, BindedDeviceItemList);
        bindedDeviceListAdapter.setType(listDeviceViewAdapter.DEVICE_NEARBY);
        bindedDeviceListView.setAdapter(bindedDeviceListAdapter);

        bindedDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View alias = inflater.inflate(R.layout.popup_window_change_alais, null);

                final EditText etAlais = (EditText)alias.findViewById(R.id.etAlais);
                AlertDialog.Builder alertDialogBuilder = null;

                alertDialogBuilder = new AlertDialog.Builder(BindedDevicesActivity.this)
                        .setView(alias).setTitle(R.string.setting_manage_banded_device_nickname)
                        .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The raw text is sent as typed; deviceAlias URL-encodes it before
                                // it goes into the request body.
                                String aliasEdited = etAlais.getText().toString();
                                BleDeviceItem bleDeviceItem = BindedDeviceItemList.get(position);
                                // The address and alias must be stored before the thread starts,
                                // because deviceAlaisRunnable reads them back through getMac and
                                // getAlias.
                                setMac(bleDeviceItem.getBleDeviceAddress());
                                setAlias(aliasEdited);
                                deviceAlaisThread = new Thread(deviceAlaisRunnable);
                                deviceAlaisThread.start();
                            }
                        }).setNegativeButton(R.string.action_cancel, null);

                alertDialogBuilder.show();
            }


        });
        // Clears the locally stored device info and, when a passport is stored, starts the server
        // fetch that later triggers the list reload through the broadcast.
        startGetDeviceInfoThread();

        // Must be looked up before the next line, since onNotifyBleState writes straight into this
        // TextView.
        tvConnectState = (TextView) findViewById(R.id.tvConnectState);
        // The stored state is kept as text and parsed back to an int, defaulting to the text of
        // STATE_DISCONNECTED; a non-numeric stored value would make Integer.valueOf throw here.
        onNotifyBleState((Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "cur_ble_state", String.valueOf(BluetoothProfile.STATE_DISCONNECTED)))));
        reloadBindedDevices();

        IntentFilter filter = new IntentFilter();
        filter.addAction("8SPORT.BLESTATECHANGED_BROADCAST");
        filter.addAction("com.lanratra.ibraceletplus.sport8.bluetooth.le.ACTION_GATT_STACK_ERROR");
        filter.addAction("8SPORT.ACTION_NOTIFY_UPDATED_BINDED_DEVICE");
        // The fetch started above reports back through getDeviceInfoHandler on the main thread's
        // message queue, which only runs after onCreate returns, so the receiver is already
        // registered when the update broadcast is sent.
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops broadcasts from reaching an activity whose
        // views are being torn down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Rebuilds the list entirely from the local binded-device store, so entries removed or renamed
     * only in memory are replaced by what the store holds.
     */
    private void reloadBindedDevices() {
        BindedDeviceItemList.clear();
        Map<Integer, BleDeviceItem> itemMap = IBraceletplusSQLiteHelper.getBindedDevices(iBraceletplusHelper).getAllItems();
        // Rows are added in the map's iteration order, which decides their order on screen.
        for (Map.Entry<Integer, BleDeviceItem> entry : itemMap.entrySet()) {
            BleDeviceItem bleItem = entry.getValue();
            BindedDeviceItemList.add(bleItem);
        }
        bindedDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a connection state code to a label string; codes 0 to 2 use the BluetoothProfile
     * constants and 3 to 5 are further app states with their own strings.
     */
    public void onNotifyBleState(int state) {
        Resources res = getResources();
        // Preset so that an unknown code, which falls to the default branch, still shows the
        // disconnected label.
        String str = res.getString(R.string.state_disconnected);;
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                str = res.getString(R.string.state_disconnected);
                break;
            case BluetoothProfile.STATE_CONNECTING:
                str = res.getString(R.string.state_connecting);
                break;
            case BluetoothProfile.STATE_CONNECTED:
                str = res.getString(R.string.state_connected);
                break;
            case 3:
                str = res.getString(R.string.state_connected_completed);
                break;
            case 4:
                str = res.getString(R.string.state_connected_failed);
                break;
            case 5:
                str = res.getString(R.string.state_send_data_failed);
                break;
            default:
                break;
        }

        tvConnectState.setText(str);
    }

    /**
     * Called from the receiver when the update broadcast arrives.
     */
    protected void onNotifyUpdatedBindedDevice(){

        reloadBindedDevices();

    }

    /**
     * Adapter over the shared device list; each row shows nickname, device name and address plus
     * an unbind button.
     */
    class listDeviceViewAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        Context local_context;
        private LayoutInflater layoutInflater;
        private List<BleDeviceItem> itemList;
        private int type;
        /**
         * Value passed to setType from onCreate.
         */
        private static final int DEVICE_NEARBY = 0;
        protected AnimationDrawable adCallBand;
        int count = 0;
        float xDown = 0, yDown = 0, xUp = 0, yUp = 0;


        /**
         * Keeps a reference to the caller's list, so changes made by the activity show up after
         * notifyDataSetChanged.
         */
        public listDeviceViewAdapter(Context context, List<BleDeviceItem> list) {

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            local_context = context;
            itemList = list;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the BleDeviceItem; callers needing the
            // device read itemList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Looked up by position on every call, so the position must be below itemList.size()
            // as reported by getCount.
            final BleDeviceItem item = itemList.get(position);
            View itemView = null;

            // A new row is inflated on every call and convertView is not reused.
            itemView = layoutInflater.inflate(R.layout.fragment_binded_device_listitem_text, null);

            ViewHolder holder = new ViewHolder();
            itemView.setTag(holder);
            holder.nickname = (TextView) itemView.findViewById(R.id.NickName);
            holder.devicename = (TextView) itemView.findViewById(R.id.DeviceName);
            holder.macaddress = (TextView) itemView.findViewById(R.id.MacAddress);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.btConnect);
            imageView.setImageResource(R.drawable.band_disconnected);
            // The holder is stored on the button too, so the click listener can read the row's
            // address from the clicked view instead of from the position.
            imageView.setTag(holder);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        final ViewHolder holder = (ViewHolder) v.getTag();
                        // Read at click time, after the row was filled in below, so it is the
                        // address of this row's device.
                        final String mac = holder.mac;

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BindedDevicesActivity.this)
                                .setTitle(R.string.setting_manage_banded_device_unbind_confirm)
                                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stores the address in the shared field before starting
                                        // the thread, because unbindRunnable reads it through
                                        // getMac.
                                        setMac(mac);
                                        deviceUnbindThread = new Thread(unbindRunnable);
                                        deviceUnbindThread.start();
                                    }
                                }).setNegativeButton(R.string.action_cancel, null);

                        alertDialogBuilder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            holder.nickname.setText(item.getNickname());
            holder.devicename.setText(item.getBleDeviceName());
            holder.macaddress.setText(item.getBleDeviceAddress());
            // Set after the listener is attached; the listener reads it only when clicked, by
            // which time it holds this item's address.
            holder.mac = item.getBleDeviceAddress();
            return itemView;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        private class ViewHolder {
            TextView devicename;
            TextView nickname;
            TextView macaddress;
            String mac;
        }

        /**
         * Only stores and returns the value given to setType.
         */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

    }

    /**
     * Sends a blocking gear_unbind request for the given address and returns the raw response
     * body, or an empty string if building or sending the request throws; must run off the main
     * thread.
     */
    private String unbind(String mac) {
        HttpPost postReq = new HttpPost("https://api.sportband.example:8081/ronaldo-gearcenter");
        JSONObject jsonObj = new JSONObject();
        String strRes = "";
        try {
            String passport = "";
            jsonObj.put("action_cmd", "gear_unbind");
            // The current time in milliseconds, sent as text, serves as the request's sequence id.
            jsonObj.put("seq_id", String.valueOf(System.currentTimeMillis()));
            jsonObj.put("version", SysUtils.getApiVersion());
            jsonObj.put("source", "origin");

            // The stored passport becomes the body's tid; when none is stored it is sent as an
            // empty string.
            passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", "");
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("tid", passport);
            jsonBody.put("mac_id", mac);
            jsonBody.put("vid", SysUtils.getVID());

            jsonObj.put("body", jsonBody);

            Log.w(TAG, "ble device unbind request : " + mac);

            postReq.setEntity(new StringEntity(jsonObj.toString()));
            DefaultHttpClient mHttpClient = new DefaultHttpClient();
            HttpResponse resp = mHttpClient.execute(postReq);
            strRes = EntityUtils.toString(resp.getEntity());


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

        // An empty result makes the JSON parse in unbindHandler fail, so a failed request leaves
        // the list unchanged.
        return strRes;
    }

    /**
     * Same envelope as unbind but with action_cmd device_alias and an extra alias field; also
     * blocking and returning an empty string on any failure.
     */
    private String deviceAlias(String mac,String newAlias) {
        HttpPost postReq = new HttpPost("https://api.sportband.example:8081/ronaldo-member");
        JSONObject jsonObj = new JSONObject();
        String strRes = "";
        try {
            String passport = "";
            jsonObj.put("action_cmd", "device_alias");
            jsonObj.put("seq_id", String.valueOf(System.currentTimeMillis()));
            jsonObj.put("version", SysUtils.getApiVersion());
            jsonObj.put("source", "origin");

            passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", "");
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("tid", passport);
            jsonBody.put("mac_id", mac);
            jsonBody.put("vid", SysUtils.getVID());

            // The alias is URL-encoded with UTF-8 before sending, for example "My Band" becomes
            // "My+Band"; getDeviceInfoHandler decodes aliases read back from the server the same
            // way.
            jsonBody.put("alias", URLEncoder.encode(newAlias, "utf-8"));
            jsonObj.put("body", jsonBody);

            Log.w(TAG, "ble device alias request : " + mac);

            postReq.setEntity(new StringEntity(jsonObj.toString()));
            DefaultHttpClient mHttpClient = new DefaultHttpClient();
            HttpResponse resp = mHttpClient.execute(postReq);
            strRes = EntityUtils.toString(resp.getEntity());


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

        return strRes;
    }

    /**
     * Created as a field, so it is bound to the looper of the thread constructing the activity,
     * and its callback runs there and may touch views.
     */
    Handler unbindHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String result = bundle.getString("result");
            String mac = bundle.getString("mac");
            Log.i(TAG, "result:" + result);

            try {
                JSONObject jsonObj = new JSONObject(result);

                // The server's error_code must arrive as a JSON string; a number would fail the
                // cast, and that exception is caught and logged below with no change to the list.
                int error_code = Integer.valueOf((String) jsonObj.get("error_code"));

                Log.w(TAG, "ble device unbind result : " + error_code);

                if (error_code == 200) {

                    // Removes only the first entry whose address matches ignoring case, for
                    // example "aa:bb" matches "AA:BB", then stops, so duplicate addresses keep
                    // their later copies.
                    for (Iterator<BleDeviceItem> it = BindedDeviceItemList.iterator(); it
                            .hasNext();) {
                        BleDeviceItem bleItem = it.next();
                        if (bleItem.getBleDeviceAddress().equalsIgnoreCase(mac)) {
                            it.remove();
                            bindedDeviceListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                } else {
                    // Any code other than 200 shows this message; the list is left unchanged.
                    Toast.makeText(BindedDevicesActivity.this, R.string.app_auth_error_499, Toast.LENGTH_LONG)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    /**
     * Reads the address through getMac at run time, so it uses whatever setMac stored before the
     * thread was started.
     */
    Runnable unbindRunnable = new Runnable() {
        @Override
        public void run() {
            String mac = getMac();
            String result = unbind(mac);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            // The address travels with the result so the handler removes the device this request
            // was about, even if the field changes later.
            bundle.putString("mac", mac);
            msg.setData(bundle);
            unbindHandler.sendMessage(msg);

        }
    };

    /**
     * Bound to the constructing thread's looper like unbindHandler; applies a successful rename to
     * the in-memory item and then refreshes from the server.
     */
    Handler deviceAlaisHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String result = bundle.getString("result");
            String mac = bundle.getString("mac");
            String newAlias = bundle.getString("alias");
            try {
                // Reverses the Uri.encode done in deviceAlaisRunnable: "My Band" travels as
                // "My%20Band" and decodes back to "My Band"; on failure the still-encoded text is
                // kept.
                newAlias = URLDecoder.decode(newAlias,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "result:" + result);

            try {
                JSONObject jsonObj = new JSONObject(result);

                // As in unbindHandler, error_code must be a JSON string, and an empty result
                // throws a JSONException that is only logged.
                int error_code = Integer.valueOf((String) jsonObj.get("error_code"));

                Log.w(TAG, "ble device alias result : " + error_code);

                if (error_code == 200) {

                    for (Iterator<BleDeviceItem> it = BindedDeviceItemList.iterator(); it
                            .hasNext();) {
                        BleDeviceItem bleItem = it.next();
                        if (bleItem.getBleDeviceAddress().equalsIgnoreCase(mac)) {
                            // Only the first matching entry is renamed, which updates the
                            // on-screen row at once before the server fetch below replaces the
                            // list.
                            bleItem.setNickname(newAlias);
                            bindedDeviceListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // Re-fetches the device list so the local store and screen match the server
                    // after the rename.
                    startGetDeviceInfoThread();

                } else {
                    Toast.makeText(BindedDevicesActivity.this, R.string.app_auth_error_499, Toast.LENGTH_LONG)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    /**
     * Reads both values through the getters at run time, so setMac and setAlias must have been
     * called before the thread starts.
     */
    Runnable deviceAlaisRunnable = new Runnable() {
        @Override
        public void run() {
            String newAlias = getAlias();
            String mac = getMac();
            String result = deviceAlias(mac, newAlias);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            bundle.putString("mac", mac);
            // The alias is carried URL-encoded in the Bundle and decoded again in
            // deviceAlaisHandler.
            bundle.putString("alias", Uri.encode(newAlias)); // the handler decodes it
            msg.setData(bundle);
            deviceAlaisHandler.sendMessage(msg);

        }
    };

    /**
     * Written on the main thread by the dialogs and read by the worker threads started right
     * after.
     */
    protected String getMac() {
        return mac;
    }

    protected void setMac(String mac) {
        this.mac = mac;
    }

    protected String getAlias() {
        return alias;
    }

    protected void setAlias(String alias) {
        this.alias = alias;
    }
    /**
     * Clears the shared list and refills it with the single stored connected device when it has an
     * address, returning whether one was added; it does not call notifyDataSetChanged.
     */
    public boolean getConnectedListData(){
        BindedDeviceItemList.clear();
        BleDeviceItem bleDeviceItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(PremierMainActivity.iBraceletplusHelper);
        if(bleDeviceItem.getBleDeviceAddress() != null){
            BindedDeviceItemList.add(bleDeviceItem);
            return true;
        }
        return false;
    }
    /**
     * Drops the local binded-device rows first, then starts a fetch that rewrites them; with no
     * stored passport no fetch starts, so no update broadcast follows.
     */
    public void startGetDeviceInfoThread(){
        IBraceletplusSQLiteHelper.deleteBindedDeviceInfoData(iBraceletplusHelper);
        String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", "");
        // An empty passport, the default when none is stored, skips the request entirely.
        if(passport.length() != 0) {
            getDeviceInfoThread = new Thread(getDeviceInfoRunnable);
            getDeviceInfoThread.start();
        }
    }
    /**
     * Blocking member_device_info request for the current passport; returns the raw body, or an
     * empty string if anything throws.
     */
    private String getDeviceInfo() {

        HttpPost postReq = new HttpPost("https://api.sportband.example:8081/ronaldo-member");
        JSONObject jsonObj = new JSONObject();
        String strRes = "";

        try {
            jsonObj.put("action_cmd", "member_device_info");
            jsonObj.put("seq_id", String.valueOf(System.currentTimeMillis()));
            jsonObj.put("version", SysUtils.getApiVersion());
            jsonObj.put("source", "origin");

            JSONObject jsonBody = new JSONObject();
            String passport = "";
            passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "passport", "");
            jsonBody.put("tid", passport);
            jsonBody.put("vid", SysUtils.getVID());
            jsonObj.put("body", jsonBody);

            Log.i(TAG, "getDeviceInfo request:" + jsonObj.optString("seq_id"));

            postReq.setEntity(new StringEntity(jsonObj.toString()));
            DefaultHttpClient mHttpClient = new DefaultHttpClient();
            HttpResponse resp = mHttpClient.execute(postReq);
            strRes = EntityUtils.toString(resp.getEntity());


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

        return strRes;
    }

    /**
     * Runs on the activity's looper; on success writes each returned device into the local store
     * and broadcasts so the receiver reloads the list.
     */
    Handler getDeviceInfoHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String result = bundle.getString("result");
            Log.i(TAG, "getDeviceInfo result:" + result);
            try {
                JSONObject jsonObj = new JSONObject(result);
                // Same string-typed error_code rule as the other handlers; an empty result from a
                // failed request is caught as a JSONException.
                int error_code = Integer.valueOf((String) jsonObj.get("error_code"));

                Log.w(TAG, "getDeviceInfo result : " + error_code);

                if (error_code == 200) {

                    // A null or absent deviceinfo, or the empty array checked next, inserts
                    // nothing and sends no broadcast, leaving the on-screen list as it was.
                    if (!jsonObj.getJSONObject("body").isNull("deviceinfo")) {
                        JSONArray jsonDeviceInfoArray = jsonObj.getJSONObject("body").getJSONArray("deviceinfo");
                        Log.i(TAG, "get deviceinfo length :" + jsonDeviceInfoArray.length());
                        if (jsonDeviceInfoArray.length() != 0) {

                            for (int i = 0; i < jsonDeviceInfoArray.length(); i++) {
                                String device_name = "";
                                String mac_id = "";
                                String alias = "";
                                String timestamp = "";
                                // Each missing or null field is stored as an empty string rather
                                // than skipping the device.
                                JSONObject deviceObj = (JSONObject) jsonDeviceInfoArray.get(i);
                                if (!deviceObj.isNull("device_name")) {
                                    device_name = deviceObj.getString("device_name");
                                }
                                if (!deviceObj.isNull("mac_id")) {
                                    mac_id = deviceObj.getString("mac_id");
                                }
                                if (!deviceObj.isNull("alias")){
                                    alias = deviceObj.getString("alias");
                                    // Reverses the URLEncoder encoding applied in deviceAlias, for
                                    // example "My+Band" back to "My Band".
                                    alias = URLDecoder.decode(alias, "utf-8"); // sent URLEncoder-encoded (deviceAlias)
                                }
                                if (!deviceObj.isNull("timestamp")) {
                                    timestamp = deviceObj.getString("timestamp");
                                }
                                IBraceletplusSQLiteHelper.insertBindedDeviceInfoData(BleFragmentActivity.iBraceletplusHelper,
                                        device_name, mac_id, alias, timestamp);
                            }
                            // Sent once after all rows are inserted, so the receiver reloads the
                            // full set in one pass.
                            Intent intent = new Intent("8SPORT.ACTION_NOTIFY_UPDATED_BINDED_DEVICE");
                            sendBroadcast(intent);
                        }
                    }
                } else {
                    // Non-200 responses are handed to process_authflag with the parsed response.
                    process_authflag(jsonObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });
    /**
     * Carries only the result string; the handler needs no address because it rebuilds every
     * stored row from the response.
     */
    Runnable getDeviceInfoRunnable = new Runnable() {
        @Override
        public void run() {
            String result = getDeviceInfo();
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            msg.setData(bundle);
            getDeviceInfoHandler.sendMessage(msg);

        }
    };
}
