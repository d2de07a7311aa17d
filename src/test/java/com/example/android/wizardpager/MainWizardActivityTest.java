package com.example.android.wizardpager;

import static com.lanratra.ibraceletplus.sport8.TestUtil.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.TestUtil;
import com.lanratra.ibraceletplus.sport8.theme.premier.PremierMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Bracelet;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class MainWizardActivityTest {
    private static final String MAC = "C0:FF:EE:00:00:02";
    private Application app;
    private IBraceletplusSQLiteHelper helper;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        helper = new IBraceletplusSQLiteHelper(app, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
        // The server is started and then reset, so each test begins with just the account added on
        // the next line.
        Server.start();
        Server.reset();
        // The account's tid matches the passport stored below, and userid is set as well, so the
        // app acts as if this account is already logged in.
        Server.addAccount("wiz@example.com", "secret").tid = "tok-wiz";
        IBraceletplusSQLiteHelper.addRunningData(helper, "passport", "tok-wiz");
        IBraceletplusSQLiteHelper.addRunningData(helper, "userid", "7");
    }

    /** The main screen's device entry, with no band bound yet, leads to the wizard; it goes on to the scan. */
    private MainWizardActivity scanFromMainScreen(long millis) {
        // With no band in the device table, tapping the device entry starts the wizard. The wizard
        // is then built from that started intent.
        PremierMainActivity main = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
        TestUtil.click(main, R.id.tvDevice);
        MainWizardActivity wizard = Robolectric.buildActivity(MainWizardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestUtil.click(wizard, R.id.next_button);
        run(500);
        // Page 1 is the scan page. Its Next button stays hidden until a band is bound, as the
        // visibility checks in both tests show.
        assertEquals(1, ((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.INVISIBLE, wizard.findViewById(R.id.next_button).getVisibility());
        TestUtil.click(wizard, R.id.ivBleScan);
        run(millis);
        return wizard;
    }

    @Test
    public void weakBandIsNotBoundAndScanEndsWithNoBandFound() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice weak = adapter.getRemoteDevice(MAC);
        shadowOf(weak).setName(Bracelet.NAME);
        // The band advertises the expected name but with an RSSI of -80, and the scan does not
        // bind it.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(weak, null, -80, 0));
        // Sixteen seconds lets the scan run to its end, so the final tip text can be checked.
        MainWizardActivity wizard = scanFromMainScreen(16000);
        assertNull(IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceAddress());
        assertEquals(View.INVISIBLE, wizard.findViewById(R.id.next_button).getVisibility());
        assertEquals(wizard.getString(R.string.wizard_device_step_5), ((TextView) wizard.findViewById(R.id.tvTips)).getText().toString());
    }

    @Test
    public void wizardBindsBandSavesProfileSendsItToBandAndServer() throws Exception {
        Bracelet bracelet = Bracelet.install(MAC);
        // Eight seconds is enough for the installed band to be found and bound, after which Next
        // becomes visible.
        MainWizardActivity wizard = scanFromMainScreen(8000);
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
        assertEquals(MAC, IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceAddress());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.next_button).getVisibility());

        TestUtil.click(wizard, R.id.next_button);
        run(500);
        assertEquals(2, pager.getCurrentItem());
        TestUtil.type(wizard, R.id.etHeight, "181");
        TestUtil.click(wizard, R.id.next_button);
        run(3000);
        // The upload is awaited by polling until a user_update command has arrived and the
        // server's profile holds height "181".
        assertTrue(TestUtil.waitFor(() -> Server.commands().contains("user_update")
                && "181".equals(Server.account("wiz@example.com").profile.optString("height"))));
        assertEquals(3, pager.getCurrentItem());
        byte[] profile = null;
        // The last packet whose first byte is 0x91 is the one checked, so a later resend wins over
        // an earlier one.
        for (byte[] p : bracelet.received) {
            if (p[0] == (byte) 0x91) profile = p;
        }
        // Java bytes are signed, so 181 is stored as -75, and the mask turns it back into 181.
        assertEquals(181, profile[4] & 0xff);

        // Next on the last page closes the wizard.
        TestUtil.click(wizard, R.id.next_button);
        assertTrue(wizard.isFinishing());
    }
}
