package com.lanratra.ibraceletplus.sport8;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do as a user does: type, click, and let the main thread run until something shows. */
public class TestUtil {
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Runs the main looper, its clock kept in step, until the condition holds (the app's worker threads post there). */
    public static boolean waitFor(BooleanSupplier condition) {
        // Wall-clock bound of 15 s; a condition that never holds makes this return false rather
        // than hang the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idles before the first check, so results already posted to the main thread count.
            // The 20 ms clock step also lets delayed posts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                // A real pause that gives the app's worker threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static Application app;
    private static ServiceController<BluetoothLeService> service;

    /**
     * Lets time pass on the main looper, handing each BluetoothLeService intent the app starts to the one service
     * (one per test), as Android does; a real millisecond a step lets the app's own threads post too.
     */
    public static void run(long millis) {
        // Each test gets a new application, so a service built in an earlier test is dropped here.
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            service = null;
        }
        // Works in 50 ms steps, so run(1000) is 20 steps and a remainder rounds up to a whole
        // step; 0 does nothing.
        for (long t = 0; t < millis; t += 50) {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // Other started services, such as KeepAliveService, are taken off the queue and
                // dropped.
                if (!intent.getComponent().getClassName().equals(BluetoothLeService.class.getName())) continue;
                // Built on the first intent only. Later intents reach the same instance, so
                // onCreate runs once per test.
                if (service == null) service = Robolectric.buildService(BluetoothLeService.class, intent).create();
                service.withIntent(intent).startCommand(0, 0);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
