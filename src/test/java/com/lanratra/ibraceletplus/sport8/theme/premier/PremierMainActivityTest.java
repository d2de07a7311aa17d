/*
 * Tests the main screen's figures, navigation and exit against a bracelet installed with Bracelet
 * and the app's own SQLite helper. The figures tests give the bracelet steps and sleep in the
 * current hour, bind it in the database, and open the screen. After enough time for connection and
 * sync, they read the values the ring views hold in private fields through reflection. Navigation
 * is checked by tapping each entry and reading the class and extras of the intent it starts,
 * without building the target screens. Exit is driven through its confirmation dialog and the full
 * lifecycle, after which the stored exit flag and the stopped services are checked.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanratra.ibraceletplus.sport8.BluetoothLeService;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.KeepAliveService;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.SyncDataActivity;
import com.lanratra.ibraceletplus.sport8.utils.SportHistoryItem;
import com.lanratra.ibraceletplus.sport8.widget.ChartEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.Bracelet;

import static com.lanratra.ibraceletplus.sport8.TestUtil.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: today's figures, the way to every screen, exit. */
@RunWith(RobolectricTestRunner.class)
public class PremierMainActivityTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private IBraceletplusSQLiteHelper helper;

    @Before
    public void setUp() {
        helper = new IBraceletplusSQLiteHelper(app, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
    }

    @After
    public void tearDown() {
        // Play services availability is static and the navigation test sets it to SUCCESS, so it
        // is put back after every test to keep other tests from seeing the service as available.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
    }

    /**
     * Reads a private field of the view with this id, which holds the value the view was last
     * given to draw; a renamed field fails the test at run time rather than at build time.
     */
    private static Object shown(PremierMainActivity main, int id, String field) {
        return ReflectionHelpers.getField(main.findViewById(id), field);
    }

    @Test
    public void showsWhatTheBraceletReportedOnceSynced() {
        Bracelet bracelet = Bracelet.install(MAC);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.MINUTE, 0); // all in this hour, which is today and which the sync reads, at any hour
        // Two readings ten minutes apart add up to the 4000 steps expected after the sync.
        bracelet.addSteps(today.getTimeInMillis(), 1000);
        bracelet.addSteps(today.getTimeInMillis() + 10 * 60 * 1000L, 3000);
        for (int i = 0; i < 4; i++) {
            // Four sleep samples ten minutes apart from minute 20, the first three with 0 and the
            // last with 1; after the sync the sleep ring is expected to read 0h 40min.
            bracelet.addSleep(today.getTimeInMillis() + (20 + 10 * i) * 60 * 1000L, i < 3 ? 0 : 1);
        }
        IBraceletplusSQLiteHelper.addRunningData(helper, "username", "ann@example.com");
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, Bracelet.NAME, MAC, "power watch");
        // a reading taken earlier on the heart rate screen
        IBraceletplusSQLiteHelper.insertHealthDataHistoryInfo(helper, 72, 1, "ann@example.com", "C0FFEE000001");
        PremierMainActivity main = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
        // Opening the main screen starts KeepAliveService, which exit later stops.
        assertEquals(KeepAliveService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        // Before any sync the rings show zero.
        assertEquals("0", shown(main, R.id.sport_tasks_view, "mCount"));
        assertEquals("0h 0min", shown(main, R.id.sleep_tasks_view, "mCount"));
        // the rings read their attributes by position: the layout's values land where meant
        assertEquals(100 * app.getResources().getDisplayMetrics().density, shown(main, R.id.sport_tasks_view, "mRadius"));
        assertEquals(app.getColor(R.color.sport_second_axis_x_data_chart_sleep_deep), shown(main, R.id.sleep_tasks_view, "mCircleColorDeep"));

        // Eight seconds lets the band connect and its data sync before the figures are read.
        run(8000);
        assertEquals(main.getString(R.string.state_connected_completed), ((TextView) main.findViewById(R.id.tvConnectState)).getText().toString());
        String uid = IBraceletplusSQLiteHelper.getRunningData(helper, "userid", "");
        assertEquals("ann@example.com", uid);
        // The stored record is keyed by the user name and by the MAC with its colons removed, so
        // C0:FF:EE:00:00:01 becomes C0FFEE000001.
        SportHistoryItem stored = IBraceletplusSQLiteHelper.getSportHistoryByDate(helper, uid, "C0FFEE000001",
                new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()), 0);
        assertEquals(4000, stored.getStep());
        assertEquals("4000", shown(main, R.id.sport_tasks_view, "mCount"));
        assertEquals(100, shown(main, R.id.sport_tasks_view, "mProgress"));
        // The calorie figure is not fixed by the test; the ring must show whatever the stored
        // record holds.
        assertEquals(String.valueOf(stored.getCalorie()), shown(main, R.id.sport_tasks_view, "mCalories"));
        assertEquals("1.80 km", shown(main, R.id.sport_tasks_view, "mSubTitle"));
        assertEquals("0h 40min", shown(main, R.id.sleep_tasks_view, "mCount"));
        // The pulse ring shows 72, the reading stored in the database before the screen opened.
        assertEquals("72", shown(main, R.id.pluse_tasks_view, "mCount"));
        // the week chart: today is the last day with a band, the key after it only ends the axis
        ChartEntity chart = ReflectionHelpers.getField(((ViewGroup) main.findViewById(R.id.ll_chart)).getChildAt(0), "entity");
        assertEquals(8, chart.wList.size());
        assertEquals(100, chart.map.get(chart.wList.get(6)).getStep());
    }

    @Test
    public void syncDataReadsWhatTheBraceletCountedSinceTheLastSync() {
        Bracelet bracelet = Bracelet.install(MAC);
        IBraceletplusSQLiteHelper.addRunningData(helper, "username", "ann@example.com");
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, Bracelet.NAME, MAC, "power watch");
        ActivityController<PremierMainActivity> controller = Robolectric.buildActivity(PremierMainActivity.class).setup();
        PremierMainActivity main = controller.get();
        run(8000);
        // After the first sync nothing has been counted, so the steps ring starts at 0.
        assertEquals("0", shown(main, R.id.sport_tasks_view, "mCount"));

        // Steps are added only after the first sync, so a count of 777 can come only from the
        // second one.
        bracelet.addSteps(System.currentTimeMillis(), 777);
        // The sync screen is built from the intent the sync entry started.
        SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class, open(main, R.id.tvSync)).setup().get();
        controller.pause().stop(); // the sync screen covers the main screen
        run(3000);
        // The sync screen closes itself when done, and the main screen, though stopped, still
        // shows the new count.
        assertTrue(sync.isFinishing());
        assertEquals("777", shown(main, R.id.sport_tasks_view, "mCount"));
    }

    /**
     * Taps the entry and returns the intent it started; the target screen is never created.
     */
    private Intent open(PremierMainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        PremierMainActivity main = Robolectric.buildActivity(PremierMainActivity.class).setup().get();

        String premier = "com.lanratra.ibraceletplus.sport8.theme.premier.";
        Intent next = open(main, R.id.tvDevice);
        assertEquals("com.example.android.wizardpager.MainWizardActivity", next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("deviceType", -1)); // the prime band, whose pages the wizard has
        // Once a band is bound, the same entry opens DeviceActivity instead of the wizard.
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, "Smart Watch", MAC, "power watch");
        assertEquals(premier + "DeviceActivity", open(main, R.id.tvDevice).getComponent().getClassName());

        // Entries checked only for the screen they start, with no extras.
        Object[][] plain = {
            {R.id.tvBindedDevices, premier + "BindedDevicesActivity"},
            {R.id.tvSync, "com.lanratra.ibraceletplus.sport8.SyncDataActivity"},
            {R.id.tvSleep, "com.lanratra.ibraceletplus.sport8.EnterSleepingActivity"},
            {R.id.tvSportsHistory, premier + "SportsHistoryActivity"},
            {R.id.tvRunningHistory, premier + "RunningHistoryActivity"},
            {R.id.tvGoal, premier + "GoalActivity"},
            {R.id.tvProfile, premier + "ProfileActivity"},
            {R.id.tvCalendar, premier + "CalendarActivity"},
            {R.id.tvMedicine, premier + "DupSettingAlarmMedicineInfoActivity"},
            {R.id.tvSetting, premier + "MoreSettingActivity"},
            {R.id.tvOta, "com.lanratra.ibraceletplus.sport8.OtaActivity"},
            {R.id.tvHelp, premier + "HtmlContentActivity"},
            {R.id.tvAbout, premier + "AboutActivity"},
        };
        for (Object[] entry : plain) {
            assertEquals(entry[1], open(main, (Integer) entry[0]).getComponent().getClassName());
        }

        next = open(main, R.id.tvHeart);
        assertEquals(premier + "HeartActivity", next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        // Sport modes are numbered 1 to 5 in this order, so the position in the array plus one is
        // the expected extra.
        int[] modes = {R.id.llJumpingRope, R.id.llJumpingJack, R.id.llSitUp, R.id.llTreadmill, R.id.llSwimming};
        for (int i = 0; i < modes.length; i++) {
            next = open(main, modes[i]);
            assertEquals(premier + "SportActivity", next.getComponent().getClassName());
            assertEquals(i + 1, next.getIntExtra("sport_mode", 0));
        }

        // Coordinates stored as strings are expected to reach the running screen as double extras.
        IBraceletplusSQLiteHelper.addRunningData(helper, "latitude", "31.5");
        IBraceletplusSQLiteHelper.addRunningData(helper, "longitude", "120.25");
        next = open(main, R.id.tvRunning);
        assertEquals(premier + "RunningActivity", next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("type", 0));
        assertEquals(31.5, next.getDoubleExtra("latitude", 0), 0);
        assertEquals(120.25, next.getDoubleExtra("longitude", 0), 0);
        // With Play services reported available, the bicycle entry is expected to open the map
        // screen with type 7.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
        next = open(main, R.id.tvBicycle);
        assertEquals(premier + "RunningGMapActivity", next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("type", 0));
    }

    @Test
    public void exitStopsTheServices() {
        ActivityController<PremierMainActivity> controller = Robolectric.buildActivity(PremierMainActivity.class).setup();
        PremierMainActivity main = controller.get();
        // Opening the screen stores the exit flag as false.
        assertEquals("false", IBraceletplusSQLiteHelper.getRunningData(helper, "P_EXIT_APP", ""));

        main.findViewById(R.id.tv_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted, after which the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        // The flag and the stopped services are checked only after destroy, so the lifecycle must
        // run to its end first.
        controller.pause().stop().destroy();

        assertEquals("true", IBraceletplusSQLiteHelper.getRunningData(helper, "P_EXIT_APP", ""));
        // Stopped services are read in order, KeepAliveService before BluetoothLeService.
        assertEquals(KeepAliveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
