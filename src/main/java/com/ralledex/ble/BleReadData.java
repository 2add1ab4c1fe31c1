package com.ralledex.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.NonNull;

import com.ralledex.ble.internal.ReadDataListener;

/**
 * Read data from device
 * <p>
 * This read could operate in request model.
 * After create Read Instance an call read(), response will send to BleReadDataListener.
 * after all done, call release() to release read instance.
 * <p>
 * <p>Simple usage </p>
 * <code>
 * // create read instance, and read data from remote;
 * BleReadData readData = new BleReadData(access, listener, service, character);
 * readData.read();
 * readData.release();
 * </code>
 */
public class BleReadData {
    private static final String TAG = BleReadData.class.getSimpleName();

    private BleAccess access;
    private BleReadDataListener readDataListener = BleReadDataListener.EMPTY;
    private String service;
    private String character;

    private ReadDataListener internalListener = new ReadDataListener() {
        @Override
        public void onBleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            readDataListener.onBleReadData(BleReadData.this, characteristic.getValue());
        }

        @Override
        public void onBleReadDataFail(int status) {
            readDataListener.onBleReadDataFail(BleReadData.this, status);
        }
    };


    /**
     * Constructor
     *
     * @param access BleAccess object;
     * @param listener BleReadDataListener instance to receive read response;
     * @param service target service uuid;
     * @param character target characteristic uuid;
     */

    public BleReadData(@NonNull BleAccess access, @NonNull BleReadDataListener listener, String service, String character) {
        this.access = access;
        this.readDataListener = listener;
        this.service = service.toUpperCase();
        // Uppercased to match the BleAccess.charToString keys. A null service or character throws
        // NullPointerException.
        this.character = character.toUpperCase();

        // Registered at construction, so results of reads started by any object on the same
        // characteristic arrive here too.
        this.access.addReadDataListener(this.character, internalListener);

    }

    /**
     * release this BleReadData.
     * after call release, all function will has no effect;
     */

    public void release() {
        // After release, read() still queues a request; only the result is no longer delivered
        // here.
        access.removeReadDataListener(character, internalListener);
    }

    /**
     * read from remote device.
     */
    public void read() {
        // Without a connection, this fails synchronously through onBleReadDataFail with
        // ERROR_UNKNOWN.
        access.read(service, character);
    }
}
