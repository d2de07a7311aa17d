/*
 * Tests the band screens reached from the main screen, against a Server account whose tid matches
 * the stored passport and with OLD stored as the bound band. Every screen is opened the way a user
 * reaches it: the main screen is built, one of its entries tapped, and the screen built from the
 * intent it started. Tests that need a link install Bracelets at OLD and NEW before opening, so
 * the main screen can link OLD as it starts. Server work runs on threads and is polled with
 * waitFor, while band work is given time with run.
 */
package com.lanratra.ibraceletplus.sport8.theme.premier;

import static com.lanratra.ibraceletplus.sport8.TestUtil.run;
import static com.lanratra.ibraceletplus.sport8.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;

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
import standin.Server;

/** The bracelet screens opened from the main screen: DeviceActivity (scan, bind, find, unbind) and BindedDevicesActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * OLD is the band bound in setUp; NEW is the one a scan finds and binds.
     */
    private static final String OLD = "C0:FF:EE:00:00:11", NEW = "C0:FF:EE:00:00:12", USER = "dev@example.com";
    private Application app;
    private IBraceletplusSQLiteHelper helper;

    @Before
    public void setUp() {
        Server.start();
        // reset empties whatever earlier tests left on the Server before the account is added.
        Server.reset();
        // The account's tid equals the passport stored below, so authorisation after a bind
        // succeeds; authorisationRefusedSignsOut overwrites the passport to make it fail.
        Server.addAccount(USER, "secret").tid = "tok-dev";
        app = RuntimeEnvironment.getApplication();
        helper = new IBraceletplusSQLiteHelper(app, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        IBraceletplusSQLiteHelper.addRunningData(helper, "passport", "tok-dev");
        // OLD is the bound band at the start of every test.
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, Bracelet.NAME, OLD, "power watch");
    }

    /** Opens the main screen, taps one of its entries and opens the screen it starts. */
    private <T extends Activity> T open(Class<T> screen, int entry) throws InterruptedException {
        PremierMainActivity main = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
        // The main screen gets 2 s to settle, including any link to the bound band, before the
        // tap.
        run(2000);
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The tap must start exactly the expected screen; that same intent is then used to build
        // it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView list(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(id);
        // Robolectric does not lay out list rows by itself; populateItems creates the child views
        // that getChildAt reads.
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Presses OK on the most recently shown AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private DeviceActivity scanAndBindNew() throws InterruptedException {
        DeviceActivity device = open(DeviceActivity.class, R.id.tvDevice);
        // The scan icon starts a scan, and NEW must be listed within 1 s.
        device.findViewById(R.id.ivBleScan).performClick();
        run(1000);
        ListView nearby = list(device, R.id.nearby_device_listView);
        assertEquals(1, nearby.getCount()); // the bound band is the connected one, not a nearby one
        assertEquals(NEW, text(device, R.id.ItemDate));
        // NEW is reported at -50, which must be drawn with the icon_signal3 bars.
        assertEquals("-50", text(device, R.id.ItemRssi));
        assertEquals(R.drawable.icon_signal3, shadowOf(((ImageView) device.findViewById(R.id.ivSignal)).getDrawable()).getCreatedFromResId());
        // Binding goes through the row's connect button; 3 s give the link and the authorisation
        // after it time to start.
        nearby.getChildAt(0).findViewById(R.id.btConnect).performClick();
        run(3000);
        return device;
    }

    @Test
    public void scanShowsBandWithSignalBindsConnectsAndFindsIt() throws Exception {
        // OLD is installed so the main screen can link it; NEW is kept to check the packets it
        // receives.
        Bracelet.install(OLD);
        Bracelet band = Bracelet.install(NEW);
        DeviceActivity device = scanAndBindNew();
        // After the bind, the stored bound band is NEW instead of OLD.
        assertEquals(NEW, IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceAddress());
        assertEquals(device.getString(R.string.state_connected_completed), text(device, R.id.tvConnectState));
        // The connected name ends in 0012, the last two bytes of NEW.
        assertEquals("Smart Watch(0012)", text(device, R.id.tvConnectedName));
        assertTrue(waitFor(() -> Server.account(USER).devices.size() == 1)); // the authorisation binds it there
        // The passport is still set, so the successful authorisation did not sign the user out.
        assertEquals("tok-dev", IBraceletplusSQLiteHelper.getRunningData(helper, "passport", ""));

        // Finding the band sends one packet on the tap and, 3 s later with no further tap, a
        // different one as the call ends.
        device.findViewById(R.id.btCallBand).performClick();
        run(500);
        assertArrayEquals(new byte[] {(byte) 0xF3, 1, 1, 1}, band.received.get(band.received.size() - 1));
        run(3000); // the call ends by itself
        assertArrayEquals(new byte[] {(byte) 0xF3, 1, (byte) 0xA1, (byte) 0xA1}, band.received.get(band.received.size() - 1));
    }

    @Test
    public void authorisationRefusedSignsOut() throws Exception {
        // A passport that differs from the account's tid makes the Server refuse the authorisation
        // that follows the bind.
        IBraceletplusSQLiteHelper.addRunningData(helper, "passport", "tok-stale");
        Bracelet.install(OLD);
        Bracelet.install(NEW);
        scanAndBindNew();
        // Sign-out empties the passport on a background thread (startLogouThread), so it is
        // polled; the default "x" keeps a missing key from counting as signed out.
        assertTrue(waitFor(() -> "".equals(IBraceletplusSQLiteHelper.getRunningData(helper, "passport", "x"))));
        // This is the toast process_authflag shows for error_code 41004 just before it signs out.
        assertEquals(app.getString(R.string.app_auth_error_499), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noBandFoundScanStopsAfter15s() throws Exception {
        // Bluetooth is switched on and no Bracelet is installed, so the scan can find nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceActivity device = open(DeviceActivity.class, R.id.tvDevice);
        device.findViewById(R.id.ivBleScan).performClick();
        // 16 s is past the 15 s scan limit; the list must still be empty and the screen's scaning
        // flag cleared.
        run(16000);
        assertEquals(0, list(device, R.id.nearby_device_listView).getCount());
        assertFalse(device.scaning);
    }

    @Test
    public void disconnectUnbindsBand() throws Exception {
        Bracelet.install(OLD);
        DeviceActivity device = open(DeviceActivity.class, R.id.tvDevice);
        // With OLD installed the main screen has linked it, so the device screen opens already
        // connected.
        assertEquals(device.getString(R.string.state_connected_completed), text(device, R.id.tvConnectState));
        device.findViewById(R.id.btDisconnect).performClick();
        run(1000);
        // Disconnect on this screen forgets the bound band: the stored address becomes null and
        // the connected panel is hidden.
        assertNull(IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceAddress());
        assertEquals(View.INVISIBLE, device.findViewById(R.id.llConnected).getVisibility());
        assertEquals(device.getString(R.string.state_disconnected), text(device, R.id.tvConnectState));
    }

    @Test
    public void boundBandsListedRenamedAndUnbound() throws Exception {
        // Both bands are bound on the Server, and the bound list is filled from there.
        Server.bindDevice(USER, OLD, Bracelet.NAME);
        Server.bindDevice(USER, NEW, Bracelet.NAME);
        BindedDevicesActivity screen = open(BindedDevicesActivity.class, R.id.tvBindedDevices);
        assertTrue(waitFor(() -> list(screen, R.id.binded_device_listView).getCount() == 2)); // the server answers on a thread
        ListView bound = list(screen, R.id.binded_device_listView);
        // Rows keep the order of binding, OLD first.
        assertEquals(OLD, ((TextView) bound.getChildAt(0).findViewById(R.id.MacAddress)).getText().toString());

        // Tapping a row opens the alias dialog; the alias holds + and %, which URL encoding
        // changes, and the row must show it unchanged afterwards.
        bound.performItemClick(bound.getChildAt(0), 0, 0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etAlais)).setText("Left + 100%");
        confirm();
        assertTrue(waitFor(() -> "Left + 100%".equals(((TextView) list(screen, R.id.binded_device_listView).getChildAt(0).findViewById(R.id.NickName)).getText().toString())));

        // The row's btConnect button unbinds after OK; here it removes NEW, the second row.
        bound.getChildAt(1).findViewById(R.id.btConnect).performClick();
        confirm();
        assertTrue(waitFor(() -> list(screen, R.id.binded_device_listView).getCount() == 1));
        // The unbind reaches the Server account too, leaving one device there.
        assertEquals(1, Server.account(USER).devices.size());
    }

    @Test
    public void closedBoundListStopsListening() {
        ActivityController<BindedDevicesActivity> screen = Robolectric.buildActivity(BindedDevicesActivity.class).setup();
        // Destroying the screen must unregister its receiver from the bound-list update broadcast.
        screen.destroy();
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent("8SPORT.ACTION_NOTIFY_UPDATED_BINDED_DEVICE")).contains(screen.get().receiver));
    }

    @Test
    public void unbindRefusedKeepsBandListed() throws Exception {
        Server.bindDevice(USER, OLD, Bracelet.NAME);
        BindedDevicesActivity screen = open(BindedDevicesActivity.class, R.id.tvBindedDevices);
        assertTrue(waitFor(() -> list(screen, R.id.binded_device_listView).getCount() == 1));
        Server.account(USER).devices.clear(); // unbound elsewhere meanwhile
        // The band is no longer bound on the Server, so this unbind is refused.
        list(screen, R.id.binded_device_listView).getChildAt(0).findViewById(R.id.btConnect).performClick();
        confirm();
        // The refusal is reported with the app_auth_error_499 toast, shown from a server reply and
        // so polled.
        assertTrue(waitFor(() -> app.getString(R.string.app_auth_error_499).equals(ShadowToast.getTextOfLatestToast())));
        // The refused unbind leaves the row in place.
        assertEquals(1, list(screen, R.id.binded_device_listView).getCount());
    }
}
