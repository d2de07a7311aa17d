/*
 * Registers CrashHandler when the process starts, logs lifecycle callbacks, and on onTerminate
 * exits the VM and then kills its own process.
 */
package com.lanratra.ibraceletplus.sport8;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.lanratra.ibraceletplus.sport8.utils.CrashHandler;

public class CrashApplication extends Application {
    public int n = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context and this instance go to CrashHandler here because
        // Application.onCreate runs before any activity or service is created.
        CrashHandler.getInstance().init(getApplicationContext(), this);
        Log.i("CrashApplication", "onCreate");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("CrashApplication", "onTerminate");
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
