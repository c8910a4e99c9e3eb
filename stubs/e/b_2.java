// Stand-in for the Bluetooth LE set-up library's client, over Android's BluetoothGatt and
// ble.config.BleUuids. GATT events are handed on from the main looper, and none after a().
//
// Frames, one per write or notification, lengths in one unsigned byte, text in UTF-8:
// - config, written to WRITE_CHARACTERISTIC_UUID: op mode; for op mode 1 or 3 (station):
//   len, station SSID, len, station password; for op mode 2 or 3 (soft-AP): security, channel,
//   max connection, len, soft-AP SSID, len, soft-AP password.
// - status, notified on NOTIFY_CHARACTERISTIC_UUID: status (0 = GATT_SUCCESS), op mode; for op
//   mode 1 or 3: station connection status, len, BSSID, len, SSID, len, password; for op mode 2 or
//   3: security, channel, connection count, len, soft-AP SSID, len, soft-AP password. A frame cut
//   short is reported as GATT_FAILURE.
package e;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ble.config.BleUuids;
import ble.config.WifiConfig;

import java.io.ByteArrayOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class b_2 {
    private final Context context;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private a_2 callback;
    private BluetoothGattCallback gattCallback;
    private BluetoothGatt gatt;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean closed;

    public b_2(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public void e(a_2 callback) {
        this.callback = callback;
    }

    public void f(BluetoothGattCallback gattCallback) {
        this.gattCallback = gattCallback;
    }

    /** Connects to the device; the service is looked up once the link is up. */
    public void c() {
        if (gatt == null) {
            gatt = device.connectGatt(context, false, events);
        } else {
            gatt.connect();
        }
    }

    /** Sends the config to the write characteristic; a_2.h reports the write. */
    public void b(WifiConfig config) {
        gatt.writeCharacteristic(writeCharacteristic, frame(config), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /** Asks to drop the link. */
    public void d() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Closes the connection: nothing is delivered after this. */
    public void a() {
        closed = true;
        if (gatt != null) {
            gatt.close();
        }
    }

    static byte[] frame(WifiConfig config) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int opMode = config.getOpMode();
        out.write(opMode);
        if (opMode == 1 || opMode == 3) {
            field(out, config.getStaSsid());
            field(out, text(config.getStaPassword()));
        }
        if (opMode == 2 || opMode == 3) {
            out.write(config.getSoftapSecurity());
            out.write(config.getSoftapChannel());
            out.write(config.getSoftapMaxConnection());
            field(out, text(config.getSoftapSsid()));
            field(out, text(config.getSoftapPassword()));
        }
        return out.toByteArray();
    }

    private static byte[] text(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }

    private static void field(ByteArrayOutputStream out, byte[] value) {
        byte[] bytes = value == null ? new byte[0] : value;
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private void onStatus(byte[] value) {
        g.b_2 info = new g.b_2();
        int status;
        try {
            ByteBuffer in = ByteBuffer.wrap(value);
            status = in.get() & 0xff;
            info.opMode = in.get() & 0xff;
            if (info.opMode == 1 || info.opMode == 3) {
                info.staConnectionStatus = in.get() & 0xff;
                info.staBssid = string(in);
                info.staSsid = string(in);
                info.staPassword = string(in);
            }
            if (info.opMode == 2 || info.opMode == 3) {
                info.softApSecurity = in.get() & 0xff;
                info.softApChannel = in.get() & 0xff;
                info.softApConnectionCount = in.get() & 0xff;
                info.softApSsid = string(in);
                info.softApPassword = string(in);
            }
        } catch (BufferUnderflowException e) {
            status = BluetoothGatt.GATT_FAILURE;
        }
        callback.c(this, status, info);
    }

    private static String string(ByteBuffer in) {
        byte[] bytes = new byte[in.get() & 0xff];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void deliver(Runnable event) {
        handler.post(() -> {
            if (!closed) {
                event.run();
            }
        });
    }

    private void found(BluetoothGatt gatt) {
        callback.g(this, gatt, service, writeCharacteristic, notifyCharacteristic);
    }

    private final BluetoothGattCallback events = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            deliver(() -> {
                if (gattCallback != null) {
                    gattCallback.onConnectionStateChange(gatt, status, newState);
                }
                if (!closed && status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                    gatt.discoverServices();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            deliver(() -> {
                service = gatt.getService(BleUuids.SERVICE_UUID);
                writeCharacteristic = service == null ? null : service.getCharacteristic(BleUuids.WRITE_CHARACTERISTIC_UUID);
                notifyCharacteristic = service == null ? null : service.getCharacteristic(BleUuids.NOTIFY_CHARACTERISTIC_UUID);
                BluetoothGattDescriptor descriptor = notifyCharacteristic == null ? null
                        : notifyCharacteristic.getDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR_UUID);
                if (writeCharacteristic != null && notifyCharacteristic != null) {
                    gatt.setCharacteristicNotification(notifyCharacteristic, true);
                }
                // The set-up goes on once the device has taken the descriptor write.
                if (writeCharacteristic == null || descriptor == null || gatt.writeDescriptor(descriptor,
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) != BluetoothGatt.GATT_SUCCESS) {
                    found(gatt);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            deliver(() -> found(gatt));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            deliver(() -> callback.h(b_2.this, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (BleUuids.NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                deliver(() -> onStatus(value));
            }
        }
    };
}
