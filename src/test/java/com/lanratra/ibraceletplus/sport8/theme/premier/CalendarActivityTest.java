/*
 * Robolectric tests for the reminder calendar screen. Each test seeds the app database with a user
 * id and a bound device, starts CalendarActivity, and drives it as a user would: it taps calendar
 * cells, fills the reminder dialog, and reads back the reminder list rows and the dialog messages.
 * The helpers chain: pickDay chooses a date on the CalendarCard, add opens the dialog, and
 * okDialog fills and confirms it. rows then lays out the list and joins each row's title and time.
 * One test also opens CalendarUpdateActivity to check its list and back button.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanratra.ibraceletplus.sport8.BluetoothLeService;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.TestUtil;
import com.wt.calendarcard.CalendarCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    private IBraceletplusSQLiteHelper helper;
    private CalendarActivity activity;

    @Before
    public void setUp() {
        // The helper is opened on the database name and version constants from CommonAttributes,
        // so the rows written here go where the activity reads them.
        helper = new IBraceletplusSQLiteHelper(RuntimeEnvironment.getApplication(), CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        IBraceletplusSQLiteHelper.addRunningData(helper, "userid", "7");
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, "band", "C0:11:22:33:44:55", "0");
        // The seeding is done first so that the data is already there when setupActivity runs the
        // activity through create, start and resume.
        activity = Robolectric.setupActivity(CalendarActivity.class);
    }

    /** Taps the month arrow (-1 or 1; 0 none) and then a day of the third week, which is always in that month. */
    private void pickDay(int month, int weekday) {
        CalendarCard card = (CalendarCard) activity.findViewById(R.id.historyCalendarCard);
        // Child 0 of the card is its header, whose children are "<", the title and ">", so index 0
        // steps back a month and index 2 steps forward. Week rows follow as children 1 to 6, which
        // makes child 3 the third week: whatever weekday the month starts on, its cells hold days
        // 9 to 21.
        if (month != 0) ((ViewGroup) card.getChildAt(0)).getChildAt(month < 0 ? 0 : 2).performClick();
        ((ViewGroup) card.getChildAt(3)).getChildAt(weekday).performClick();
    }

    private void okDialog(String title, int hour, int minute) {
        // The newest dialog is the reminder editor, opened either by add or by an item click.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etReminderName)).setText(title);
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is already true makes waitFor run the main looper for a single 20 ms
        // step. This lets the work posted by the positive button finish before the list is read.
        TestUtil.waitFor(() -> true);
    }

    private void add(String title, int hour, int minute) {
        TestUtil.click(activity, R.id.ll_addAlarm);
        okDialog(title, hour, minute);
    }

    private String rows() {
        ListView lv = (ListView) activity.findViewById(R.id.lvAlarm);
        // A ListView has no child rows until it is laid out; populateItems creates them so that
        // getChildCount and getChildAt see each adapter item.
        shadowOf(lv).populateItems();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            // Each row adds its title, a space, its time and a semicolon, so an empty list gives
            // the empty string.
            sb.append(((TextView) row.findViewById(R.id.tvTitle)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tvWorkout)).getText()).append(';');
        }
        return sb.toString();
    }

    private String message() {
        // This reads the message of the newest alert dialog, so a later dialog replaces what an
        // earlier one said.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void addedReminderShowsOnItsDayAndGoesToTheService() {
        // Next month's third week lies in the future whatever today is, so the reminder is
        // accepted.
        pickDay(1, 2);
        add("Run", 9, 30);
        assertEquals("Run 09:30;", rows());
        // This takes the oldest queued started-service intent, which the test expects to be the
        // reminder check sent to BluetoothLeService.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), service.getComponent().getClassName());
        assertEquals("checkReminder", service.getStringExtra("cmd"));

        // Child 3 is the day after the reminder's, in the same week and month, so the list shows
        // nothing there; going back to child 2 shows the reminder again.
        pickDay(0, 3);
        assertEquals("", rows());
        pickDay(0, 2);
        assertEquals("Run 09:30;", rows());
        // This is the reminder day's cell: third week row, child 2. Its first child is the day's
        // TextView, and compound drawable index 3 is the bottom one.
        ViewGroup cell = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.historyCalendarCard)).getChildAt(3)).getChildAt(2);
        assertNotNull(((TextView) cell.getChildAt(0)).getCompoundDrawables()[3]); // the day's reminder mark
    }

    @Test
    public void editChangesNameAndTime() {
        pickDay(1, 2);
        add("Run", 9, 30);
        rows(); // lays the rows out
        // Clicking item 0 opens the reminder dialog again for the existing row, and okDialog then
        // fills it with the new name and time.
        shadowOf((ListView) activity.findViewById(R.id.lvAlarm)).performItemClick(0);
        okDialog("Swim", 18, 5);
        assertEquals("Swim 18:05;", rows());
    }

    @Test
    public void deleteRemovesIt() {
        pickDay(1, 2);
        add("Run", 9, 30);
        add("Eat", 12, 0);
        assertEquals("Run 09:30;Eat 12:00;", rows());
        ((ListView) activity.findViewById(R.id.lvAlarm)).getChildAt(0).findViewById(R.id.ivDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(() -> true);
        assertEquals("Eat 12:00;", rows());
    }

    @Test
    public void emptyTitleTakesTheDefault() {
        pickDay(1, 2);
        add("", 7, 0);
        // An empty name is shown as the app's default title string, followed by the chosen time.
        assertEquals(activity.getString(R.string.reminder_timer_default_title) + " 07:00;", rows());
    }

    @Test
    public void pastTimeIsRefused() {
        pickDay(-1, 2);
        add("Run", 9, 30);
        assertEquals(activity.getString(R.string.app_reminder_passed_prompt), message());
        assertEquals("", rows());
    }

    @Test
    public void eleventhUpcomingReminderIsRefused() {
        Calendar c = Calendar.getInstance();
        // Two days ahead keeps all ten seeded reminders upcoming whatever the time of day. That
        // fills the limit, so the next add click is refused with a message. The last two insert
        // arguments repeat setUp's device address without its colons and its user id.
        c.add(Calendar.DAY_OF_MONTH, 2);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        for (int i = 0; i < 10; i++) {
            IBraceletplusSQLiteHelper.insertCalendarAlarmData(helper, i, 1, "r" + i, day, 8, i, 1, 5, "C01122334455", "7");
        }
        TestUtil.click(activity, R.id.ll_addAlarm);
        assertEquals(activity.getString(R.string.app_too_much_reminder), message());
    }

    @Test
    public void updateScreenShowsItsCardAndRows() {
        // The update screen is started on its own, with only the data that setUp seeded.
        CalendarUpdateActivity update = Robolectric.setupActivity(CalendarUpdateActivity.class);
        ListView lv = (ListView) update.findViewById(R.id.lvAlarm);
        shadowOf(lv).populateItems();
        assertEquals(3, lv.getChildCount());
        TestUtil.click(update, R.id.return_back);
        // The return_back click finishes the screen, which isFinishing reports at once under
        // Robolectric.
        assertTrue(update.isFinishing());
    }
}
