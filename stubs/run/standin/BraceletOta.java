// Stands in for the bracelet's firmware update side: its OTA GATT service, taking an image and installing it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The update service of a Bracelet on one GATT link. Its firmware is the Bracelet's 12-char string:
 * customer (chars 0-3), product (4-7) and version (8-11). Commands come to the command
 * characteristic as {opcode, 0}; it indicates {0x10, length, opcode, result, value...}. Image data
 * comes to the data characteristic as address(3) length(1) data(16), each answered address(3)
 * result(1). On the end command it installs what it took if the image starts with its own customer
 * and product: the Bracelet then reports the image's firmware string (its first 12 bytes).
 */
public class BraceletOta extends BluetoothGattCallback {
    static final UUID SERVICE = UUID.fromString("0000feba-0000-1000-8000-00805f9b34fb");
    static final UUID DATA = UUID.fromString("0000fa10-0000-1000-8000-00805f9b34fb");
    static final UUID CMD = UUID.fromString("0000fa11-0000-1000-8000-00805f9b34fb");
    static final UUID STATUS = UUID.fromString("0000fa12-0000-1000-8000-00805f9b34fb");
    static final UUID USER_DESCRIPTION = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The user descriptions by which the app knows the two characteristics. */
    static final byte[] DATA_NAME = {0x4f, 0x54, 0x41, 0x5f, 0x44, 0x41, 0x54, 0x41};
    static final byte[] CMD_NAME = {0x4f, 0x54, 0x41, 0x5f, 0x43, 0x4d, 0x44};
    static final byte[] HEAD_END = {0x48, 0x45, 0x41, 0x44, 0x5f, 0x45, 0x4e, 0x44};
    static final byte OK = 0x01, UNDEFINED_OP_CODE = 0x02, BAD_DATA = 0x03, TERMINATED = 0x03, NOT_COMPLETE = 0x05;

    /** Image packets taken before the bracelet drops the link; -1: it never does. */
    public static int dropAfter = -1;

    private final Bracelet bracelet;
    private final BluetoothGatt gatt;
    private final BluetoothGattCallback app, link;
    private final BluetoothGattCharacteristic cmd, data;
    private final Set<UUID> subscribed = new HashSet<UUID>();
    private final byte[] memory = new byte[0x10000];
    private boolean blockOpen;
    private int packets;

    /**
     * Adds the update service to a new link of the bracelet, whose app callback is given; the link's
     * other events go on to the callback the link has now.
     */
    public static void attach(Bracelet bracelet, BluetoothGatt gatt, BluetoothGattCallback app) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BraceletOta ota = new BraceletOta(bracelet, gatt, app, shadow.getGattCallback());
        BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(STATUS,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        status.setValue(new byte[] {0x01, 0x00});
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(ota.data);
        service.addCharacteristic(ota.cmd);
        service.addCharacteristic(status);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(ota.data);
        shadow.allowCharacteristicNotification(ota.cmd);
        shadow.setGattCallback(ota);
    }

    private BraceletOta(Bracelet bracelet, BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCallback link) {
        this.bracelet = bracelet;
        this.gatt = gatt;
        this.app = app;
        this.link = link;
        data = characteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, DATA_NAME);
        cmd = characteristic(CMD, BluetoothGattCharacteristic.PROPERTY_INDICATE, CMD_NAME);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int property, byte[] name) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattDescriptor description = new BluetoothGattDescriptor(USER_DESCRIPTION,
                BluetoothGattDescriptor.PERMISSION_READ);
        description.setValue(name);
        c.addDescriptor(description);
        c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /**
     * An update image for the firmware given (12 chars), installable over version lowest (4 chars)
     * and up: header (customer, product, lowest, version, one block from 0 to 0x3f, end mark), then
     * 64 bytes of code that start with the firmware string.
     */
    public static byte[] image(String firmware, String lowest) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(firmware.getBytes(), 0, 8);
        out.write(lowest.getBytes(), 0, 4);
        out.write(firmware.getBytes(), 8, 4);
        out.write(new byte[] {0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0x3f}, 0, 12);
        out.write(HEAD_END, 0, 8);
        byte[] code = new byte[64];
        for (int i = 0; i < code.length; i++) {
            code[i] = (byte) (i < 12 ? firmware.charAt(i) : i);
        }
        out.write(code, 0, code.length);
        return out.toByteArray();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        if (c != cmd && c != data) {
            link.onCharacteristicWrite(g, c, status);
            return;
        }
        byte[] request = c.getValue().clone();
        app.onCharacteristicWrite(g, c, status);
        if (c == cmd) {
            command(request);
        } else {
            data(request);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        BluetoothGattCharacteristic c = d.getCharacteristic();
        if (c != cmd && c != data) {
            link.onDescriptorWrite(g, d, status);
            return;
        }
        if (d.getValue()[0] != 0) {
            subscribed.add(c.getUuid());
        } else {
            subscribed.remove(c.getUuid());
        }
        app.onDescriptorWrite(g, d, status);
    }

    private void send(BluetoothGattCharacteristic c, byte... value) {
        if (subscribed.contains(c.getUuid())) {
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c, value);
        }
    }

    private void answer(byte opcode, byte result, String value) {
        byte[] packet = Arrays.copyOf(new byte[] {0x10, (byte) (2 + value.length()), opcode, result}, 4 + value.length());
        System.arraycopy(value.getBytes(), 0, packet, 4, value.length());
        send(cmd, packet);
    }

    private void command(byte[] request) {
        String firmware = bracelet.firmware;
        byte op = request[0];
        switch (op) {
        case 0x01:
            answer(op, OK, firmware.substring(0, 4));
            break;
        case 0x02:
            answer(op, OK, firmware.substring(4, 8));
            break;
        case 0x03:
            answer(op, OK, firmware.substring(8, 12));
            break;
        case 0x04:
            blockOpen = true;
            answer(op, OK, "");
            break;
        case 0x05:
            answer(op, blockOpen ? OK : NOT_COMPLETE, "");
            blockOpen = false;
            break;
        case 0x06:
            String image = new String(memory, 0, 12);
            if (blockOpen) {
                answer(op, NOT_COMPLETE, "");
            } else if (image.startsWith(firmware.substring(0, 8))) {
                bracelet.firmware = image;
                answer(op, OK, "");
            } else {
                answer(op, TERMINATED, "");
            }
            break;
        case 0x07:
            answer(op, OK, "");
            break;
        case 0x08:
            blockOpen = false;
            break;
        default:
            answer(op, UNDEFINED_OP_CODE, "");
            break;
        }
    }

    private void data(byte[] request) {
        int address = (request[0] & 0xff) << 16 | (request[1] & 0xff) << 8 | request[2] & 0xff;
        if (dropAfter >= 0 && packets++ >= dropAfter) {
            shadowOf(gatt).notifyDisconnection(bracelet.address);
        } else if (!blockOpen) {
            send(data, request[0], request[1], request[2], UNDEFINED_OP_CODE);
        } else if (request.length != 20 || request[3] != 16 || address + 16 > memory.length) {
            send(data, request[0], request[1], request[2], BAD_DATA);
        } else {
            System.arraycopy(request, 4, memory, address, 16);
            send(data, request[0], request[1], request[2], OK);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        link.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        link.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
        app.onCharacteristicRead(g, c, value, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
        app.onDescriptorRead(g, d, status, value);
    }
}
