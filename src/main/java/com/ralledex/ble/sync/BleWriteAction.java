/*
 * Queued action that writes a stored byte array to one characteristic and returns whether the
 * write could be started.
 */
package com.ralledex.ble.sync;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.ralledex.ble.BleAccess;

public class BleWriteAction extends BleSyncAction {
    private static final String TAG = BleAccess.class.getSimpleName();

    /**
     * Stored by reference, so changes to the array before exec runs are what get written.
     */
    byte[] data;

    public BleWriteAction(BluetoothGatt gatt, String service, String characteristic, byte[] data, BleActionListener<BleWriteAction> listener) {
        super(gatt, service, characteristic, listener);
        this.data = data;
    }
    @Override
    protected boolean doExec(BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "do write " + characteristic.getUuid());
        characteristic.setValue(data);
        // WRITE_TYPE_DEFAULT requests a write with response, so completion is reported later
        // through the GATT write callback.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        return gatt.writeCharacteristic(characteristic);
    }
}
