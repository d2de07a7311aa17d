// Stands in for the bracelet device: a BLE peripheral plugged into Robolectric's Bluetooth shadows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.lanratra.ibraceletplus.sport8.BluetoothLeService;
import com.lanratra.ibraceletplus.sport8.CommonAttributes;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A band named "Smart Watch" at one address. It shows up in scans, accepts the GATT link and answers
 * each packet the app writes (the formats BluetoothLeService describes) from what it keeps: steps
 * and sleep per 10 minutes, its mode byte, firmware version, heart rate and sport sessions. Every
 * packet it receives is kept in {@link #received}, every notice it shows in {@link #notices}.
 */
public class Bracelet {
    public static final String NAME = "Smart Watch";
    private static final int[] SPORT_BITS = {0x10, 0x04, 0x02, 0x01, 0x08, 0x80};

    public final String address;
    public final BluetoothDevice device;
    public final List<byte[]> received = new ArrayList<byte[]>();
    /** Notices shown: the 9A packet's two type bytes in hex, a space, then the text of its 9C pieces. */
    public final List<String> notices = new ArrayList<String>();
    private String noticeType;
    private ByteArrayOutputStream noticeText;
    /** Start of each 10-minute piece (ms) to its steps, or 0x8000 | sleep state (0 deep .. 4 awake). */
    public final TreeMap<Long, Integer> pieces = new TreeMap<Long, Integer>();
    /** Finished sport sessions: {start ms, app sport mode, count}. */
    public final List<long[]> sports = new ArrayList<long[]>();
    public String firmware = "0001E07_V060";
    public int mode;
    public int heartRate = 72;
    public int sportCount;
    /** False: connections are not taken. Silent: packets are received but not answered. */
    public boolean inRange = true;
    public boolean silent;
    public int replyDelay = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private final Map<BluetoothGatt, BluetoothGattCallback> apps = new HashMap<BluetoothGatt, BluetoothGattCallback>();
    private final Map<BluetoothGatt, BluetoothGattCharacteristic> notifies = new HashMap<BluetoothGatt, BluetoothGattCharacteristic>();
    private boolean heartOn;
    private int sportBits;
    private long sportStart;

    private Bracelet(String address) {
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
        // Robolectric's scanner hands this result to any LE scan the app starts: its scan record
        // is null, its signal strength is fixed at -50 and its timestamp is 0, where Android
        // reports the advertisement, strength and time it actually received from the device.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    /** Switches the phone's Bluetooth (low energy) on and puts a band at this address within reach. */
    public static Bracelet install(String address) {
        return new Bracelet(address);
    }

    /**
     * The bands put within reach answer the phone's running scans of the older kind
     * (BluetoothAdapter.startLeScan), which Robolectric keeps but does not feed.
     */
    public static void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks());
        ScanCallback relay = new ScanCallback() {
            @Override
            public void onScanResult(int type, ScanResult result) {
                for (BluetoothAdapter.LeScanCallback scan : scans) {
                    // Each relayed sighting passes onLeScan an empty scan record, whereas Android
                    // passes the raw advertisement bytes the device sent.
                    scan.onLeScan(result.getDevice(), result.getRssi(), new byte[0]);
                }
            }
        };
        adapter.getBluetoothLeScanner().startScan(relay);
        adapter.getBluetoothLeScanner().stopScan(relay);
    }

    public void addSteps(long time, int steps) {
        Integer old = pieces.get(piece(time));
        pieces.put(piece(time), (old == null || old >= 0x8000 ? 0 : old) + steps);
    }

    public void addSleep(long time, int sleepState) {
        pieces.put(piece(time), 0x8000 | sleepState);
    }

    private static long piece(long time) {
        return time - time % (10 * 60 * 1000L);
    }

    /** The band drops the link, as when it goes out of reach. */
    public void dropLink() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    private void accept(final BluetoothGatt newGatt) {
        if (!inRange) {
            return;
        }
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.UUID_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothLeService.UUID_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(BluetoothLeService.UUID_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.UUID_CCC,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyChar);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyChar);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                    gatt = null;
                    heartOn = false;
                    sportBits = 0;
                }
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] packet = c.getValue().clone();
                received.add(packet);
                appCallback.onCharacteristicWrite(g, c, status);
                gatt = g;
                answer(packet);
            }
        });
        BraceletOta.attach(this, newGatt, appCallback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gatt = newGatt;
                apps.put(newGatt, appCallback);
                notifies.put(newGatt, notifyChar);
                shadow.notifyConnection(address);
            }
        }, replyDelay);
    }

    private void reply(final byte[] packet) {
        final BluetoothGatt to = gatt;
        if (silent || to == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shadowOf(to).isConnected()) {
                    notifies.get(to).setValue(packet);
                    apps.get(to).onCharacteristicChanged(to, notifies.get(to));
                }
            }
        }, replyDelay);
    }

    private void answer(byte[] p) {
        switch (p[0] & 0xff) {
        case 0xF4:
            mode = p[2] & 0xff;
            reply(p);
            break;
        case 0x93:
            heartOn = p[6] != 0;
            reply(p);
            push();
            break;
        case 0x94:
            if (sportBits != 0 && p[6] == 0) {
                int appMode = 0;
                while (appMode < SPORT_BITS.length - 1 && SPORT_BITS[appMode] != sportBits) {
                    appMode++;
                }
                sports.add(new long[] {sportStart, appMode, sportCount});
            }
            sportBits = p[6] != 0 ? p[2] & 0xff : 0;
            sportCount = 0;
            sportStart = System.currentTimeMillis();
            reply(p);
            push();
            break;
        case 0x96:
            reply(BluetoothLeService.packet(0x96, firmware.getBytes()));
            break;
        case 0x97:
            Calendar hour = Calendar.getInstance();
            hour.clear();
            hour.set(2000 + p[2], p[3] - 1, p[4], p[5], 0);
            byte[] record = new byte[16];
            System.arraycopy(p, 2, record, 0, 4);
            for (int i = 0; i < 6; i++) {
                Integer value = pieces.get(hour.getTimeInMillis() + i * 10 * 60 * 1000L);
                if (value != null) {
                    record[4 + 2 * i] = (byte) (value >> 8);
                    record[5 + 2 * i] = (byte) (int) value;
                }
            }
            reply(BluetoothLeService.packet(0x97, record));
            break;
        case 0x99:
            if (p[2] >= sports.size()) {
                reply(BluetoothLeService.packet(0x99));
                break;
            }
            long[] session = sports.get(p[2]);
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(session[0]);
            reply(BluetoothLeService.packet(0x99, p[2], (byte) session[1], (byte) (start.get(Calendar.YEAR) - 2000),
                    (byte) (start.get(Calendar.MONTH) + 1), (byte) start.get(Calendar.DAY_OF_MONTH),
                    (byte) start.get(Calendar.HOUR_OF_DAY), (byte) start.get(Calendar.MINUTE),
                    (byte) (session[2] >> 8), (byte) session[2]));
            break;
        case 0x9A:
            noticeType = String.format("%02X%02X", p[2], p[3]);
            noticeText = new ByteArrayOutputStream();
            notices.add(noticeType + " ");
            reply(p);
            break;
        case 0x9C:
            noticeText.write(p, 3, p[1] - 1);
            notices.set(notices.size() - 1, noticeType + " " + new String(noticeText.toByteArray(), StandardCharsets.UTF_8));
            reply(p);
            break;
        default:
            reply(p);
            break;
        }
    }

    /** While the heart sensor or a sport mode is on, one reading a second. */
    private void push() {
        handler.removeCallbacks(pushReading);
        if (heartOn || sportBits != 0) {
            handler.postDelayed(pushReading, 1000);
        }
    }

    private final Runnable pushReading = new Runnable() {
        @Override
        public void run() {
            if (heartOn) {
                reply(BluetoothLeService.packet(0x93, (byte) CommonAttributes.sensor_type_heart, (byte) heartRate));
            }
            if (sportBits != 0) {
                sportCount++;
                reply(BluetoothLeService.packet(0x94, (byte) sportBits, (byte) (sportCount >> 8), (byte) sportCount));
            }
            push();
        }
    };
}
