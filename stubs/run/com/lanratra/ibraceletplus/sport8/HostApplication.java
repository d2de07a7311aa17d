// The app as Robolectric hosts it: CrashApplication, started afresh for each test as a new process would be.
package com.lanratra.ibraceletplus.sport8;

public class HostApplication extends CrashApplication {
    @Override
    public void onCreate() {
        // a new process holds no database connection from the one before
        IBraceletplusSQLiteHelper.db = null;
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        // Robolectric ends every test with onTerminate, where CrashApplication exits the JVM: a phone never calls it
    }
}
