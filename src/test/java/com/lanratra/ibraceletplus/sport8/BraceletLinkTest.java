/*
 * Runs the band screens through BluetoothLeService against a Bracelet installed at MAC, then
 * checks what reached the band, the screen and the database. setUp stores MAC as the bound band
 * and user id 7 before installing the Bracelet. Each test sends the connect command itself, so
 * whether a screen starts before or after connect decides whether it first meets no link. Several
 * checked keys join the user id and the address with its colons removed, as in the last-sync and
 * firmware keys below.
 */
package com.lanratra.ibraceletplus.sport8;

import static com.lanratra.ibraceletplus.sport8.TestUtil.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.theme.premier.SetPersonalInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.Bracelet;

@RunWith(RobolectricTestRunner.class)
public class BraceletLinkTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    private Application app;
    private IBraceletplusSQLiteHelper helper;
    private Bracelet bracelet;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        helper = new IBraceletplusSQLiteHelper(app, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        // MAC is stored as the bound band before any test connects; connect() sends no address,
        // and the service reads this entry before linking, as setDeviceInfo describes.
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, Bracelet.NAME, MAC, "power watch");
        // User id 7 becomes part of the per-user keys checked below, such as
        // User_7_Mac_C0FFEE000001_Last_Read_Band_Data_Time.
        IBraceletplusSQLiteHelper.addRunningData(helper, "userid", "7");
        // The returned Bracelet records each packet it gets in received and exposes mode and
        // silent, which the tests read and set.
        bracelet = Bracelet.install(MAC);
    }

    /** As the main screen does once the user is in. */
    private void connect() {
        // The intent carries only cmd=connect and no address, so the band linked is the one stored
        // in setUp.
        app.startService(new Intent(app, BluetoothLeService.class).putExtra("cmd", "connect"));
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void personalInfoFailsWithoutLinkThenReachesBandOnceConnected() {
        SetPersonalInfoActivity activity = Robolectric.buildActivity(SetPersonalInfoActivity.class).setup().get();
        // The screen starts before any link exists, so within 500 ms its request has failed and
        // tvState shows the error text.
        run(500);
        assertEquals(activity.getString(R.string.app_set_personal_info_error), text(activity, R.id.tvState));

        // Connecting afterwards lets the same screen reach the band without reopening it; the
        // stored cur_ble_state is expected to read "3" once linked.
        connect();
        run(8000);
        assertEquals(activity.getString(R.string.app_set_personal_info_success), text(activity, R.id.tvState));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llClose).getVisibility());
        assertEquals("3", IBraceletplusSQLiteHelper.getRunningData(helper, "cur_ble_state", ""));
        byte[] profile = null;
        // Looks at every packet the band received and keeps the last one whose first byte is 0x91,
        // so if it was sent more than once the latest copy is judged; its byte 4 must be 172.
        for (byte[] p : bracelet.received) {
            if (p[0] == (byte) 0x91) profile = p;
        }
        assertEquals(172, profile[4] & 0xff);
        // The firmware version is stored under device_fw_ plus the address without colons; only
        // its first 14 characters are compared.
        assertEquals("30303031453037", IBraceletplusSQLiteHelper.getRunningData(helper, "device_fw_C0FFEE000001", "").substring(0, 14));
    }

    @Test
    public void personalInfoErrorWhenBandDoesNotAnswer() {
        connect();
        run(5000);
        // The link is made first and only then is the band silenced, so the screen's request goes
        // out over a working link and simply gets no answer.
        bracelet.silent = true;
        SetPersonalInfoActivity activity = Robolectric.buildActivity(SetPersonalInfoActivity.class).setup().get();
        // After 2 s the screen still shows the starting text; after 4 s in all it has given up and
        // shows the error.
        run(2000);
        assertEquals(activity.getString(R.string.app_set_personal_info_starting), text(activity, R.id.tvState));
        run(2000);
        assertEquals(activity.getString(R.string.app_set_personal_info_error), text(activity, R.id.tvState));
    }

    @Test
    public void syncStoresHistoryShowsProgressAndLastSyncTime() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 9);
        yesterday.set(Calendar.MINUTE, 5);
        // Two step records 20 minutes apart on the same day, at 9:05 and 9:25, must add up to 1000
        // steps for that day.
        bracelet.addSteps(yesterday.getTimeInMillis(), 400);
        bracelet.addSteps(yesterday.getTimeInMillis() + 20 * 60 * 1000L, 600);
        // With the hour moved to 2, the sleep record and the sport record also fall on yesterday's
        // date; the sport record's second value, 1, matches the mode 1 read back below.
        yesterday.set(Calendar.HOUR_OF_DAY, 2);
        bracelet.addSleep(yesterday.getTimeInMillis(), 0);
        bracelet.sports.add(new long[] {yesterday.getTimeInMillis(), 1, 120});
        // The sync screen is up before connect is sent, so it sees the sync from its first
        // progress broadcast.
        SyncDataActivity activity = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
        connect();

        run(600);
        int progress = ((ProgressBar) activity.findViewById(R.id.pbSyncState)).getProgress();
        // 600 ms in, the progress must lie strictly between 0 and 100, which shows a sync still
        // under way.
        assertTrue(progress > 0 && progress < 100);
        String shown = text(activity, R.id.tvLastSyncDatetime);
        run(8000);
        assertTrue(text(activity, R.id.tvLastSyncDatetime).compareTo(shown) > 0);
        // A finished sync updates the last-sync text and closes the screen without any tap.
        assertTrue(activity.isFinishing());

        String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        assertEquals(1000, IBraceletplusSQLiteHelper.getSportHistoryByDate(helper, "7", "C0FFEE000001", day, 0).getStep());
        assertEquals(10 * 60, DatabaseUtils.longForQuery(IBraceletplusSQLiteHelper.db,
                "SELECT deep FROM sleep_history_statistic_day WHERE adddate = ?", new String[] {day}));
        assertEquals(1, IBraceletplusSQLiteHelper.getRunningHistoryKeyinfos(helper, 1, MAC, "7").getAllItem().size());
        // The last-sync time must have been written within the past minute.
        long lastSync = Long.valueOf(IBraceletplusSQLiteHelper.getRunningData(helper, "User_7_Mac_C0FFEE000001_Last_Read_Band_Data_Time", "0"));
        assertTrue(System.currentTimeMillis() - lastSync < 60 * 1000L);
    }

    @Test
    public void syncCancelledByBack() {
        SyncDataActivity activity = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
        connect();
        run(600);
        // Back is pressed 600 ms in, while the sync is still running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(3000);
        assertEquals(activity.getString(R.string.app_history_data_canceled), text(activity, R.id.tvState));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llClose).getVisibility());
        assertFalse(activity.isFinishing());
        // A cancelled sync keeps the screen open with its close button and stores no last-sync
        // time; "0" is the default passed in, so the key is either absent or "0".
        assertEquals("0", IBraceletplusSQLiteHelper.getRunningData(helper, "User_7_Mac_C0FFEE000001_Last_Read_Band_Data_Time", "0"));
    }

    @Test
    public void sleepModeEnteredThenLeftOnBack() {
        connect();
        // Sleep mode is entered over a link made 5 s earlier: the screen must set bit 0x80 of the
        // band's mode, and cur_ble_state reads "0" while in it.
        run(5000);
        ActivityController<EnterSleepingActivity> controller = Robolectric.buildActivity(EnterSleepingActivity.class).setup();
        EnterSleepingActivity activity = controller.get();
        run(1000);
        assertEquals(0x80, bracelet.mode & 0x80);
        assertEquals("0", IBraceletplusSQLiteHelper.getRunningData(helper, "cur_ble_state", ""));

        // Back leaves sleep mode, clearing bit 0x80, and closes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(5000);
        assertEquals(0, bracelet.mode & 0x80);
        assertTrue(activity.isFinishing());
        controller.destroy(); // closed, it stops listening
        // After destroy the screen's receiver must no longer be registered for the sleeping-mode
        // broadcast.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent("8SPORT.ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE")).contains(activity.receiver));
    }
}
