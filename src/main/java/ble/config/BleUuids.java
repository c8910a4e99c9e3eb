/*
 * Constants naming one GATT service, its write and notify characteristics and a descriptor by
 * UUID; interface fields are implicitly public, static and final.
 */
package ble.config;

import java.util.UUID;

public interface BleUuids {
    // 配网特征uuid
    UUID SERVICE_UUID = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
}
