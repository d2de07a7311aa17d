/*
 * Drives the run and ride screens from the main screen's entries, feeding GPS fixes through the
 * LocationManager shadow and giving time with run, then checks the live figures, the saved history
 * and its detail map. Google Play services availability chooses the classes: SERVICE_MISSING leads
 * to RunningActivity and the Baidu-map RunningHistoryDetailActivity, SUCCESS to
 * RunningGMapActivity and RunningHistoryDetailGMapActivity. A typical test starts a run with go,
 * walks a route with fix, ends it with a long press or back, and reads the result through history.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryKeyInfoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.lanratra.ibraceletplus.sport8.TestUtil.click;
import static com.lanratra.ibraceletplus.sport8.TestUtil.run;
import static com.lanratra.ibraceletplus.sport8.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GPS runs and rides on both maps, fed a route through the location shadow, and their history. */
@RunWith(RobolectricTestRunner.class)
public class RunningTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        IBraceletplusSQLiteHelper helper = new IBraceletplusSQLiteHelper(app, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_USER_NAME, "ann@example.com"); // the main screen's uid
        // Availability is static state, so each test starts from SERVICE_MISSING, and tearDown
        // restores it after a test switched it to SUCCESS.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
        // Fine location is granted so the screens may ask the LocationManager for GPS fixes.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
    }

    /** The screen an entry of the main screen opens. */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> open(int entry) throws ClassNotFoundException {
        Activity main = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
        click(main, entry);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The screen is built from the class the main screen actually started, so the map choice
        // made there is kept.
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        run(100);
        return c;
    }

    /** One GPS fix; the screens drop fixes less than a second apart, by the wall clock. */
    private void fix(double lat, double lon, float accuracy) throws InterruptedException {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        // The fix time is taken before the 1050 ms sleep, so successive fixes are stamped at least
        // 1050 ms of wall clock apart and pass the one-second filter.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Thread.sleep(1050);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // 2 s after each fix let the screen take it in and update its figures.
        run(2000);
    }

    /** Starts a run and goes 4 fixes north, 0.001 degree (111 m) apart. */
    private Activity route(int entry) throws Exception {
        Activity a = open(entry).get();
        go(a, R.id.llStartRunning);
        // Fixes at latitudes 48.000 to 48.003 make three steps of about 111 m, 333 m in all, shown
        // as 0.33 km; accuracy 5 counts as a good fix.
        for (int i = 0; i < 4; i++) fix(48.0 + i * 0.001, 11.0, 5);
        return a;
    }

    /** Start or continue: the clock's first tick comes from a thread of its own, which is let finish. */
    private static void go(Activity a, int id) throws InterruptedException {
        click(a, id);
        // Joining calcDataThread, read by reflection, waits for that first tick, so later timings
        // start from a running clock.
        ReflectionHelpers.<Thread>getField(a, "calcDataThread").join();
    }

    /** Back, then OK on the dialog that asks. */
    private AlertDialog back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back opens a confirmation dialog; OK ends the run, and the dialog is returned so callers
        // can check its message.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        return ask;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the history, checks its one row, and opens that row. */
    private Intent history(String distance, String pace) throws Exception {
        Activity h = open(R.id.tvRunningHistory).get();
        ListView list = h.findViewById(R.id.lvHistory);
        // Exactly one saved run must be listed, with the given distance and pace in its row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(distance, ((TextView) row.findViewById(R.id.tvDistance)).getText().toString());
        assertEquals(pace, ((TextView) row.findViewById(R.id.tvPace)).getText().toString());
        // Tapping the row starts the detail screen; its intent carries the running_id extra used
        // to read the detail rows.
        list.performItemClick(row, 0, 0);
        return shadowOf(h).getNextStartedActivity();
    }

    @Test
    public void longPressPausesAndContinueResumes() throws Exception {
        ActivityController<? extends Activity> c = open(R.id.tvRunning);
        Activity a = c.get();
        go(a, R.id.llStartRunning);
        run(3000);
        View button = a.findViewById(R.id.llStartRunning);
        // Holding the start button for 2.1 s, from ACTION_DOWN to ACTION_UP, pauses the run and
        // shows the end panel.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        run(2100);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llEndRunningPanel).getVisibility());
        String paused = text(a, R.id.start_walk_times);
        // While paused, the clock does not move in 5 s.
        run(5000);
        assertEquals(paused, text(a, R.id.start_walk_times));
        go(a, R.id.llContinueRunning);
        run(3000);
        // The times are zero-padded HH:MM:SS strings, so string order is time order and a larger
        // value means the clock ran on.
        assertTrue(text(a, R.id.start_walk_times).compareTo(paused) > 0);

        // In the background the run polls the location through the service; back in front it stops.
        c.pause();
        // Paused in the background, the screen schedules an alarm whose PendingIntent carries
        // cmd=requestLocationUpdate.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent poll = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("requestLocationUpdate", poll.getStringExtra("cmd"));
        ((RunningActivity) a).mLocationClient.stop();
        // The location client is stopped by hand, and handing the saved intent to the service must
        // start it again.
        app.startService(poll);
        run(100);
        assertTrue(((RunningActivity) a).mLocationClient.isStarted());
        c.resume();
        // Resuming cancels the poll, so no alarm is left scheduled.
        assertNull(shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void routeShowsDistanceTimeAndPaceThenIsInTheHistoryAndOnTheMap() throws Exception {
        Activity a = route(R.id.tvRunning);
        // Checked after the route: 11 s on the clock and 333 m give a pace of 11 / 0.333, about 33
        // s per km.
        run(2000); // the pace shows after 10 s
        assertEquals("0.33", text(a, R.id.tvDistance));
        assertEquals("00:00:11", text(a, R.id.start_walk_times));
        assertEquals("00'33\"", text(a, R.id.tvPace)); // 11 s over 333 m
        assertEquals("20.70", text(a, R.id.tvRunningCalories)); // 0.333 km x 60 kg x 1.036
        assertTrue(text(a, R.id.tvGpsSignal).contains(a.getString(R.string.running_gps_signal_strong)));
        // The long press is timed from the current uptime; after 2.1 s the run pauses and the end
        // button can be used.
        long pause = SystemClock.uptimeMillis();
        View button = a.findViewById(R.id.llStartRunning);
        button.dispatchTouchEvent(MotionEvent.obtain(pause, pause, MotionEvent.ACTION_DOWN, 0, 0, 0));
        run(2100);
        click(a, R.id.llEndRunning);
        // Ending from the pause panel saves the run and closes the screen.
        assertTrue(a.isFinishing());

        Intent detail = history("0.33", "00'39\""); // 13 s over 333 m
        assertEquals(RunningHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        RunningHistoryKeyInfoItem saved = IBraceletplusSQLiteHelper.getRunningHistoryKeyinfos(RunningActivity.iBraceletplusHelper,
                CommonAttributes.sport_mode_running, "", "ann@example.com").getAllItem().values().iterator().next();
        // The saved record keeps whole numbers: 20 calories, the whole part of 20.70, and a pace
        // of 39 s per km.
        assertEquals(20, saved.totalcalories);
        assertEquals(39, saved.pace);
        Activity d = Robolectric.buildActivity(RunningHistoryDetailActivity.class, detail).setup().get();
        run(100);
        assertEquals("0.33", text(d, R.id.tvDistance));
        // The Baidu map's first overlay is the route polyline, which must pass through all four
        // fixes.
        List<?> overlays = ReflectionHelpers.getField(((com.baidu.mapapi.map.MapView) d.findViewById(R.id.bmapView)).getMap(), "overlays");
        com.baidu.mapapi.map.PolylineOptions route = (com.baidu.mapapi.map.PolylineOptions) overlays.get(0);
        assertEquals(4, ReflectionHelpers.<List<?>>getField(route, "points").size());
        // the detail rows keep the user in uid
        assertEquals("ann@example.com", IBraceletplusSQLiteHelper.getRunningHistoryDetailinfo(RunningActivity.iBraceletplusHelper, detail.getStringExtra("running_id")).getAllItem().get(0).uid);

        click(d, R.id.llShare);
        // Share opens a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
    }

    @Test
    public void runOnTheOtherMap() throws Exception {
        // With Play services available, the run entry opens the Google-map screen.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
        Activity a = route(R.id.tvRunning);
        assertTrue(a instanceof RunningGMapActivity);
        app.sendBroadcast(new Intent(CommonAttributes.ACTION_NOTIFY_SPORT_DATA).putExtra("sportCount", 5)); // the band's first sport notice
        run(100);
        // The band's sport notice leaves the GPS distance at 0.33.
        assertEquals("0.33", text(a, R.id.tvDistance));
        click(a, R.id.llStartRunning); // a tap while running goes on with the run
        // This screen's run is ended with back and OK instead of the long press.
        back(a);
        assertTrue(a.isFinishing());

        Intent detail = history("0.33", "00'27\""); // 9 s over 333 m
        assertEquals(RunningHistoryDetailGMapActivity.class.getName(), detail.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(RunningHistoryDetailGMapActivity.class, detail).setup().get();
        run(100);
        // The detail's GoogleMap, read by reflection, holds one polyline through the four fixes.
        Object map = ReflectionHelpers.getField(d, "mGoogleMap");
        List<?> lines = ReflectionHelpers.getField(map, "polylines");
        assertEquals(4, ReflectionHelpers.<List<?>>getField(lines.get(0), "points").size());
        click(d, R.id.llShare);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
    }

    @Test
    public void rideIsStoppedWithTheBicyclePromptAndListedAsARide() throws Exception {
        Activity a = route(R.id.tvBicycle);
        // The bicycle entry runs the same route, but back asks with the bicycle prompt.
        assertEquals(a.getString(R.string.exit_bicycle_prompt), shadowOf(back(a)).getMessage().toString());

        Activity h = open(R.id.tvRunningHistory).get();
        ListView list = h.findViewById(R.id.lvHistory);
        View row = list.getAdapter().getView(0, null, list);
        // The history row marks the ride with the bicycle icon.
        assertEquals(R.drawable.athletics_bicycle_icon,
                shadowOf(((android.widget.ImageView) row.findViewById(R.id.ivType)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingEitherRunScreenStopsTheGps() throws Exception {
        ActivityController<? extends Activity> run = open(R.id.tvRunning);
        // Opening the run screen registers one GPS listener even before a run starts, and
        // destroying the screen removes it.
        assertEquals(1, gpsListeners());
        run.pause().stop().destroy();
        assertEquals(0, gpsListeners());

        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
        ActivityController<? extends Activity> ride = open(R.id.tvBicycle);
        // The Google-map ride is started and ended with back before it is destroyed; 100 ms later
        // no listener may be left.
        go(ride.get(), R.id.llStartRunning);
        back(ride.get());
        ride.pause().stop().destroy();
        run(100);
        assertEquals(0, gpsListeners());
    }

    private int gpsListeners() {
        // Counts the listeners registered for location updates with the shadowed LocationManager.
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().size();
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() throws Exception {
        // With GPS switched off, the run screen asks at once with app_access_gps_message.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Activity a = open(R.id.tvRunning).get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.app_access_gps_message), shadowOf(ask).getMessage().toString());
        // OK on that dialog opens the system location settings.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutAGoodFixNothingIsTrackedAndTheShortRunHasNoPace() throws Exception {
        Activity a = open(R.id.tvRunning).get();
        click(a, R.id.llStartRunning);
        // Both fixes have accuracy 60, which the screen shows as a weak signal and does not add to
        // the track.
        fix(48.0, 11.0, 60);
        fix(48.001, 11.0, 60);
        assertTrue(text(a, R.id.tvGpsSignal).contains(a.getString(R.string.running_gps_signal_weak)));
        back(a);

        // The saved run shows 0.00 km and a zero pace, and its detail rows are empty, so no point
        // was stored.
        Intent detail = history("0.00", "00'00\"");
        assertNotNull(detail);
        assertEquals(0, IBraceletplusSQLiteHelper.getRunningHistoryDetailinfo(RunningActivity.iBraceletplusHelper, detail.getStringExtra("running_id")).getAllItem().size());
    }
}
