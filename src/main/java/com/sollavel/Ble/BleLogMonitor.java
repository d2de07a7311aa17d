/*
 * Started service that launches one logcat process writing to BleLog/<name>.txt under external
 * storage, and kills it when the service is destroyed. The file name is a static field, so it only
 * affects a process started after it is set. isServiceRunning lets callers check by class name
 * whether the service is already up.
 */
package com.sollavel.Ble;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the log to a file on external storage while it runs; setFileName names the next
 * recording.
 */
public class BleLogMonitor extends Service {

    private final static String TAG = BleLogMonitor.class.getSimpleName();

    private static String fileName = "ble_log";
    private Process process;

    public void setFileName(String name) {
        fileName = name;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command while a process exists launches nothing new, so there is at
        // most one recorder per service instance.
        if (process == null) {
            File dir = new File(Environment.getExternalStorageDirectory(), "BleLog");
            dir.mkdirs();
            try {
                process = Runtime.getRuntime().exec(new String[]{"logcat", "-f", new File(dir, fileName + ".txt").getPath()});
            } catch (IOException e) {
                Log.e(TAG, "cannot record the log", e);
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (process != null) {
            process.destroy();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
