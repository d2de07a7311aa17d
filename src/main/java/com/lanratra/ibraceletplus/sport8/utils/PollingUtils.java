/*
 * Schedules and cancels a repeating alarm that starts the given service with a
 * "requestLocationUpdate" command. Both methods build an Intent with the same component and
 * action, and both use request code 0. The PendingIntent made by stopPollingService therefore
 * matches the one startPollingService registered.
 */
package com.lanratra.ibraceletplus.sport8.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

public class PollingUtils
{

    public static void startPollingService(Context context, int seconds,
            Class<?> cls, String action)
    {

        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, cls);
        Bundle b = new Bundle();
        b.putString("cmd", "requestLocationUpdate");
        b.putBoolean("start", true);
        intent.putExtras(b);
        intent.setAction(action);

        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces its extras, so the
        // service receives the latest "start" value.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first firing is due at once. ELAPSED_REALTIME counts from boot and does not wake a
        // sleeping device.
        long triggerAtTime = SystemClock.elapsedRealtime();
        // The interval is computed in int: 30 seconds gives 30000 ms. Values above 2147483 seconds
        // overflow before widening to long.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerAtTime,
                seconds * 1000, pendingIntent);
    }

    public static void stopPollingService(Context context, Class<?> cls,
            String action)
    {
        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, cls);
        Bundle b = new Bundle();
        b.putString("cmd", "requestLocationUpdate");
        b.putBoolean("start", false);
        intent.putExtras(b);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Intent matching ignores extras, so this cancels the alarm registered with start=true.
        manager.cancel(pendingIntent);
    }
}
