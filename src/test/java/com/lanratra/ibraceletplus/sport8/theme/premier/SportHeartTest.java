/*
 * Drives the premier theme's screens from PremierMainActivity under Robolectric: rope-skipping
 * sessions, heart-rate measuring and the sports history. Each test checks the views, the packets
 * the installed Bracelet recorded in received, and the rows saved through
 * IBraceletplusSQLiteHelper. setUp registers MAC as a device and user "7" in the app database,
 * installs a Bracelet for that address, and starts BluetoothLeService with the "connect" command
 * before any screen is built. The helpers open a main-screen entry by replaying the intent its
 * click starts, read TextViews, pick the last packet of a command, and read back saved type-1
 * history. Each click is followed by a run call before its results are read.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import static com.lanratra.ibraceletplus.sport8.TestUtil.run;
import static com.lanratra.ibraceletplus.sport8.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.BluetoothLeService;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.RunningHistoryKeyInfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import standin.Bracelet;

@RunWith(RobolectricTestRunner.class)
public class SportHeartTest {
    /**
     * One address links the device row, the installed Bracelet and every history query; if they
     * differed, saved() would find no rows.
     */
    private static final String MAC = "C0:FF:EE:00:00:08";
    private Application app;
    private IBraceletplusSQLiteHelper helper;
    private Bracelet bracelet;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Opened with the app's own database name and version, so rows inserted here, rows the
        // screens write and rows saved() reads are in the same store.
        helper = new IBraceletplusSQLiteHelper(app, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        // Registers MAC under Bracelet.NAME as a known device; this is done before the service is
        // told to connect.
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, Bracelet.NAME, MAC, "power watch");
        IBraceletplusSQLiteHelper.addRunningData(helper, "username", "7"); // the main screen's userid
        bracelet = Bracelet.install(MAC);
        // The service receives the cmd extra "connect", and run(3000) comes after it, before any
        // activity is built.
        app.startService(new Intent(app, BluetoothLeService.class).putExtra("cmd", "connect"));
        run(3000);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the activity's layout.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen an entry of the main screen opens. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int entry) throws Exception {
        // setup() takes the main screen through creation and resume, so its views can be found and
        // clicked.
        Activity main = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        // This is null if the click started no activity, and the next line then throws
        // NullPointerException.
        Intent next = shadowOf(main).getNextStartedActivity();
        // The target is built from the very intent the click started, so its extras reach the new
        // screen; because the cast is unchecked, a caller that expects the wrong type gets
        // ClassCastException where the result is assigned.
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    /** Starts rope skipping; the clock's first tick comes from a thread of its own, which is let finish. */
    private SportActivity startRope() throws Exception {
        SportActivity activity = open(R.id.llJumpingRope);
        // Clicking tvSportPlay starts the session; the tick thread is looked up only after
        // run(1000).
        activity.findViewById(R.id.tvSportPlay).performClick();
        run(1000);
        // calcDataThread is private, so it is read by reflection; it may be null, and then there
        // is nothing to join.
        Thread tick = ReflectionHelpers.getField(activity, "calcDataThread");
        if (tick != null) tick.join();
        // This further 5000 is what the callers rely on when they expect a count of at least 4 and
        // a clock of at least 00:00:04.
        run(5000);
        return activity;
    }

    private Collection<RunningHistoryKeyInfoItem> saved() {
        // Asks only for sport type 1, for MAC and user "7"; type 1 is the type
        // ropeSessionIsCountedAndSaved expects on the rope row.
        return IBraceletplusSQLiteHelper.getRunningHistoryKeyinfos2(helper, new ArrayList<Integer>(Arrays.asList(1)), MAC, "7")
                .getAllItem().values();
    }

    /** The last 0x94 or 0x93 packet the band got: its [2] mode and [6] on/off. */
    private byte[] last(int cmd) {
        byte[] found = null;
        // (byte) 0x94 is -108, so the mask is needed to match the int 0x94. Each match overwrites
        // found, so the latest packet wins. When no such packet was sent the result is null, and
        // the callers' indexing then throws. Every received packet must have at least one byte.
        for (byte[] p : bracelet.received) if ((p[0] & 0xff) == cmd) found = p;
        return found;
    }

    /**
     * Clicks the positive button of the most recent dialog, and throws NullPointerException if no
     * dialog was shown.
     */
    private void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ropeSessionIsCountedAndSaved() throws Exception {
        SportActivity activity = startRope();
        // The rope screen's start asks for mode 0x04 and sets byte 6 to 1.
        assertEquals(0x04, last(0x94)[2]);
        assertEquals(1, last(0x94)[6]);
        assertEquals(activity.getString(R.string.sport_stop), text(activity, R.id.tvSportPlay));
        // This count is read before stopping, and the saved total must equal it exactly, so the
        // count must not change between here and the stop.
        int shown = Integer.parseInt(text(activity, R.id.tvSportCount));
        assertTrue(shown >= 4);
        // A string comparison works because the clock is zero-padded HH:MM:SS: "00:00:05" sorts
        // after "00:00:04", and "00:00:03" sorts before it.
        assertTrue(text(activity, R.id.start_walk_times).compareTo("00:00:04") >= 0);

        // The same button now stops the session: byte 6 of the last 0x94 packet turns to 0 and a
        // history row is written.
        activity.findViewById(R.id.tvSportPlay).performClick();
        run(1000);
        assertEquals(0, last(0x94)[6]);
        assertEquals(activity.getString(R.string.sport_start), text(activity, R.id.tvSportPlay));
        // iterator().next() throws if no row was saved.
        RunningHistoryKeyInfoItem item = saved().iterator().next();
        assertEquals(1, item.type);
        assertEquals(shown, item.totalstep);
        // totaltime has the same lower bound of 4 as the clock shown.
        assertTrue(item.totaltime >= 4);
    }

    @Test
    public void bandRefusingTheModeShowsErrorAndRetries() throws Exception {
        // silent is set before the session starts, and the assertion below expects the mode-switch
        // error dialog as the result.
        bracelet.silent = true;
        SportActivity activity = startRope();
        assertEquals(activity.getString(R.string.action_switch_sport_mode_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the error makes the screen send the start packet again; run(500) gives that
        // second send time to happen.
        ok();
        run(500);
        int starts = 0;
        // This loop casts 0x94 to byte instead of masking; both compare against -108. Exactly two
        // start packets are expected: the first attempt and one retry after OK.
        for (byte[] p : bracelet.received) if (p[0] == (byte) 0x94 && p[6] == 1) starts++;
        assertEquals(2, starts);
        // The session never began: the button still offers start and no row was saved.
        assertEquals(activity.getString(R.string.sport_start), text(activity, R.id.tvSportPlay));
        assertTrue(saved().isEmpty());
    }

    @Test
    public void leavingMidSessionAsksThenSavesAndStops() throws Exception {
        SportActivity activity = startRope();
        // Back during a session does not leave at once; it opens a confirmation dialog, which ok()
        // then accepts.
        activity.findViewById(R.id.llBack).performClick();
        assertFalse(activity.isFinishing());
        ok();
        run(1000);
        // The screen is finishing only after OK and run(1000), by which time the stop packet has
        // gone out and exactly one row has been saved.
        assertTrue(activity.isFinishing());
        assertEquals(0, last(0x94)[6]);
        assertEquals(1, saved().size());
    }

    @Test
    public void heartRateMeasuredFiveTimesThenKeptAndListed() throws Exception {
        // heartRate must be set before measuring starts; 81 is the value expected both on screen
        // and in the list.
        bracelet.heartRate = 81;
        HeartActivity activity = open(R.id.tvHeart);
        activity.findViewById(R.id.tvSportPlay).performClick();
        // After run(8000) the measurement has ended by itself: the last 0x93 packet has byte 6 at
        // 0 and the button offers start again.
        run(8000);
        assertEquals("81", text(activity, R.id.tvSportCount));
        assertEquals(0, last(0x93)[6]);
        assertEquals(activity.getString(R.string.sport_start), text(activity, R.id.tvSportPlay));
        ListView list = activity.findViewById(R.id.lvContent);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1)); // the list loads on a thread
        // Row 0 of the adapter shows the same 81 as its ItemTitle.
        assertEquals("81", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ItemTitle)).getText());

        activity.findViewById(R.id.heart_set_layout).performClick();
        // heart_set_layout only starts HeartSetActivity; the next started intent names that class.
        assertEquals(HeartSetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void zeroHeartReadingsAreIgnored() throws Exception {
        // A reading of 0 must not replace the value already shown.
        bracelet.heartRate = 0;
        HeartActivity activity = open(R.id.tvHeart);
        String before = text(activity, R.id.tvSportCount);
        activity.findViewById(R.id.tvSportPlay).performClick();
        run(8000);
        // After the same 8000 the count is unchanged, the 0x93 packet still has byte 6 at 1, and
        // the button still offers stop, so zero readings are neither shown nor end the
        // measurement.
        assertEquals(before, text(activity, R.id.tvSportCount));
        assertEquals(1, last(0x93)[6]);
        assertEquals(activity.getString(R.string.sport_stop), text(activity, R.id.tvSportPlay));
    }

    @Test
    public void historyListsTheSessionOpensItAndSharesAScreenshot() throws Exception {
        // One row for MAC and user "7" is inserted directly; the screens below show its 120 as
        // total time, 300 as distance and 150 as pace.
        IBraceletplusSQLiteHelper.insertRunningHistoryKeyinfo(helper, "1", "2026-12-14 09:30:00", 1, 120, 0, 300, 0, 150, 1, MAC, "7");
        SportsHistoryActivity history = open(R.id.tvSportsHistory);
        // tvCount shows the number of rows, which is 1 here.
        assertEquals("1", text(history, R.id.tvCount));
        ListView list = history.findViewById(R.id.lvHistory);
        // The row view is built straight from the adapter and then clicked through the list, so
        // the list's item listener runs.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("300", ((TextView) row.findViewById(R.id.tvDistance)).getText());
        list.performItemClick(row, 0, 0);

        Intent open = shadowOf(history).getNextStartedActivity();
        SportsHistoryDetailActivity detail = Robolectric.buildActivity(SportsHistoryDetailActivity.class, open).setup().get();
        assertEquals("300", text(detail, R.id.tvDistance));
        assertEquals("150", text(detail, R.id.tvPace));
        // 120 is shown as 00:02:00, that is, 120 seconds written as HH:MM:SS.
        assertEquals("00:02:00", text(detail, R.id.tvTotalTime));
        assertEquals(detail.getString(R.string.sport_mode_jumping_rope), text(detail, R.id.tvSportsTitle));

        detail.findViewById(R.id.llShare).performClick();
        // Sharing starts a chooser; the send intent it wraps is in EXTRA_INTENT, and that intent's
        // EXTRA_STREAM Uri points at the screenshot file.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // A non-empty file shows the screenshot was written before the share started.
        assertTrue(shot.length() > 0);
    }
}
