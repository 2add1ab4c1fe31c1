/*
 * Callback contract for a characteristic write, reporting either the gatt with the written
 * characteristic or an error code.
 */
package com.ralledex.ble.internal;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface WriteDataListener {
    void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    void onBleWriteFail(int errCode);

    /**
     * No-op listener that ignores both callbacks, for callers that need a listener but want no
     * result.
     */
    WriteDataListener EMPTY = new WriteDataListener() {
        @Override
        public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {}

        @Override
        public void onBleWriteFail(int errCode) {
        }
    };
}
