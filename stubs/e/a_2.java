// Stand-in for the Bluetooth LE set-up library's callback class: e.b_2 calls g when the set-up
// service is looked up, h when a config write completes and c when the device reports its status;
// the others are hooks that this stand-in never calls.
package e;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

public class a_2 {
    public void b(b_2 connection, int status, List<g.a_2> services) {}

    public void c(b_2 connection, int status, g.b_2 info) {}

    public void d(b_2 connection, int status, g.c_2 result) {}

    public void e(b_2 connection, int status) {}

    public boolean f(b_2 connection, int packetFlag, int payloadSize, byte[] data) {
        return false;
    }

    public void g(b_2 connection, BluetoothGatt gatt, BluetoothGattService service,
                  BluetoothGattCharacteristic writeCharacteristic, BluetoothGattCharacteristic notifyCharacteristic) {}

    public void h(b_2 connection, int status) {}

    public void i(b_2 connection, int bondState, byte[] scanResponse) {}
}
