package com.lanratra.ibraceletplus.sport8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.theme.premier.PremierMainActivity;
import com.sollavel.Ble.BleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.Bracelet;
import standin.BraceletOta;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class OtaActivityTest {
    private static final String MAC = "C0:FF:EE:00:00:02";
    private Application app;
    private IBraceletplusSQLiteHelper helper;
    private Bracelet bracelet;
    private OtaActivity activity;
    private ActivityController<OtaActivity> ota;
    private PremierMainActivity main;

    @Before
    public void setUp() {
        Server.start();
        Server.reset();
        // dropAfter is static, so it is set back to -1 for each test. Only the mid-update drop
        // test gives it a count.
        BraceletOta.dropAfter = -1;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        helper = new IBraceletplusSQLiteHelper(app, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, Bracelet.NAME, MAC, "power watch");
        bracelet = Bracelet.install(MAC);
        BleService ble = Robolectric.buildService(BleService.class).create().get();
        // Any bindService to the BleService component now connects to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on Android
    }

    /** Lets time pass (TestUtil.run) until the condition holds, for 30 s at most. */
    private boolean until(BooleanSupplier condition) {
        // Each round lets 100 ms of simulated time pass. After 30 s of real time it returns false,
        // so an assertTrue on the result fails instead of waiting forever.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
            TestUtil.run(100);
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    private boolean shows(final int message) {
        return until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the newest dialog counts, and it must still be showing with exactly that
            // message.
            return dialog instanceof AlertDialog && dialog.isShowing()
                    && app.getString(message).equals(shadowOf((AlertDialog) dialog).getMessage().toString());
        });
    }

    private ProgressDialog progress() {
        // Returns the first ProgressDialog shown during the test, or null if none has been shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) return (ProgressDialog) dialog;
        }
        return null;
    }

    /** From the main screen, once the band is linked: the firmware screen, then its check for a newer firmware. */
    private void check() {
        // The main screen is built once per test, so a second check reuses it and its link instead
        // of starting another.
        if (main == null) main = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
        // Waits for state "3", the linked state, before opening the firmware screen.
        until(() -> IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_CUR_BLE_STATE, "").equals("3"));
        main.findViewById(R.id.tvOta).performClick();
        // The controller is kept so a test can destroy this screen before it checks again.
        ota = Robolectric.buildActivity(OtaActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = ota.get();
        activity.findViewById(R.id.but_sle_firmware).performClick();
    }

    /** The firmware screen asked to fetch and install the firmware at url at once. */
    private void startUpdate(String url) {
        // The screen is built from a plain intent, so no main screen or link is set up first.
        Intent intent = new Intent(app, OtaActivity.class).putExtra("startUpdate", true).putExtra("fwUrl", url);
        activity = Robolectric.buildActivity(OtaActivity.class, intent).setup().get();
    }

    @Test
    public void toldTheFirmwareIsTheNewest() {
        // The server's image has the same name as the band's current firmware, so the check
        // reports it as the newest.
        Server.setFirmware("0001E07_V060", BraceletOta.image("0001E07_V060", "V060"));
        check();
        assertTrue(shows(R.string.cur_firmware_version_is_newest));
        assertTrue(((TextView) activity.findViewById(R.id.tv_fw)).getText().toString().endsWith("V060"));
    }

    @Test
    public void downloadsAndInstallsNewerFirmwareThenLinksAgain() {
        // An image named V061, newer than the band's V060, leads to an offer that names V061.
        Server.setFirmware("0001E07_V061", BraceletOta.image("0001E07_V061", "V060"));
        check();
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Firmware V061 is available.".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shows(R.string.action_upgrade_firmware_success_fmt));
        assertEquals("0001E07_V061", bracelet.firmware);
        // The progress dialog ends full when the install succeeds.
        assertEquals(progress().getMax(), progress().getProgress());

        // OK leaves the firmware screen; the main screen's link comes back by itself and reads the new version
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(activity::isFinishing));
        // The first firmware screen is fully closed before the second check opens a new one.
        ota.pause().stop().destroy();
        check();
        assertTrue(shows(R.string.cur_firmware_version_is_newest));
        // The version label now ends in V061, read back from the relinked band.
        assertTrue(((TextView) activity.findViewById(R.id.tv_fw)).getText().toString().endsWith("V061"));
    }

    @Test
    public void failedDownloadIsReported() {
        // No image with this name is on the server, so the download fails.
        startUpdate(Server.DOWNLOAD_URL + "/fw/0001E07_V099.bin");
        assertTrue(until(() -> app.getString(R.string.download_new_firmware_version_file_error).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void imageForAnotherCustomerIsRefused() {
        Server.setFirmware("0002E07_V061", BraceletOta.image("0002E07_V061", "V060"));
        startUpdate(Server.DOWNLOAD_URL + "/fw/0002E07_V061.bin");
        assertTrue(until(() -> progress() != null
                && app.getString(R.string.error_match_customer).equals(shadowOf(progress()).getMessage().toString())));
        // The band keeps its old firmware when the image is refused.
        assertEquals("0001E07_V060", bracelet.firmware);
    }

    @Test
    public void braceletNotFoundForTheUpdateIsReported() {
        IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, Bracelet.NAME, "C0:FF:EE:00:00:99", "power watch"); // bound, but out of reach
        Server.setFirmware("0001E07_V061", BraceletOta.image("0001E07_V061", "V060"));
        startUpdate(Server.DOWNLOAD_URL + "/fw/0001E07_V061.bin");
        assertTrue(shows(R.string.device_conn_error));
    }

    @Test
    public void braceletDroppingMidUpdateIsReported() {
        Server.setFirmware("0001E07_V061", BraceletOta.image("0001E07_V061", "V060"));
        // With dropAfter at 2, the band drops partway through the transfer. The progress message
        // then ends with the failure text, and the firmware stays at V060.
        BraceletOta.dropAfter = 2;
        startUpdate(Server.DOWNLOAD_URL + "/fw/0001E07_V061.bin");
        assertTrue(shows(R.string.device_conn_error));
        assertTrue(shadowOf(progress()).getMessage().toString().endsWith(app.getString(R.string.update_unsuccessfully)));
        assertEquals("0001E07_V060", bracelet.firmware);
    }
}
