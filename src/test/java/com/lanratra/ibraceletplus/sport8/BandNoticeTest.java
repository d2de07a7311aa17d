package com.lanratra.ibraceletplus.sport8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.SpannableString;

import com.lanratra.ibraceletplus.sport8.theme.premier.PremierMainActivity;
import com.lanratra.ibraceletplus.sport8.utils.ReceiverHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import standin.Bracelet;

@RunWith(RobolectricTestRunner.class)
public class BandNoticeTest {
    private static final String MAC = "C0:FF:EE:00:00:04";
    /**
     * Keyed by class name, so a second start of the same service reaches the instance already
     * running instead of creating another.
     */
    private final HashMap<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;
    private IBraceletplusSQLiteHelper helper;
    private Bracelet bracelet;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        helper = new IBraceletplusSQLiteHelper(app, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, Bracelet.NAME, MAC, "power watch");
        IBraceletplusSQLiteHelper.addRunningData(helper, "userid", "7");
        bracelet = Bracelet.install(MAC);
        app.startService(new Intent(app, BluetoothLeService.class).putExtra("cmd", "connect"));
        // Five seconds of simulated time lets the link come up before any test sends a notice.
        run(5000);
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
    }

    /** Lets time pass, handing each service intent the app starts to its one running service, as Android does. */
    private void run(long millis) throws Exception {
        // Steps are 50 ms long, so run(500) means ten rounds of draining the started services and
        // then advancing the main looper.
        for (long t = 0; t < millis; t += 50) {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 0);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // One real millisecond per step gives background threads a chance to move on between
            // looper steps.
            Thread.sleep(1);
        }
    }

    /** An SMS-DELIVER PDU, the text in UCS-2. */
    private void receiveSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Writes no service-centre address, then the SMS-DELIVER first octet, the number of sender
        // digits and the address type byte.
        pdu.write(0);
        pdu.write(4);
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from + "F";
        // Digits go in as swapped pairs, with an F pad when the count is odd. For example,
        // "5550100" becomes "5550100F" and then the bytes 0x55, 0x05, 0x01 and 0xF0.
        for (int i = 0; i + 1 < digits.length(); i += 2) pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        byte[] head = {0, 8, 0x62, 0x10, 0x10, 0, 0, 0, 0};
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(head, 0, head.length);
        // The length byte is the UTF-16BE byte count, twice the character count, so "Lunch at
        // one?" gives 26. write keeps only the low eight bits, so the text must stay within 127
        // characters.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        // The receiver is called directly with the intent the system would broadcast.
        new ReceiverHelper().onReceive(app, intent);
    }

    private static StatusBarNotification wechat(String ticker) {
        // Builds a notification posted under the WeChat package name from CommonAttributes, so the
        // Enable_New_WeChat switch applies to it.
        Notification notification = new Notification();
        notification.tickerText = ticker;
        return new StatusBarNotification(CommonAttributes.NOTIFICATION_PACKAGE_WECHAT, CommonAttributes.NOTIFICATION_PACKAGE_WECHAT,
                1, null, 0, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void incomingCallShowsOnBandUnlessSwitchedOff() throws Exception {
        // The receiver is called once before any ringing. The call itself is then driven through
        // the call state of the shadow TelephonyManager.
        new ReceiverHelper().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        run(500);
        assertEquals(Arrays.asList("8000 5550100"), bracelet.notices);

        // With the switch set to "false", the next ring adds no notice. Going idle first makes the
        // second ring a new call.
        IBraceletplusSQLiteHelper.addRunningData(helper, "Enable_New_Call", "false");
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101");
        run(500);
        assertEquals(1, bracelet.notices.size());
    }

    @Test
    public void newSmsShowsOnBandUnlessSwitchedOff() throws Exception {
        receiveSms("5550100", "Lunch at one?");
        run(500);
        assertEquals(Arrays.asList("4000 5550100:Lunch at one?"), bracelet.notices);

        IBraceletplusSQLiteHelper.addRunningData(helper, "Enable_New_Sms", "false");
        receiveSms("5550100", "Or two");
        run(500);
        assertEquals(1, bracelet.notices.size());
    }

    @Test
    public void appNoticeShowsOnBandOnlyWhenSwitchedOnAndCutAt511Bytes() throws Exception {
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        listener.onNotificationPosted(wechat("Ann: see you"));
        run(500);
        // WeChat notices stay off until Enable_New_WeChat is "true", so this post adds nothing.
        assertTrue(bracelet.notices.isEmpty());

        IBraceletplusSQLiteHelper.addRunningData(helper, "Enable_New_WeChat", "true");
        char[] longText = new char[600];
        Arrays.fill(longText, 'x');
        listener.onNotificationPosted(wechat("Ann: " + new String(longText)));
        run(3000);
        // The space after "Ann:" is dropped. The 4 bytes of "Ann:" plus 507 one-byte characters
        // make up the 511-byte cap.
        assertEquals("0100 Ann:" + new String(longText, 0, 507), bracelet.notices.get(0));

        StatusBarNotification styled = wechat(null); // no ticker: title and text come from the extras, the title styled
        styled.getNotification().extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("Bob"));
        styled.getNotification().extras.putCharSequence(Notification.EXTRA_TEXT, "on my way");
        listener.onNotificationPosted(styled);
        run(3000);
        assertEquals("0100 Bob:on my way", bracelet.notices.get(1));
    }

    @Test
    public void dueCalendarReminderShowsOnBand() throws Exception {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The reminder is two minutes ahead with seconds and milliseconds cleared, and its device
        // column takes the MAC without colons.
        IBraceletplusSQLiteHelper.insertCalendarAlarmData(helper, 1, 1, "See the doctor", new SimpleDateFormat("yyyy-MM-dd").format(at.getTime()),
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 2, 5, MAC.replaceAll(":", ""), "7");
        // as the calendar screen does after an edit
        app.startService(new Intent(app, BluetoothLeService.class).putExtra("cmd", "checkReminder"));
        run(100);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // checkReminder must schedule an alarm at the reminder's exact time.
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);

        // Sending the alarm's PendingIntent by hand stands for the clock reaching that time.
        alarm.operation.send(); // the time has come
        run(1000);
        assertEquals(Arrays.asList("1000 See the doctor"), bracelet.notices);
    }

    @Test
    public void serviceComesBackAfterItIsStoppedWhileTheAppRuns() throws Exception {
        // Once the main screen is up and time has passed, KeepAliveService has been started and
        // created by run.
        Robolectric.buildActivity(PremierMainActivity.class).setup();
        run(500);
        assertTrue(services.containsKey(KeepAliveService.class.getName()));
        // Removing and destroying the controller leaves no running instance, so the next start
        // intent makes run create a new one. The destroyed service sets the link state to "0".
        services.remove(BluetoothLeService.class.getName()).destroy();
        assertEquals("0", IBraceletplusSQLiteHelper.getRunningData(helper, "cur_ble_state", ""));

        // Waits up to 200 rounds, each of 50 ms of looper time plus 50 ms of real time, for
        // something to start BluetoothLeService again.
        for (int i = 0; i < 200 && !services.containsKey(BluetoothLeService.class.getName()); i++) {
            run(50);
            Thread.sleep(50);
        }
        run(1000);
        // One more second lets the new instance relink, so the state reads "3" again.
        assertEquals("3", IBraceletplusSQLiteHelper.getRunningData(helper, "cur_ble_state", ""));
    }
}
