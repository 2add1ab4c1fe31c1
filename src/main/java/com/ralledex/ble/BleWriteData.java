package com.ralledex.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.NonNull;

import com.ralledex.ble.internal.WriteDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * write data to device
 * <p>
 * This write could operate in request model.
 * After create Write Instance an call write(), status sends to BleWriteDataListener.
 * after all done, call release() to release instance.
 * <p>
 * <p>Simple usage </p>
 * <code>
 * // create write instance, and write data;
 * BleWriteData writeData = new BleWriteData(access, listener, service, character);
 * writeData.write("Hello");
 * writeData.release();
 * </code>
 */
public class BleWriteData {

    private static final String TAG = BleWriteData.class.getSimpleName();

    private BleAccess access;
    private BleWriteDataListener writeListener = BleWriteDataListener.EMPTY;
    private String service;
    private String character;

    private List<byte[]> dataList = new ArrayList<>();

    private WriteDataListener internalListener = new WriteDataListener() {
        @Override
        public void onBleWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            writeListener.onBleWrite(BleWriteData.this);
        }

        @Override
        public void onBleWriteFail(int status) {
            writeListener.onBleWriteFail(BleWriteData.this, status);
        }
    };

    public BleWriteData(@NonNull BleAccess access, @NonNull BleWriteDataListener listener, String service, String character) {
        this.access = access;
        this.writeListener = listener;
        this.service = service.toUpperCase();
        // Uppercased to match the BleAccess.charToString keys. A null argument throws
        // NullPointerException.
        this.character = character.toUpperCase();
        // Registered at construction, so completions of writes from any object on the same
        // characteristic arrive here too.
        this.access.addWriteDataListener(this.character, internalListener);
    }

    /**
     * release this BleWriteData.
     * after call release, all function will has no effect;
     */
    public void release() {
        access.removeWriteDataListener(character, internalListener);
    }

    /**
     * write data to remote device
     *
     * @param data byte array to send
     */
    public void write(byte[] data) {
        // Writes are queued, and each reports back through onBleWrite or onBleWriteFail. Without a
        // connection, the failure is immediate.
        access.write(service, character, data);
    }

    /**
     * write string to remote device
     *
     * @param data string to write.
     */
    public void write(String data) {
        // Uses the platform default charset, which is UTF-8 on Android, so "Hello" becomes 5
        // bytes.
        write(data.getBytes());
    }
}
