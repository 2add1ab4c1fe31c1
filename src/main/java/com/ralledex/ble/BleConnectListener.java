package com.ralledex.ble;

import android.bluetooth.BluetoothGatt;

/**
 * <p>
 * external listener for BLE connect.
 * </p>
 */
public interface BleConnectListener {
    /**
     * empty listener singleton
     */
    BleConnectListener EMPTY = new BleConnectListener() {
        @Override
        public void onBleConnecting(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onBleConnected(BluetoothGatt gatt, int status) {

        }

        // On a good connection the order is onBleConnected, then this call. The queue is enabled
        // right after it returns.
        @Override
        public void onBlePrepared(BluetoothGatt gatt, int status) {

        }

        // Disconnected, disconnecting and connecting are each reported after the queue has been
        // disabled.
        @Override
        public void onBleDisconnected(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onBleDisconnecting(BluetoothGatt gatt, int status) {

        }
    };

    /**
     * Ble is in connecting state.
     *
     * @param gatt   Gatt object;
     * @param status gatt status.
     */
    void onBleConnecting(BluetoothGatt gatt, int status);

    /**
     * Ble is connected.
     *
     * @param gatt   Gatt object;
     * @param status gatt status.
     */
    void onBleConnected(BluetoothGatt gatt, int status);

    /**
     * Ble is ready for communication.
     *
     * @param gatt   Gatt object;
     * @param status gatt status.
     */
    void onBlePrepared(BluetoothGatt gatt, int status);

    /**
     * Ble is disconnected.
     *
     * @param gatt   Gatt object;
     * @param status gatt status.
     */
    void onBleDisconnected(BluetoothGatt gatt, int status);

    /**
     * Ble is in disconnecting state.
     *
     * @param gatt   Gatt object;
     * @param status gatt status.
     */

    void onBleDisconnecting(BluetoothGatt gatt, int status);
}
