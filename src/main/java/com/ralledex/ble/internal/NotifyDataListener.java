/*
 * Callback contract for characteristic notifications: one method receives notified data, one
 * reports the outcome of the descriptor write, and one reports an error code.
 */
package com.ralledex.ble.internal;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface NotifyDataListener {
    void onBleNotifyData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    void onBleSetNotifyDone(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
    void onBleSetNotifyFail(int errCode);
}
