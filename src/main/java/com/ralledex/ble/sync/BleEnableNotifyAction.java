/*
 * Queued action that turns on notifications for one characteristic. It enables local notification
 * delivery, then writes the enable value to the characteristic's client configuration descriptor,
 * so the peripheral starts sending updates.
 */
package com.ralledex.ble.sync;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.ralledex.ble.BleAccess;

import java.util.UUID;

public class BleEnableNotifyAction extends BleSyncAction {
    private static final String TAG = BleAccess.class.getSimpleName();

    /**
     * Standard Bluetooth UUID of the Client Characteristic Configuration descriptor; uppercasing
     * before parsing yields the same UUID.
     */
    private static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    public BleEnableNotifyAction(BluetoothGatt gatt, String service, String characteristic, BleActionListener<BleEnableNotifyAction> listener) {
        super(gatt, service, characteristic, listener);

    }

    @Override
    protected boolean doExec(BluetoothGattCharacteristic characteristic) {
        boolean result = gatt.setCharacteristicNotification(characteristic, true);
        Log.d(TAG, "enable notify char=" + characteristic.getUuid() + " result=" + result);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG.toUpperCase()));
        if (descriptor == null) {
            Log.d(TAG, "no config descriptor char=" + characteristic.getUuid());
            // Without this descriptor the peripheral cannot be told to notify, so the action is
            // reported as failed through onFail.
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        result = gatt.writeDescriptor(descriptor);
        Log.d(TAG, "write desc result=" + result);
        // True is returned regardless of the writeDescriptor result, so the queue stays busy until
        // doNextAction or the timeout.
        return true;
    }
}
