/*
 * Drives the app's settings screens under Robolectric and checks what they send to the installed
 * Bracelet. Each test reaches a screen by clicking through from PremierMainActivity, or builds it
 * directly. It changes values through the pickers in the latest AlertDialog and presses sync. Most
 * tests then assert both the bytes of the packets the bracelet received and what a freshly built
 * screen shows. setUp seeds the app database with the device, user 7 and a last-read time before
 * installing the Bracelet, and tests that send anything call connect() first. next() builds
 * whatever intent the application shadow hands out next, which is how a click is followed to the
 * screen it opens.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import static com.lanratra.ibraceletplus.sport8.TestUtil.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanratra.ibraceletplus.sport8.BluetoothLeService;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.wangjie.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Bracelet;

/** The settings screens, each reached as the app reaches it, sending to the stand-in bracelet. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * setUp's last-read key embeds this address without colons, C0FFEE000007, after the user id 7,
     * so changing the MAC or the id means changing that key too.
     */
    private static final String MAC = "C0:FF:EE:00:00:07";
    /**
     * Service starts, broadcasts and activity starts in these tests all go through this
     * application, which is why shadowOf(app) can report the screens a click started and the
     * receivers still registered.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened on CommonAttributes.APP_DBNAME and APP_DBVER; setUp writes running data through it
     * and stored() reads it back.
     */
    private IBraceletplusSQLiteHelper helper;
    private Bracelet bracelet;

    @Before
    public void setUp() {
        helper = new IBraceletplusSQLiteHelper(app, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        // Records Bracelet.NAME at MAC as the device before anything connects.
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, Bracelet.NAME, MAC, "power watch");
        // Both name and id are "7"; the id has to match the User_7 prefix of the key written
        // below.
        IBraceletplusSQLiteHelper.addRunningData(helper, "username", "7");
        IBraceletplusSQLiteHelper.addRunningData(helper, "userid", "7");
        // history is up to date, so connecting reads only this hour
        IBraceletplusSQLiteHelper.addRunningData(helper, "User_7_Mac_C0FFEE000007_Last_Read_Band_Data_Time",
                String.valueOf(System.currentTimeMillis()));
        // Each test installs a Bracelet for MAC; its received packets, notices and silent flag are
        // what the tests read or set.
        bracelet = Bracelet.install(MAC);
    }

    /**
     * Sends the connect command to BluetoothLeService through its cmd extra, then calls run(3000),
     * then requires cur_ble_state in running data to read "3", the value the tests take as
     * connected, so a test stops here if that state is not reached.
     */
    private void connect() {
        app.startService(new Intent(app, BluetoothLeService.class).putExtra("cmd", "connect"));
        run(3000);
        assertEquals("3", stored("cur_ble_state"));
    }

    /** The screen the last click started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next() {
        // The intent is passed to the built activity so its extras reach it; T is cast unchecked,
        // so a mismatch shows as a ClassCastException at the caller, and when no screen was
        // started the null intent fails with a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // A class named by the intent but not found fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    /**
     * A new main screen is built on each call and the given view is clicked; the screen that opens
     * comes back through next(), so calling it again, as the notification test does, gives a
     * screen built afresh.
     */
    private <T extends Activity> T fromMain(int id) {
        PremierMainActivity main = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
        main.findViewById(id).performClick();
        return next();
    }

    /**
     * Rows sit at even child positions of a table, so index n is child 2n (index 3 is child 6); an
     * index past the end gives null and a NullPointerException in the helpers that look inside the
     * row.
     */
    private static View row(Activity a, int table, int index) {
        return ((ViewGroup) a.findViewById(table)).getChildAt(2 * index);
    }

    private static CompoundButton switchOf(Activity a, int table, int index) {
        // Looks up switch_id inside the row, so one index names both a row that opens a picker and
        // its switch, as the medicine test uses for index 0.
        return (CompoundButton) row(a, table, index).findViewById(R.id.switch_id);
    }

    private static String data(Activity a, int table, int index) {
        // The tests match this text by prefix or substring because the value shown carries more
        // after it, such as a unit.
        return ((TextView) row(a, table, index).findViewById(R.id.tvData)).getText().toString();
    }

    private static AlertDialog dialog() {
        // Every picker helper and ok() work on the most recently shown dialog, so each must run
        // straight after the click that opens it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper after the click so work posted by the button handler has run
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickWheel(Activity a, int table, int index, int item) {
        // item is a position in the wheel's list, not the value shown: the tests expect position
        // 12 on the screen-time wheel to come out as 15 and position 40 on the idle wheel as 45.
        row(a, table, index).performClick();
        ((WheelView) dialog().findViewById(R.id.wheel_view_wv)).setSeletion(item);
        ok();
    }

    private static void pickTime(Activity a, int table, int index, int hour, int minute) {
        row(a, table, index).performClick();
        // setHour takes 0..23, so 21 and 15 mean 21:15 whatever the 12/24-hour display.
        TimePicker picker = (TimePicker) dialog().findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        ok();
    }

    /** Ticks the given days (1..7) in the period screen, unticks the others, and goes back. */
    private void pickDays(Activity owner, int table, int index, int... days) {
        // The row must start DupSettingAlarmClockPeriodInfoActivity, since next() is cast to it;
        // the clock, idle and medicine screens all open it.
        row(owner, table, index).performClick();
        DupSettingAlarmClockPeriodInfoActivity period = next();
        for (int d = 1; d <= 7; d++) {
            boolean on = false;
            // Day d is on if it appears anywhere in days, so duplicates do no harm and values
            // outside 1..7 are ignored.
            for (int day : days) on |= day == d;
            CompoundButton day = switchOf(period, R.id.function_period, d - 1);
            // Clicking only when the state differs makes the result independent of what the screen
            // starts with.
            if (day.isChecked() != on) day.performClick();
        }
        period.findViewById(R.id.llBack).performClick();
        // Hands the period screen's result code and data back to the owner as the result of the
        // start that opened it; this is how the owner receives the chosen days here.
        shadowOf(owner).receiveResult(period.getIntent(), shadowOf(period).getResultCode(), shadowOf(period).getResultIntent());
    }

    private byte[] lastReceived(int cmd) {
        // The last match wins, so after several sends of one command the newest packet is checked;
        // null means the command never arrived, which the overlap test asserts.
        byte[] last = null;
        for (byte[] p : bracelet.received) {
            // The mask reads the command byte unsigned: 0x95 held in a byte is -107, and without &
            // 0xff it would never equal the int 0x95.
            if ((p[0] & 0xff) == cmd) last = p;
        }
        return last;
    }

    private byte[] alarm(int index) {
        byte[] last = null;
        for (byte[] p : bracelet.received) {
            // Alarm packets share command 0x95 and carry their slot in byte 2: the clock set from
            // list row 1 is expected in slot 1 and the medicine reminder in slot 4.
            if ((p[0] & 0xff) == 0x95 && p[2] == index) last = p;
        }
        return last;
    }

    private static String shownMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private void ring() {
        // A ringing-call broadcast with caller name Ann; tests compare bracelet.notices after
        // run(500) to see whether the call was passed on.
        app.sendBroadcast(new Intent(CommonAttributes.ACTION_NEW_CALL).putExtra("state", TelephonyManager.CALL_STATE_RINGING)
                .putExtra("dispname", "Ann"));
        run(500);
    }

    private String stored(String key) {
        // Missing keys read as "", so a setting never written compares unequal to "true" or a
        // number.
        return IBraceletplusSQLiteHelper.getRunningData(helper, key, "");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int[] bytes(byte[] p, int from, int to) {
        // Values from index from up to but not including to, each read unsigned, so bytes(p, 3, 8)
        // gives five ints and a byte 150 stays 150 rather than -106; a null packet fails with a
        // NullPointerException.
        int[] r = new int[to - from];
        for (int i = from; i < to; i++) r[i - from] = p[i] & 0xff;
        return r;
    }

    @Test
    public void notificationSwitchTurnsOffAndOnAndEntriesOpen() {
        connect();
        Activity more = fromMain(R.id.tvSetting);
        // Row 3 is the call switch and starts checked, so this click turns call alerts off and the
        // ring below must leave notices empty.
        switchOf(more, R.id.function_setting, 3).performClick();
        ring();
        assertTrue(bracelet.notices.isEmpty());

        // A fresh screen must show the switch as saved off; turning it back on makes the next ring
        // reach the bracelet as one notice.
        more = fromMain(R.id.tvSetting);
        CompoundButton call = switchOf(more, R.id.function_setting, 3);
        assertFalse(call.isChecked());
        call.performClick();
        ring();
        assertEquals(1, bracelet.notices.size());

        row(more, R.id.function_setting, 7).performClick();
        // Row 7 only opens the calendar screen; reading the intent here also takes it off the
        // queue, so a later next() does not build it.
        assertEquals(CalendarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // an app's notifications need the notification access this app lacks: the user is sent to grant it
        switchOf(more, R.id.function_setting, 10).performClick();
        // Row 10's choice is saved as soon as its switch is clicked, before the dialog asking for
        // access is answered.
        assertEquals("true", stored("Enable_New_WeChat"));
        ok();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void alarmClockWithItsDaysReachesBracelet() {
        connect();
        Activity more = fromMain(R.id.tvSetting);
        // Settings row 5 leads to the alarm list, and the list's row 1 to a single alarm clock
        // screen.
        row(more, R.id.function_setting, 5).performClick();
        DupSettingAlarmsInfoActivity alarms = next();
        row(alarms, R.id.alarms, 1).performClick();
        DupSettingAlarmClockInfoActivity clock = next();
        switchOf(clock, R.id.function_switch, 0).performClick();
        pickTime(clock, R.id.function_param, 0, 6, 30);
        pickWheel(clock, R.id.function_param, 1, 20); // smart alarm: may wake up to 20 min early
        // Days 1, 3 and 6 each become bit d-1 of the packet's day byte: 1 + 4 + 32 = 0x25.
        pickDays(clock, R.id.function_period, 0, 1, 3, 6);
        clock.findViewById(R.id.llSync).performClick();
        // Sync opens SetPersonalInfoActivity, which reports in tvState after run(2000).
        SetPersonalInfoActivity sync = next();
        run(2000);
        assertEquals(sync.getString(R.string.app_set_alarm_info_success), text(sync, R.id.tvState));
        // Bytes 3..7 of the slot-1 alarm: switch on 1, hour 6, minute 30, the 0x25 day mask, then
        // the 20 picked on the smart-alarm wheel.
        assertArrayEquals(new int[] {1, 6, 30, 0x25, 20}, bytes(alarm(1), 3, 8));

        // The test expects alarm_id 2 to show the alarm set from list row 1, which went out as
        // slot 1.
        clock = Robolectric.buildActivity(DupSettingAlarmClockInfoActivity.class,
                new Intent(app, DupSettingAlarmClockInfoActivity.class).putExtra("alarm_id", 2)).setup().get();
        assertTrue(switchOf(clock, R.id.function_switch, 0).isChecked());
        assertTrue(data(clock, R.id.function_param, 0).contains("06:30"));
    }

    @Test
    public void idleReminderReachesBracelet() {
        connect();
        Activity more = fromMain(R.id.tvSetting);
        // Settings row 6 is the idle reminder.
        row(more, R.id.function_setting, 6).performClick();
        DupSettingAlarmIdleInfoActivity idle = next();
        switchOf(idle, R.id.function_switch, 0).performClick();
        // Position 40 on this wheel goes out and shows as 45; positions 8 and 20 on the next two
        // go out unchanged.
        pickWheel(idle, R.id.function_param, 0, 40);
        pickWheel(idle, R.id.function_param, 1, 8);
        pickWheel(idle, R.id.function_param, 2, 20);
        pickDays(idle, R.id.function_period, 0, 1, 2, 3, 4, 5, 6, 7);
        idle.findViewById(R.id.llSync).performClick();
        SetPersonalInfoActivity sync = next();
        run(2000);
        assertEquals(sync.getString(R.string.app_set_sedentary_info_success), text(sync, R.id.tvState));
        // Command 0x98 bytes 2..6: on, 45, 8, 20 and 0x7f, the seven day bits for days 1..7.
        assertArrayEquals(new int[] {1, 45, 8, 20, 0x7f}, bytes(lastReceived(0x98), 2, 7));

        // Built without extras, so the screen shows only what the sync stored.
        idle = Robolectric.buildActivity(DupSettingAlarmIdleInfoActivity.class).setup().get();
        assertTrue(switchOf(idle, R.id.function_switch, 0).isChecked());
        assertTrue(data(idle, R.id.function_param, 0).startsWith("45 "));
        assertEquals(idle.getString(R.string.setting_notify_alarm_period_every_day), data(idle, R.id.function_period, 0));
    }

    @Test
    public void idleEndBeforeStartIsRefused() {
        // No connect is needed: the screen is expected to refuse before anything is sent, so the
        // sync screen never starts and getNextStartedActivity stays null.
        DupSettingAlarmIdleInfoActivity idle = Robolectric.buildActivity(DupSettingAlarmIdleInfoActivity.class).setup().get();
        // Position 7 for the third parameter is expected to fall before the default start.
        pickWheel(idle, R.id.function_param, 2, 7);
        idle.findViewById(R.id.llSync).performClick();
        assertEquals(idle.getString(R.string.app_alarm_idle_error_endtime), shownMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void medicineReminderReachesBracelet() {
        connect();
        // The medicine screen opens straight from the main screen's tvMedicine.
        DupSettingAlarmMedicineInfoActivity medicine = fromMain(R.id.tvMedicine);
        switchOf(medicine, R.id.function_switch, 0).performClick();
        // Row 0 of function_switch holds both the switch clicked above and the time picked here.
        pickTime(medicine, R.id.function_switch, 0, 21, 15);
        pickWheel(medicine, R.id.function_param, 0, 10);
        // The days row is index 1 of function_param, below the wheel at index 0.
        pickDays(medicine, R.id.function_param, 1, 1, 2, 3, 4, 5, 6, 7);
        medicine.findViewById(R.id.llSync).performClick();
        SetPersonalInfoActivity sync = next();
        run(2000);
        // Success here is reported with the personal-info string, not the alarm one.
        assertEquals(sync.getString(R.string.app_set_personal_info_success), text(sync, R.id.tvState));
        // Slot 4 bytes 3..6: on, 21, 15 and every day; the wheel's 10 is not among these bytes but
        // shows again on the reopened screen.
        assertArrayEquals(new int[] {1, 21, 15, 0x7f}, bytes(alarm(4), 3, 7));

        medicine = Robolectric.buildActivity(DupSettingAlarmMedicineInfoActivity.class).setup().get();
        assertTrue(switchOf(medicine, R.id.function_switch, 0).isChecked());
        assertTrue(data(medicine, R.id.function_param, 0).startsWith("10 "));
        assertEquals(medicine.getString(R.string.setting_notify_alarm_period_every_day), data(medicine, R.id.function_param, 1));
    }

    @Test
    public void autoSleepWindowsReachBracelet() {
        connect();
        Activity more = fromMain(R.id.tvSetting);
        // Settings row 8 is auto sleep; function_switch holds the first window's switch at 0 and
        // its start and end at 1 and 2.
        row(more, R.id.function_setting, 8).performClick();
        DupSettingAutoSleepInfoActivity sleep = next();
        switchOf(sleep, R.id.function_switch, 0).performClick();
        pickTime(sleep, R.id.function_switch, 1, 22, 0);
        pickTime(sleep, R.id.function_switch, 2, 6, 30);
        sleep.findViewById(R.id.llSync).performClick();
        run(1000);
        assertEquals(sleep.getString(R.string.action_save_sleep_preference_success), shownMessage());
        // Command 0x9D bytes 2..11: the first window on from 22:00 to 06:30, then the second
        // window off with 23:00 to 07:00.
        assertArrayEquals(new int[] {1, 22, 0, 6, 30, 0, 23, 0, 7, 0}, bytes(lastReceived(0x9D), 2, 12));

        sleep = Robolectric.buildActivity(DupSettingAutoSleepInfoActivity.class).setup().get();
        assertTrue(switchOf(sleep, R.id.function_switch, 0).isChecked());
        assertTrue(data(sleep, R.id.function_switch, 2).contains("06:30"));
    }

    @Test
    public void overlappingSleepWindowsAreRefusedAndSilenceIsAnError() {
        connect();
        DupSettingAutoSleepInfoActivity sleep = Robolectric.buildActivity(DupSettingAutoSleepInfoActivity.class).setup().get();
        switchOf(sleep, R.id.function_switch, 0).performClick();
        // Row 0 of function_param turns the second window on as well, which is expected to overlap
        // the first window's default times.
        switchOf(sleep, R.id.function_param, 0).performClick();
        sleep.findViewById(R.id.llSync).performClick();
        assertEquals(sleep.getString(R.string.Period_Overlap), ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion can only pass on a toast raised by the second sync.
        ShadowToast.reset();
        pickTime(sleep, R.id.function_switch, 1, 1, 0); // 01:00-02:00 lies in the morning part of the second, 23:00-07:00
        pickTime(sleep, R.id.function_switch, 2, 2, 0);
        sleep.findViewById(R.id.llSync).performClick();
        assertEquals(sleep.getString(R.string.Period_Overlap), ShadowToast.getTextOfLatestToast());
        run(500);
        // Neither refused sync sent a 0x9D packet, even after run(500).
        assertNull(lastReceived(0x9D));

        // Turning the second window off again removes the overlap; with bracelet.silent set, the
        // screen is expected to show the save error by the end of run(4000).
        switchOf(sleep, R.id.function_param, 0).performClick();
        bracelet.silent = true;
        sleep.findViewById(R.id.llSync).performClick();
        run(4000);
        assertEquals(sleep.getString(R.string.action_save_sleep_preference_error), shownMessage());
    }

    @Test
    public void screenShowTimeReachesBracelet() {
        connect();
        Activity more = fromMain(R.id.tvSetting);
        // Settings row 16 is the screen-show time; wheel position 12 goes out and shows as 15.
        row(more, R.id.function_setting, 16).performClick();
        DupSettingScreenShowTimeActivity screen = next();
        pickWheel(screen, R.id.function_screenshowtime, 0, 12);
        screen.findViewById(R.id.llSync).performClick();
        run(1000);
        assertEquals(screen.getString(R.string.action_save_screen_show_time_success), shownMessage());
        // Byte 4 of command 0x9B holds the time; 15 fits in a signed byte, so no mask is needed.
        assertEquals(15, lastReceived(0x9B)[4]);

        screen = Robolectric.buildActivity(DupSettingScreenShowTimeActivity.class).setup().get();
        assertTrue(data(screen, R.id.function_screenshowtime, 0).startsWith("15 "));
    }

    @Test
    public void screenShowTimeFailsWhileBraceletOutOfReach() {
        // Built without connect(), so sync is expected to fail within run(500).
        ActivityController<DupSettingScreenShowTimeActivity> controller = Robolectric.buildActivity(DupSettingScreenShowTimeActivity.class).setup();
        DupSettingScreenShowTimeActivity screen = controller.get();
        screen.findViewById(R.id.llSync).performClick();
        run(500);
        assertEquals(screen.getString(R.string.action_save_screen_show_time_error), shownMessage());
        controller.destroy(); // closed, it stops listening
        // After destroy, screen.receiver must no longer be among the receivers for the save-error
        // action.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent("8SPORT.ACTION_NOTIFY_SAVE_UPDATE_PARAMS_ERROR")).contains(screen.receiver));
    }

    @Test
    public void dailyGoalsAreKept() {
        GoalActivity goal = fromMain(R.id.tvGoal);
        // Wheel positions 80 and 45 are expected to give the 10000 steps and 500 calories read
        // back below.
        goal.findViewById(R.id.llStep).performClick();
        ((WheelView) dialog().findViewById(R.id.wheel_view_wv)).setSeletion(80);
        ok();
        goal.findViewById(R.id.llCalorie).performClick();
        ((WheelView) dialog().findViewById(R.id.wheel_view_wv)).setSeletion(45);
        ok();
        goal.findViewById(R.id.llSleep).performClick();
        ((NumberPicker) dialog().findViewById(R.id.set_hour)).setValue(7);
        ((NumberPicker) dialog().findViewById(R.id.set_min)).setValue(30);
        ok();
        // Sleep is kept in minutes: 7 * 60 + 30 = 450.
        assertEquals("450", stored("goal_sleep"));

        goal = Robolectric.buildActivity(GoalActivity.class).setup().get();
        assertEquals("10000", text(goal, R.id.tvStep));
        assertEquals("500", text(goal, R.id.tvCalorie));
        // Only the leading 7 is checked, since the hours come first in the text shown.
        assertTrue(text(goal, R.id.tvSleep).startsWith("7"));

        connect(); // the personal info the settings screens' sync sends carries the step goal
        Robolectric.buildActivity(SetPersonalInfoActivity.class).setup();
        run(1000);
        byte[] profile = null;
        // The last 0x91 packet is the personal info sent by that screen.
        for (byte[] p : bracelet.received) if ((p[0] & 0xff) == 0x91) profile = p;
        // Bytes 9 and 10 hold the step goal high byte first: 0x27 << 8 | 0x10 = 10000; a null
        // profile means no 0x91 packet arrived.
        assertEquals(10000, (profile[9] & 0xff) << 8 | profile[10] & 0xff);
    }

    @Test
    public void heartRateLimitsReachBracelet() {
        connect();
        Activity measure = fromMain(R.id.tvHeart);
        // The heart screen is reached through the measuring screen's heart_set_layout.
        measure.findViewById(R.id.heart_set_layout).performClick();
        HeartSetActivity heart = next();
        // Turns the heart alarm on before its upper and lower limits are set.
        heart.findViewById(R.id.heart_alarmSwitchButton).performClick();
        heart.findViewById(R.id.heart_alarmLayout).performClick();
        ((NumberPicker) dialog().findViewById(R.id.set_heart)).setValue(150);
        ok();
        heart.findViewById(R.id.heart_alarmLayout_min).performClick();
        ((NumberPicker) dialog().findViewById(R.id.set_heart)).setValue(60);
        ok();
        heart.findViewById(R.id.llSync).performClick();
        run(1000);
        assertEquals(heart.getString(R.string.heart_save_success), shownMessage());
        // Command 0x92 bytes 7..9: alarm on, upper 150 and lower 60; 150 exceeds 127, which is why
        // bytes() reads unsigned.
        assertArrayEquals(new int[] {1, 150, 60}, bytes(lastReceived(0x92), 7, 10));

        heart = Robolectric.buildActivity(HeartSetActivity.class).setup().get();
        // Reopened, the limits show with a BPM unit.
        assertEquals("150 BPM", text(heart, R.id.heart_alarmText));
        assertEquals("60 BPM", text(heart, R.id.heart_alarmText_min));
    }
}
