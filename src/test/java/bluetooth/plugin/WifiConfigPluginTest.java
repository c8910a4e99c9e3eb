/*
 * Exercises WifiConfigPlugin end to end inside a Robolectric-built MainActivity: host calls go out
 * on the HostApi channels, and handlers on the FlutterApi channels record each onConfigResult and
 * onConnectionChanged value. A connection interceptor on the device at ADDRESS records every new
 * GATT and fills it with a service shaped by hasService, hasWrite and hasNotify, which a test sets
 * before configuring. Replies and callbacks run on the main looper, so each helper idles it before
 * results are read, and idleFor moves the virtual clock for timeouts. The tests expect result 1
 * for success, 0 for a failed status and 2 for a timeout.
 */
package bluetooth.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import api.WifiConfigApi;
import ble.config.BleUuids;
import com.welrelix.speechRecognition.MainActivity;
import io.flutter.plugin.common.BinaryMessenger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The Dart side is played through the engine's messenger, the device through
 * Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConfigPluginTest {
    private static final String ADDRESS = "00:11:22:33:AA:BB";

    private BinaryMessenger messenger;
    private final List<Object> configResults = new ArrayList<>();
    private final List<Object> connectionChanges = new ArrayList<>();
    /**
     * Holds one entry per connection the plug-in opens, so its size shows whether a configure
     * reused a connection or built a new one.
     */
    private final List<BluetoothGatt> gatts = new ArrayList<>();
    /** What the next device offers: the service, the write and the notify characteristic. */
    private boolean hasService = true, hasWrite = true, hasNotify = true;

    @Before
    public void startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        messenger = activity.getFlutterEngine().j().i();
        // Answering [null] makes the plug-in's FlutterApi treat the delivery as a success.
        messenger.setMessageHandler(WifiConfigApi.PREFIX + "FlutterApi.onConfigResult",
                (message, reply) -> { configResults.add(((List<?>) message).get(0)); reply.reply(Arrays.asList((Object) null)); });
        messenger.setMessageHandler(WifiConfigApi.PREFIX + "FlutterApi.onConnectionChanged",
                (message, reply) -> { connectionChanges.add(((List<?>) message).get(0)); reply.reply(Arrays.asList((Object) null)); });
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(ADDRESS);
        // Runs at each connection attempt, so the flags are read at that moment, and changing them
        // only affects the next connection.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            gatts.add(gatt);
            BluetoothGattService service = new BluetoothGattService(BleUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            if (hasWrite) {
                service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.WRITE_CHARACTERISTIC_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            }
            if (hasNotify) {
                BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUuids.NOTIFY_CHARACTERISTIC_UUID,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                notify.addDescriptor(new BluetoothGattDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR_UUID,
                        BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(notify);
                // Marks this characteristic as one the shadow lets the plug-in enable
                // notifications on.
                shadowOf(gatt).allowCharacteristicNotification(notify);
            }
            if (hasService) {
                shadowOf(gatt).addDiscoverableService(service);
            } else {
                // A primary service under another UUID still lets discovery succeed while
                // SERVICE_UUID is absent.
                shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                        BleUuids.WRITE_CHARACTERISTIC_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY));
            }
        });
    }

    /** Calls the plug-in as the Dart side does; returns its reply. */
    private Object host(String method, Object... args) {
        List<Object> replies = new ArrayList<>();
        messenger.send(WifiConfigApi.PREFIX + "HostApi." + method, Arrays.asList(args), replies::add);
        idle();
        // If the plug-in never answered, get(0) throws and the test fails. A success reply is
        // [null].
        return replies.get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private BluetoothGatt lastGatt() {
        // Throws while no connection has been opened.
        return gatts.get(gatts.size() - 1);
    }

    /** Configures, and lets the device take the connection. */
    private ShadowBluetoothGatt configureAndConnect(String ssid, String password) {
        host("configure", ADDRESS, ssid, password);
        ShadowBluetoothGatt device = shadowOf(lastGatt());
        // configure only opened the connection. This plays the device accepting it, and idle lets
        // the plug-in react.
        device.notifyConnection(ADDRESS);
        idle();
        return device;
    }

    private void deviceNotifies(byte... status) {
        BluetoothGatt gatt = lastGatt();
        BluetoothGattCharacteristic notify = gatt.getService(BleUuids.SERVICE_UUID)
                .getCharacteristic(BleUuids.NOTIFY_CHARACTERISTIC_UUID);
        // Calls the plug-in's callback directly with the raw status bytes, as a notification from
        // the device would arrive.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, status);
        idle();
    }

    /**
     * The layout is 1, SSID length, SSID in UTF-8, password length, password. For example, Office
     * and pw give 1, 6, the six SSID bytes, 2 and the two password bytes, 11 bytes in all.
     */
    private static byte[] configFrame(String ssid, String password) {
        byte[] s = ssid.getBytes(java.nio.charset.StandardCharsets.UTF_8), p = password.getBytes();
        byte[] frame = new byte[3 + s.length + p.length];
        frame[0] = 1;
        frame[1] = (byte) s.length;
        System.arraycopy(s, 0, frame, 2, s.length);
        frame[2 + s.length] = (byte) p.length;
        System.arraycopy(p, 0, frame, 3 + s.length, p.length);
        return frame;
    }

    @Test
    public void configureSendsTheConfigAndReportsTheDeviceStatus() {
        // The plug-in is expected to strip one pair of outer quotes from the SSID and keep the
        // inner ones. é takes two UTF-8 bytes, so the SSID length byte is 9.
        ShadowBluetoothGatt device = configureAndConnect("\"Café \"x\"\"", "secret");
        assertEquals(ADDRESS, lastGatt().getDevice().getAddress());
        assertEquals(Arrays.asList(true), connectionChanges);
        assertArrayEquals(configFrame("Café \"x\"", "secret"), device.getLatestWrittenBytes());
        // Notifications count as enabled once the standard value has been written to the client
        // configuration descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, lastGatt().getService(BleUuids.SERVICE_UUID)
                .getCharacteristic(BleUuids.NOTIFY_CHARACTERISTIC_UUID).getDescriptor(BleUuids.CLIENT_CONFIG_DESCRIPTOR_UUID).getValue());

        // In these tests, this eight-byte status and [0, 0] give 1, while [1, 1] and [0, 2, 3]
        // give 0.
        deviceNotifies((byte) 0, (byte) 1, (byte) 0, (byte) 1, (byte) 'b', (byte) 1, (byte) 's', (byte) 0);
        assertEquals(Arrays.asList(1L), configResults);

        // Connected: the next configure goes out at once, over the same connection.
        host("configure", ADDRESS, "Office", "pw");
        assertEquals(1, gatts.size());
        assertArrayEquals(configFrame("Office", "pw"), device.getLatestWrittenBytes());
        deviceNotifies((byte) 1, (byte) 1);
        assertEquals(Arrays.asList(1L, 0L), configResults);
    }

    @Test
    public void statusCutShortIsAFailure() {
        configureAndConnect("Home", "pw");
        deviceNotifies((byte) 0, (byte) 2, (byte) 3);
        assertEquals(Arrays.asList(0L), configResults);
    }

    @Test
    public void deviceWithoutTheServiceOrACharacteristicIsDisconnected() {
        // Each row is hasService, hasWrite and hasNotify with one part missing, and every row
        // opens a new connection.
        boolean[][] offers = {{false, true, true}, {true, false, true}, {true, true, false}};
        for (boolean[] offer : offers) {
            hasService = offer[0];
            hasWrite = offer[1];
            hasNotify = offer[2];
            connectionChanges.clear();
            ShadowBluetoothGatt device = configureAndConnect("Home", "pw");
            assertFalse(device.isConnected());
            assertTrue(device.isClosed());
            assertEquals(Arrays.asList(true, false), connectionChanges);
            // Even after two minutes of virtual time no result arrives, so a rejected device
            // leaves nothing pending.
            idleFor(Duration.ofSeconds(120));
            assertEquals(Arrays.asList(), configResults);
        }
    }

    @Test
    public void timeoutIsReportedAfterTheSetSeconds() {
        host("setTimeout", 5L);
        configureAndConnect("Home", "pw");
        // Virtual time stands still inside configureAndConnect, so the 5 s end exactly 5000 ms
        // later: nothing arrives at 4999 ms, and result 2 arrives one millisecond on.
        idleFor(Duration.ofMillis(4999));
        assertEquals(Arrays.asList(), configResults);
        idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(2L), configResults);
    }

    @Test
    public void noTimeoutWhenTheStatusCameInTime() {
        configureAndConnect("Home", "pw");
        deviceNotifies((byte) 0, (byte) 0);
        idleFor(Duration.ofSeconds(120));
        assertEquals(Arrays.asList(1L), configResults);
    }

    @Test
    public void aSecondSendRestartsTheTimer() {
        host("setTimeout", 10L);
        configureAndConnect("Home", "pw");
        idleFor(Duration.ofSeconds(6));
        // Resent at 6 s; without a restart the timer would fire at 10 s. Nothing arrives by 12 s,
        // and result 2 arrives at 16 s, 10 s after the resend.
        host("configure", ADDRESS, "Home", "pw2");
        idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList(), configResults);
        idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList(2L), configResults);
    }

    @Test
    public void deviceDropOrFailureClearsTheSession() {
        ShadowBluetoothGatt device = configureAndConnect("Home", "pw");
        // A drop from the device side reports false and closes the GATT.
        device.notifyDisconnection(ADDRESS);
        idle();
        assertEquals(Arrays.asList(true, false), connectionChanges);
        assertTrue(device.isClosed());

        device = configureAndConnect("Home", "pw");
        assertEquals(2, gatts.size());
        // Status 133 with STATE_CONNECTED counts as a failure: false is reported and the GATT is
        // closed despite the connected state.
        device.getGattCallback().onConnectionStateChange(lastGatt(), 133, BluetoothGatt.STATE_CONNECTED);
        idle();
        assertEquals(Arrays.asList(true, false, true, false), connectionChanges);
        assertTrue(device.isClosed());
        idleFor(Duration.ofSeconds(120));
        assertEquals(Arrays.asList(), configResults);
    }

    @Test
    public void disconnectClosesTheConnectionAndTheNextConfigureBuildsANewOne() {
        // Before any configure there is no connection to close, and that is no error.
        assertEquals(Arrays.asList((Object) null), host("disconnect"));
        ShadowBluetoothGatt device = configureAndConnect("Home", "pw");
        host("disconnect");
        assertFalse(device.isConnected());
        assertTrue(device.isClosed());
        idleFor(Duration.ofSeconds(120));
        assertEquals(Arrays.asList(), configResults);

        // The closed GATT is not reused, so this configure opens a second one.
        configureAndConnect("Home", "pw");
        assertEquals(2, gatts.size());
        // The list is only [true, true] because a disconnect from the Dart side reports no false,
        // unlike the device drop in the test above.
        assertEquals(Arrays.asList(true, true), connectionChanges);
    }
}
