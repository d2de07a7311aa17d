// The update tool's example: the com.sollavel screens hosted in Robolectric, with two stand-in bracelets and the stand-in server.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.sport8.CommonAttributes;
import com.lanratra.ibraceletplus.sport8.R;
import com.lanratra.ibraceletplus.sport8.utils.HttpDownload;
import com.lanratra.ibraceletplus.sport8.utils.SysUtils;
import com.sollavel.Ble.BleService;
import com.sollavel.Dialog.EnableUpdateDialog;
import com.sollavel.FileChooser.FileArrayAdapter;
import com.sollavel.FileChooser.Option;
import com.sollavel.Fragment.Setting;
import com.sollavel.Uuid;
import com.sollavel.UuidManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Run with: mvn -q test -Dtest=UpdateToolExample. Prints what each step shows and saves its PNG under target/screens/update-tool. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateToolExample {
    private static final File SCREENS = new File("target/screens/update-tool");
    private int shots;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SCREENS.mkdirs();
        Bracelet.install("C0:FF:EE:00:00:21");
        Bracelet.install("C0:FF:EE:00:00:22");
        BleService ble = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));

        UpdateToolHost host = Robolectric.buildActivity(UpdateToolHost.class).setup().get();
        host.findViewById(R.id.scan).performClick();
        Bracelet.advertise();
        idle(1000);
        ListView list = host.findViewById(android.R.id.list);
        System.out.println("BleDevicesList, after a scan: " + text(host, R.id.device_number));
        rows(list.getAdapter(), R.id.device_name, R.id.device_address, R.id.device_rssi);
        host.openOptionsMenu();
        idle(100);
        Menu menu = shadowOf(host).getOptionsMenu();
        StringBuilder items = new StringBuilder("BleDevicesList's menu:");
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) items.append(" [").append(menu.getItem(i).getTitle()).append("]");
        }
        System.out.println(items);
        shot(host, "BleDevicesList");

        shadowOf(list).performItemClick(1);
        idle(1000);
        System.out.println("Update, row 2 tapped: " + text(host, R.id.device_name) + " " + text(host, R.id.device_address)
                + ", link: " + text(host, R.id.tvConnectState));
        shot(host, "Update");

        host = setting("first opened");
        type(host, "fc00", "fc01", "fc02");
        host = setting("reopened");
        Uuid saved = new UuidManager(app).get();
        System.out.println("  UuidManager gives " + saved.getUUID_UPDATE_CODE_SERVICE() + ", "
                + saved.getUUID_RESP_INDICATION_CHARACTERISTIC() + ", " + saved.getUUID_WRITE_CODE_REQUEST_CHARACTERISTIC());
        type(host, "fc00", "fc1", "fc02");

        for (final int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            EnableUpdateDialog.newInstance(new EnableUpdateDialog.onClickListener() {
                @Override
                public void onEnableUpdate() {
                    System.out.println("EnableUpdateDialog: OK reached the listener (onEnableUpdate)");
                }

                @Override
                public void onCancel() {
                    System.out.println("EnableUpdateDialog: Cancel reached the listener (onCancel)");
                }
            }).show(host.getFragmentManager(), EnableUpdateDialog.TAG);
            idle(100);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            shot(dialog.getWindow().getDecorView(), "EnableUpdateDialog");
            dialog.getButton(button).performClick();
            idle(100);
        }

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Server.start();
        Server.setFirmware("0001E07_V061", BraceletOta.image("0001E07_V061", "V060"));
        File dir = new File(SysUtils.createSDCardDir(CommonAttributes.P_FIRMWARE_PATH));
        HttpDownload.download(Server.DOWNLOAD_URL + "/fw/0001E07_V061.bin", dir + "/OTA_XXX_XXX_VFFF.bin");
        Server.stop();
        List<Option> options = new ArrayList<Option>();
        for (File file : dir.listFiles()) {
            options.add(new Option(file.getName(), file.length() + " bytes"));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView files = new ListView(activity);
        files.setAdapter(new FileArrayAdapter(activity, R.layout.amiccom_file_view, options));
        activity.setContentView(files);
        idle(100);
        System.out.println("FileArrayAdapter, the downloaded firmware's folder (8sport/firmware on the external storage):");
        rows(files.getAdapter(), R.id.TextView01, R.id.TextView02);
        shot(activity, "FileArrayAdapter");
    }

    /** A host whose container shows Setting. */
    private UpdateToolHost setting(String when) throws Exception {
        UpdateToolHost host = Robolectric.buildActivity(UpdateToolHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.container, new Setting()).commit();
        idle(100);
        System.out.println("Setting, " + when + ": " + fields(host));
        shot(host, "Setting");
        return host;
    }

    /** Types the three UUIDs and saves; the dialog that answers is shown, saved as a PNG and closed with OK. */
    private void type(Activity host, String service, String resp, String write) throws Exception {
        ((EditText) host.findViewById(R.id.update_code_service)).setText(service);
        ((EditText) host.findViewById(R.id.resp_indication_characteristic)).setText(resp);
        ((EditText) host.findViewById(R.id.write_code_request_charateristic)).setText(write);
        host.findViewById(R.id.save).performClick();
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Setting, " + fields(host) + " saved: ErrorDialog \"" + shadowOf(dialog).getMessage() + "\"");
        shot(dialog.getWindow().getDecorView(), "ErrorDialog");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static String fields(Activity host) {
        return text(host, R.id.update_code_service) + " " + text(host, R.id.resp_indication_characteristic) + " "
                + text(host, R.id.write_code_request_charateristic);
    }

    private static void rows(Adapter adapter, int... ids) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            StringBuilder line = new StringBuilder("  row " + (i + 1) + ":");
            for (int id : ids) line.append(" ").append(((TextView) row.findViewById(id)).getText());
            System.out.println(line);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    private void shot(View view, String name) throws Exception {
        File png = new File(SCREENS, ++shots + "-" + name + ".png");
        StartApp.save(view, png);
        System.out.println("screen: " + name + " -> " + png);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
