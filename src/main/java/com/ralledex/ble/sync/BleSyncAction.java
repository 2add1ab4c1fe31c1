/*
 * Base for one queued GATT operation, holding the gatt, the service and characteristic UUID
 * strings, and a listener. exec resolves the service and then the characteristic, hands the
 * characteristic to the subclass's doExec, and calls the listener's onFail when lookup or doExec
 * fails. The queue uses the returned boolean to decide whether to wait for completion.
 */
package com.ralledex.ble.sync;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.ralledex.ble.BleAccess;

import java.util.UUID;

public class BleSyncAction {
    private static final String TAG = BleAccess.class.getSimpleName();

    protected BluetoothGatt gatt;
    String service;
    String characteristic;
    BleActionListener listener;

    BleSyncAction(BluetoothGatt gatt, String service, String characteristic, BleActionListener listener) {
        this.gatt = gatt;
        this.service = service;
        this.characteristic = characteristic;
        this.listener = listener;
    }

    /**
     * UUID.fromString throws IllegalArgumentException for a malformed service or characteristic
     * string, so such input propagates an exception instead of reaching onFail.
     */
    final boolean exec() {
        BluetoothGattService svc = gatt.getService(UUID.fromString(service));
        if (svc == null) {
            Log.w(TAG, "Service not exist " + service);
            onFail();
            return false;
        }
        BluetoothGattCharacteristic gattCharacteristic = svc.getCharacteristic(UUID.fromString(characteristic));
        if (gattCharacteristic == null) {
            Log.w(TAG, "Characteristic not exist " + characteristic);
            onFail();
            return false;
        }

        Log.d(TAG, "do Exec " + characteristic);

        // Subclasses return true only when an asynchronous request has been started; its
        // completion must then be signalled to the queue separately.
        final boolean ok = doExec(gattCharacteristic);
        if (ok == false) {
            onFail();
            Log.d(TAG, "!!! do Exec Fail " + characteristic);
        } else {
            Log.d(TAG, "do Exec Success " + characteristic);
        }

        return ok;
    }

    /**
     * The default does nothing and reports success, so a plain BleSyncAction keeps the queue busy
     * until doNextAction or the timeout.
     */
    protected boolean doExec(BluetoothGattCharacteristic characteristic) {
        return true;
    }


    /**
     * Also called by the queue's timeout; a null listener is tolerated.
     */
    void onFail() {
        if (listener != null) listener.onFail(this);
    }

    public String getService() {
        return service;
    }

    public String getCharacteristic() {
        return characteristic;
    }
}
