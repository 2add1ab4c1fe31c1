package com.ralledex.ble;

/**
 * On failure, status is a GATT code when the device read failed, or ERROR_UNKNOWN when no request
 * could be made.
 */
public interface BleReadDataListener {

    /** singleton for empty object. */
    BleReadDataListener EMPTY = new BleReadDataListener() {
        @Override
        public void onBleReadData(BleReadData readData, byte[] data) {

        }

        @Override
        public void onBleReadDataFail(BleReadData readData, int status) {

        }
    };
    /**
     * callback of read response data.
     *
     * @param readData the object call this callback;
     * @param data     response
     */
    void onBleReadData(BleReadData readData, byte[] data);


    /**
     * callback for fail
     *
     * @param readData the object call this callback;
     * @param status   Status code.
     */
    void onBleReadDataFail(BleReadData readData, int status);
}
