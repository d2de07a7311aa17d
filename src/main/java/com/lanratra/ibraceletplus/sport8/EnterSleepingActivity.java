/*
 * Puts the band into sleeping mode while this screen is open, and takes it out again when the BLE
 * link reports state 2. On start it stores Sleeping_Mode=true in the running-data table. It then
 * builds a mode byte from that flag and the vibrate and ring settings, and asks BluetoothLeService
 * to send it. A broadcast receiver watches for BLE state changes and for a mode-change
 * notification; that notification's sleeping bit triggers a disconnect request. The back key asks
 * the service to reconnect instead of leaving.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class EnterSleepingActivity extends Activity {
    private static final String TAG = "SyncDataActivity";
    /**
     * Static, so it is replaced with a new helper each time an instance runs initDb from onCreate.
     */
    public static IBraceletplusSQLiteHelper iBraceletplusHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sleeping);
        init();
    }

    private void init() {
        // The helper must exist before addRunningData, and updateBandMode reads the stored flag
        // back through it.
        this.initDb();
        IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                "Sleeping_Mode", String.valueOf(true));
        // The loop body runs once; updateBandMode reads the Sleeping_Mode value just written
        // above, so the band is sent the 0x80 sleeping bit.
        for (int i = 0; i < 1; ++i)
            updateBandMode();
        Log.i("BLE service", "enter sleeping mode.");

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("8SPORT.ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE");
        commandFilter.addAction("8SPORT.BLESTATECHANGED_BROADCAST");

        // Registered here and unregistered in onDestroy, so broadcasts are handled only between
        // onCreate and onDestroy.
        registerReceiver(receiver, commandFilter);

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();

            if (action.equals("8SPORT.BLESTATECHANGED_BROADCAST")) {
                int state = intent.getIntExtra("state", 0);
                onNotifyBleState(state);
            }else if (action.equals("8SPORT.ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE")) {
                byte[] receivedData = intent
                        .getByteArrayExtra("bin_data");
                // Bit 0x80 of the third byte is the same sleeping bit that updateBandMode puts
                // into chMode; the array must hold at least three bytes.
                if((receivedData[2] & 0x80) == 0x80) {
                    disconnect();
                }
            }
        }
    };

    public void onNotifyBleState(int state) {
        getResources();
        // Only state 2 is handled: it stores Sleeping_Mode=false, resends the mode without the
        // 0x80 bit and closes the screen. Other states are ignored.
        switch (state) {
            case 2:
                IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
                        "Sleeping_Mode", String.valueOf(false));
                Log.i("BLE service", "leave sleeping mode.");
                for (int i = 0; i < 1; ++i)
                    updateBandMode();
                finish();

                break;

            default:
                break;
        }
    }

    private void initDb() {
        iBraceletplusHelper = new IBraceletplusSQLiteHelper(this,
                "ibraceletplus.db", null, 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back asks the service to reconnect and returns false without calling super, so the
            // default back handling is not run here.
            connect();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void writeBleCmd(byte[] param) {
        Intent bleService = new Intent(EnterSleepingActivity.this,
                BluetoothLeService.class);
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "send");
        bundle.putByteArray("params", param);

        bleService.putExtras(bundle);
        bleService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startService returns null when the service cannot be found, and then nothing is logged.
        ComponentName returnName = startService(bleService);
        if (returnName != null) {
            Log.d(TAG, "writeBleCmd result=" + returnName.toString());
        }
    }

    public void sendBleReq(byte[] buffer) {
        writeBleCmd(buffer);
    }

    public void updateBandMode() {
        // Boolean.valueOf yields true only for the text "true" (any case). Missing keys fall back
        // to false for sleeping and to true for vibrate and ring.
        boolean bSleepingMode = Boolean.valueOf(IBraceletplusSQLiteHelper
                .getRunningData(iBraceletplusHelper, "Sleeping_Mode",
                        String.valueOf(false)));

        boolean bEnableVibrate = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
                iBraceletplusHelper,
                "Enable_Vibrate_Mode",
                String.valueOf(true)));

        boolean bEnableRing = Boolean.valueOf(IBraceletplusSQLiteHelper
                .getRunningData(iBraceletplusHelper,
                        "Enable_Ring_Mode", String.valueOf(true)));

        // Each enabled setting sets one high bit. For example, sleeping on, vibrate on and ring
        // off gives 0x80|0x40 = 0xC0, which is -64 as a signed byte.
        byte chMode = 0x00;
        if (bSleepingMode)
            chMode |= 0x80;

        if (bEnableVibrate)
            chMode |= 0x40;

        if (bEnableRing)
            chMode |= 0x20;

        // The mode byte is sent twice, after the two leading command bytes.
        byte[] data = { -12, 1, chMode, chMode };

        sendBleReq(data);

        Log.d(TAG, "ble updateBandMode : ");
    }


    public void disconnect() {
        // Same service-intent pattern as writeBleCmd, but with cmd "disconnect" and no params.
        Intent bleService = new Intent(EnterSleepingActivity.this, BluetoothLeService.class);
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "disconnect");
        bleService.putExtras(bundle);
        bleService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName returnName = startService(bleService);
        if (returnName != null) {
            Log.d(TAG, "disconnect request result=" + returnName.toString());
        }
    }

    public void connect() {
        // Used by the back key; sends cmd "connect" to the service.
        Intent bleService = new Intent(EnterSleepingActivity.this, BluetoothLeService.class);
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "connect");
        bleService.putExtras(bundle);
        bleService.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName returnName = startService(bleService);
        if (returnName != null) {
            Log.d(TAG, "disconnect request result=" + returnName.toString());
        }
    }

}
