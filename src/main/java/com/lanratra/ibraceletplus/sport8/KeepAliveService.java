/*
 * Runs as a foreground service whose worker thread calls startService for BluetoothLeService every
 * START_SERVICE_SLEEP_TIME milliseconds while this service lives. onCreate starts the thread once
 * and shows a notification that the user cannot clear. onDestroy clears mProcessCmd and interrupts
 * the thread to end the loop. onBind returns null, so binding never yields a LocalBinder.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.lanratra.ibraceletplus.sport8.theme.premier.PremierMainActivity;

public class KeepAliveService extends Service {
    private final static String TAG_CONTENT = "ble ";
    private final static String TAG = "bt-" + KeepAliveService.class.getSimpleName();
    /**
     * Null means no worker exists; onCreate creates one only when null, and onDestroy resets it to
     * null.
     */
    private Thread mProcessCmdThread = null;
    /**
     * Loop condition read by the worker thread; onDestroy sets it false to end the loop.
     */
    protected boolean mProcessCmd = true;
    /**
     * Set to the current wall-clock time when the worker thread begins.
     */
    protected long lastTimeMillis;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it.
        return Service.START_STICKY;
    }


    public class LocalBinder extends Binder {
        public KeepAliveService getService() {
            return KeepAliveService.this;
        }
    }

    @Override
    public void onCreate() {
        logContentI(TAG, "ble BluetoothLeService-onCreate");
        if (mProcessCmdThread == null) {
            mProcessCmdThread = new Thread(process_cmd_runnable);
            mProcessCmdThread.start();
        }

        Intent notificationIntent = new Intent(this, PremierMainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens PremierMainActivity; FLAG_ACTIVITY_CLEAR_TOP closes any
        // activities stacked above an existing instance of it.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);
        Notification notification = new Notification.Builder(this).setTicker(
                getResources().getString(R.string.app_name)).setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis()).setContentIntent(contentIntent)
                .setContentTitle(getResources().getString(R.string.app_name)).setContentText(
                        getResources().getString(R.string.app_background_info)).build();
        // These flags keep the notification from being cleared by the user and mark it as ongoing.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        // The notification id comes from the class hashCode, so every instance in one process uses
        // the same id.
        startForeground(getClass().hashCode(), notification);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The flag is cleared before the interrupt: the interrupt breaks the sleep with an
        // exception, the catch logs it, and the while check then sees false and exits.
        mProcessCmd = false;
        if (mProcessCmdThread != null) {
            mProcessCmdThread.interrupt();
            mProcessCmdThread = null;
        }
        logContentE(TAG, "Ble Service-onDestroy");
        super.onDestroy();
    }

    Runnable process_cmd_runnable = new Runnable() {

        @Override
        public void run() {
            lastTimeMillis = System.currentTimeMillis();
            // Built once and reused for every start request.
            Intent bleService = new Intent(KeepAliveService.this, BluetoothLeService.class);
            while (mProcessCmd) {
                try {
                    // Sleeping first means the first start request comes one full interval after
                    // the thread begins; any exception is caught inside the loop, so a failure
                    // does not stop later attempts.
                    Thread.sleep(CommonAttributes.START_SERVICE_SLEEP_TIME);
                    startService(bleService);
                } catch (Exception e) {
                    e.printStackTrace();
                    logContentE(TAG, "ble process_cmd_runnable: excption");
                }
            }
        }
    };

    /**
     * Thin wrapper over Log.i, used by onCreate.
     */
    private void logContentI(String tag, String str) {
        Log.i(tag, str);
    }

    /**
     * Thin wrapper over Log.e, used by onDestroy and the worker's catch block.
     */
    private void logContentE(String tag, String str) {
        Log.e(tag, str);
    }

}
