package com.ralledex.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.support.annotation.NonNull;

import com.ralledex.ble.internal.NotifyDataListener;

/**
 * Notify data from device
 * <p>
 * This notify could operate in notification model.
 * After create Notify Instance an call enable(), when remote data comes, will receive from BleNotifyDataListener.
 * after all done, call release() to release notify instance.
 * <p>
 * <p>Simple usage </p>
 * <code>
 * // create notify instance and set enable;
 * BleNotifyData notifyData = new BleNotifyData(access, listener, service, character);
 * notifyData.enable();
 * notifyData.disable();
 * notifyData.release();
 * </code>
 */
public class BleNotifyData {
    private static final String TAG = BleNotifyData.class.getSimpleName();

    private BleAccess access;
    private BleNotifyDataListener notifyDataListener = BleNotifyDataListener.EMPTY;
    private String service;
    private String character;

    private NotifyDataListener internalListener = new NotifyDataListener() {
        @Override
        public void onBleNotifyData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            notifyDataListener.onBleNotifyData(BleNotifyData.this, characteristic.getValue());
        }

        @Override
        public void onBleSetNotifyDone(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The status is passed on as received. It comes for both enable and disable, and a
            // nonzero value means the descriptor write failed.
            notifyDataListener.onBleSetNotifyDone(BleNotifyData.this, status);
        }

        @Override
        public void onBleSetNotifyFail(int status) {
            notifyDataListener.onBleSetNotifyFail(BleNotifyData.this, status);
        }
    };


    /**
     * Constructor
     *
     * @param access  BleAccess object
     * @param listener  BleNotifyDataListener object;
     * @param service target service uuid;
     * @param character target characteristic uuid;
     */
    public BleNotifyData(@NonNull BleAccess access, @NonNull BleNotifyDataListener listener, String service, String character) {
        this.access = access;
        this.notifyDataListener = listener;
        // Uppercased to match the keys made by BleAccess.charToString. A null service or character
        // throws NullPointerException here.
        this.service = service.toUpperCase();
        this.character = character.toUpperCase();

        // Registered at construction, so this object also receives notifications and notify
        // results started by any other BleNotifyData on the same characteristic.
        this.access.addNotifyDataListener(this.character, internalListener);
    }

    /**
     * release this BleNotifyData
     * after call release, all function will has no effect.
     */
    public void release() {
        // This only unregisters the callbacks. It does not turn notifications off on the device,
        // and enable or disable still queue requests afterwards.
        access.removeNotifyDataListener(character, internalListener);
    }

    /**
     * enable notify BLE response from remote.
     */
    public void enable() {
        access.enableNotify(service, character);
    }

    /**
     * disable notify BLE response from remote.
     */
    public void disable() {
        access.disableNotify(service, character);
    }
}
