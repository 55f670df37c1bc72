// Stand-in for the voice speaker (device type "3B"), a Bluetooth LE device, inside Robolectric's
// shadows of the Android Bluetooth API: the phone's scans find it under its bar code, connectGatt
// reaches it, and it answers what the app writes the way the speaker does. The app writes text
// lines ending in '\n' to the write characteristic; the speaker answers each line by a
// notification: "WIFI|ssid|bssid|gatewayid" with WIFI_OK, "VOICE|text" with VOICE_OK, and a line
// with an empty part with WIFI_ERR or VOICE_ERR.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class Speaker {
    // The speaker's GATT service: the app writes to WRITE and hears NOTIFY.
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String> lines = new ArrayList<>();

    private Speaker(String address) {
        this.address = address;
    }

    /**
     * Switches on a speaker with this bar code: from now on the phone's LE scans find it (named by
     * its bar code) and connectGatt reaches it. Call inside Robolectric, before the app scans.
     */
    public static Speaker install(Context context, String barCode) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        int h = barCode.hashCode();
        String address = String.format("C0:%02X:%02X:%02X:%02X:3B", h >>> 24, (h >>> 16) & 0xff, (h >>> 8) & 0xff, h & 0xff);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Speaker speaker = new Speaker(address);
        shadowOf(device).setName(barCode);
        shadowOf(device).setGattConnectionInterceptor(speaker::accept);
        // Advertising data: one "complete local name" field.
        byte[] name = barCode.getBytes(StandardCharsets.UTF_8);
        byte[] advert = new byte[name.length + 2];
        advert[0] = (byte) (name.length + 1);
        advert[1] = 0x09;
        System.arraycopy(name, 0, advert, 2, name.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advert), -50, SystemClock.elapsedRealtimeNanos()));
        return speaker;
    }

    /** The lines the speaker has received, oldest first. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** A phone's connectGatt reached the speaker: offer the service, then report the link up. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link link = new Link(shadow.getGattCallback());
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(link.write);
        service.addCharacteristic(link.notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(link.notify);
        // The shadow reports every finished write to the callback only, so the speaker sits in
        // front of the app's callback to hear them.
        shadow.setGattCallback(link);
        main.post(() -> shadow.notifyConnection(address));
    }

    /** One connection: passes the phone's callbacks on to the app and answers its writes. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        final BluetoothGattDescriptor config = new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        Link(BluetoothGattCallback app) {
            this.app = app;
            notify.addDescriptor(config);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(gatt, characteristic, status);
            if (characteristic != write) {
                return;
            }
            for (byte b : characteristic.getValue()) {
                if (b != '\n') {
                    pending.write(b);
                    continue;
                }
                String line = new String(pending.toByteArray(), StandardCharsets.UTF_8);
                pending.reset();
                synchronized (lines) {
                    lines.add(line);
                }
                answer(gatt, line);
            }
        }

        private void answer(BluetoothGatt gatt, String line) {
            String reply;
            if (line.startsWith("WIFI|")) {
                String[] parts = line.split("\\|", -1);
                boolean ok = parts.length == 4 && !parts[1].isEmpty() && !parts[2].isEmpty() && !parts[3].isEmpty();
                reply = ok ? "WIFI_OK" : "WIFI_ERR";
            } else if (line.startsWith("VOICE|")) {
                reply = line.length() > "VOICE|".length() ? "VOICE_OK" : "VOICE_ERR";
            } else {
                reply = "ERR";
            }
            byte[] value = reply.getBytes(StandardCharsets.UTF_8);
            main.post(() -> {
                // Nothing reaches a closed link, or a phone that has not switched notifications on.
                if (shadowOf(gatt).isClosed()
                        || !Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    return;
                }
                notify.setValue(value);
                app.onCharacteristicChanged(gatt, notify, value);
            });
        }
    }
}
