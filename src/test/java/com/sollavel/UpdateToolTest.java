/*
 * Exercises the com.sollavel update tool inside UpdateToolHost under Robolectric. One test
 * installs two Bracelets, scans, taps the second device listed, and waits until the connected
 * state and that device's address are shown. The other fills Setting's three UUID fields and reads
 * the dialog that saving shows. It then reopens Setting to check that the values were stored, and
 * that UuidManager turns a four-hex-digit value into a full UUID. It also checks that malformed
 * values are refused and the stored one stays unchanged. The main looper is idled after each UI
 * action so that posted work and fragment commits run before anything is read.
 */
package com.sollavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.TestUtil;
import com.sollavel.Ble.BleService;
import com.sollavel.Fragment.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Bracelet;
import standin.UpdateToolHost;

@RunWith(RobolectricTestRunner.class)
public class UpdateToolTest {
    /**
     * Robolectric's application for the running test; it provides the resource strings, the
     * context for UuidManager and the shadow used for service binding.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(UpdateToolHost host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedBraceletOpensUpdateLinkedToIt() {
        // Two Bracelets at different addresses, so the scan must list two and the tap must pick
        // the second.
        Bracelet.install("C0:FF:EE:00:00:21");
        Bracelet.install("C0:FF:EE:00:00:22");
        // The service is built by Robolectric and its binder is registered for BleService's
        // ComponentName before the host exists, so any bind the host makes returns this instance.
        BleService ble = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));
        UpdateToolHost host = Robolectric.buildActivity(UpdateToolHost.class).setup().get();
        host.findViewById(R.id.scan).performClick();
        // advertise() is called only after the scan has started, and idling the main looper then
        // lets the results reach the list.
        Bracelet.advertise();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = host.findViewById(android.R.id.list);
        // device_number reads "2 devices", one for each installed Bracelet.
        assertEquals("2 devices", text(host, R.id.device_number));

        // Item 1 is the second device; its address is read before the tap so the shown address can
        // be compared with it.
        String address = ((BluetoothDevice) list.getAdapter().getItem(1)).getAddress();
        shadowOf(list).performItemClick(1);
        // The connection completes after the click returns, so waitFor polls until tvConnectState
        // shows the connected-completed string; assertTrue fails if it never does.
        assertTrue(TestUtil.waitFor(() -> text(host, R.id.tvConnectState).equals(app.getString(R.string.state_connected_completed))));
        assertEquals(address, text(host, R.id.device_address));
    }

    /** A host whose container shows Setting. */
    private UpdateToolHost setting() {
        // Each call builds a new host, so the Setting fields load what was stored rather than what
        // was typed before.
        UpdateToolHost host = Robolectric.buildActivity(UpdateToolHost.class).setup().get();
        // commit() is asynchronous, so the looper is idled before the fragment's views are used.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.container, new Setting()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private String save(UpdateToolHost host, String service, String resp, String write) {
        // Fills the three fields in order: service, response-indication characteristic and
        // write-request characteristic.
        TestUtil.type(host, R.id.update_code_service, service);
        TestUtil.type(host, R.id.resp_indication_characteristic, resp);
        TestUtil.type(host, R.id.write_code_request_charateristic, write);
        TestUtil.click(host, R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        // The save result is read from the latest dialog's message, which throws if saving showed
        // no dialog.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void settingSavesFourCharacterUuidsAndRefusesOthers() {
        // The values are saved on one host and checked on a fresh one, which shows they came back
        // from storage.
        assertEquals(app.getString(R.string.dialog_save_successfully), save(setting(), "fc00", "fc01", "fc02"));
        UpdateToolHost host = setting();
        assertEquals("fc00 fc01 fc02", text(host, R.id.update_code_service) + " " + text(host, R.id.resp_indication_characteristic)
                + " " + text(host, R.id.write_code_request_charateristic));
        // The four hex digits are placed into the Bluetooth base UUID: "fc01" becomes
        // 0000fc01-0000-1000-8000-00805f9b34fb.
        assertEquals("0000fc01-0000-1000-8000-00805f9b34fb", new UuidManager(app).get().getUUID_RESP_INDICATION_CHARACTERISTIC().toString());

        // Three characters ("fc1") and a non-hex digit ("fcg1") are both refused with
        // dialog_error_uuid.
        assertEquals(app.getString(R.string.dialog_error_uuid), save(host, "fc00", "fc1", "fc02"));
        assertEquals(app.getString(R.string.dialog_error_uuid), save(host, "fc00", "fcg1", "fc02"));
        // The refused saves left the stored response UUID as it was.
        assertEquals("0000fc01-0000-1000-8000-00805f9b34fb", new UuidManager(app).get().getUUID_RESP_INDICATION_CHARACTERISTIC().toString());
    }
}
