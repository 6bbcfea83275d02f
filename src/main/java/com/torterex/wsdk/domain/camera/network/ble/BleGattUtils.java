/*
 * Lookup helpers over a connected BluetoothGatt and the BleConstants enums.
 * getServiceCharacteristic resolves a service and characteristic pair and returns the shared
 * EMPTY_CHARACTERISTIC instead of null on any failure; callers then test the result with isNull or
 * by identity. The name helpers map UUIDs to enum constant names, falling back to the UUID text,
 * and hasProperty tests property bits.
 */
package com.torterex.wsdk.domain.camera.network.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.UUID;

public class BleGattUtils {
    private final static String TAG = BleGattUtils.class.getSimpleName();

    //Stands in for a missing characteristic
    public static final BluetoothGattCharacteristic EMPTY_CHARACTERISTIC =
            new BluetoothGattCharacteristic(null, 0, 0);

    /**
     * Accepts both plain null and the sentinel, so callers need not know which form a lookup
     * produced.
     */
    public static boolean isNull(BluetoothGattCharacteristic c) {
        return ((c==null) || c==EMPTY_CHARACTERISTIC);
    }

    public static BluetoothGattCharacteristic getServiceCharacteristic(BluetoothGatt gatt, UUID serviceUUID, UUID characteristicUUID) {
        if (gatt == null || serviceUUID == null || characteristicUUID == null) {
            Log.d(TAG, "getServiceCharacteristic: gatt,serviceUuiid, or characteristicUuid is null");
            return EMPTY_CHARACTERISTIC;
        }
        // All three failure stages return the same sentinel, so a caller can tell a missing
        // service from a missing characteristic only through the debug log.
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            Log.d(TAG, "getServiceCharacteristic: Bluetooth gatt service is null");
            return EMPTY_CHARACTERISTIC;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null) {
            Log.d(TAG, "getServiceCharacteristic: Bluetooth gatt characteristic is null");
            return EMPTY_CHARACTERISTIC;
        }
        return characteristic;
    }

    public static String getServiceName(UUID id) {
        for (BleConstants.BleServices s : BleConstants.BleServices.values()) {
            if (s.getUuid().equals(id)) {
                return s.toString();
            }
        }
        return id.toString();
    }

    /**
     * The first enum is searched before the second, so a UUID present in both gets its first name;
     * a UUID with no match returns its string form.
     */
    public static String getCharacteristicName(UUID id) {
        for (BleConstants.DeviceInformationChars c : BleConstants.DeviceInformationChars.values())
            if (c.getUuid().equals(id))
                return c.toString();
        for (BleConstants.GoProAPChars c : BleConstants.GoProAPChars.values())
            if (c.getUuid().equals(id))
                return c.toString();
        return id.toString();
    }

    public static boolean hasProperty(BluetoothGattCharacteristic characteristic, int property) {
        // A bitwise test: properties 0x0A with property 0x08 gives 0x08, so true; with property
        // 0x04 it gives 0, so false.
        return (characteristic.getProperties() & property) > 0;
    }
}
