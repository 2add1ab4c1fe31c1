/*
 * Queued action that starts an asynchronous read of one characteristic; the value arrives later
 * through the GATT callback, not through this return value.
 */
package com.ralledex.ble.sync;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.ralledex.ble.BleAccess;

public class BleReadAction extends BleSyncAction {
    private static final String TAG = BleAccess.class.getSimpleName();

    public BleReadAction(BluetoothGatt gatt, String service, String characteristic, BleActionListener<BleReadAction> listener) {
        super(gatt, service, characteristic, listener);

    }
    @Override
    protected boolean doExec(BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "do read " + characteristic.getUuid());
        // False when the read could not be started, which makes exec report failure and the queue
        // skip to the next action.
        return gatt.readCharacteristic(characteristic);
    }
}
