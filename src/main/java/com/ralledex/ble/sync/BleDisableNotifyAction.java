/*
 * Queued action that turns off notifications for one characteristic. It first stops local
 * notification delivery, then writes the disable value to the characteristic's client
 * configuration descriptor, returning whether the action counts as started.
 */
package com.ralledex.ble.sync;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.ralledex.ble.BleAccess;

import java.util.UUID;

public class BleDisableNotifyAction extends BleSyncAction {
    private static final String TAG = BleAccess.class.getSimpleName();

    /**
     * Standard Bluetooth UUID of the Client Characteristic Configuration descriptor;
     * UUID.fromString parses hex digits in either case, so the uppercasing does not change the
     * value.
     */
    private static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public BleDisableNotifyAction(BluetoothGatt gatt, String service, String characteristic, BleActionListener<BleDisableNotifyAction> listener) {
        super(gatt, service, characteristic, listener);

    }

    @Override
    protected boolean doExec(BluetoothGattCharacteristic characteristic) {
        boolean result = gatt.setCharacteristicNotification(characteristic, false);
        Log.d(TAG, "disable notify char=" + characteristic.getUuid() + " result=" + result);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG.toUpperCase()));
        if (descriptor == null) {
            Log.d(TAG, "no config descriptor char=" + characteristic.getUuid());
            // Returning false makes exec call the listener's onFail, and the queue moves straight
            // on to the next action.
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        result = gatt.writeDescriptor(descriptor);
        Log.d(TAG, "write desc result=" + result);
        // True is returned even when writeDescriptor reported false, so the queue then waits for
        // doNextAction or its 10 second timeout.
        return true;
    }
}
