package com.ralledex.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

public interface BleAccessListener {
    /**
     * A do-nothing default for callers that need a non-null listener. Its getService returns null,
     * so code reading the service must allow for null.
     */
    BleAccessListener EMPTY = new BleAccessListener() {
        @Override
        public String getService() {
            return null;
        }

        @Override
        public void onGetBleService(BluetoothGatt gatt, BluetoothGattService gattService) {

        }

        @Override
        public void onGetBleServiceFail(int status) {

        }
    };

    /**
     * get listener's service.
     *
     * @return listener's service
     */
    String getService();

    /**
     * set BluetoothGattService object for listener.
     *
     * @param gatt        gatt object
     * @param gattService new service object
     */

    void onGetBleService(BluetoothGatt gatt, BluetoothGattService gattService);

    /**
     * Fail callback for listener.
     *
     * @param status fail status.
     */

    void onGetBleServiceFail(int status);
}
