/*
 * Callback contract for a characteristic read, reporting either the gatt with the read
 * characteristic or an error code.
 */
package com.ralledex.ble.internal;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface ReadDataListener {
    void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    void onBleReadDataFail(int errCode);

    /**
     * No-op listener that ignores both callbacks, for callers that need a listener but want no
     * result.
     */
    ReadDataListener EMPTY = new ReadDataListener() {
        @Override
        public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onBleReadDataFail(int errCode) {
        }
    };
}
