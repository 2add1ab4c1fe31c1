package com.ralledex.ble;

/**
 * onBleWrite carries no data, only that a write on this characteristic completed. Failures give a
 * GATT status or ERROR_UNKNOWN.
 */
public interface BleWriteDataListener {
    /** singleton for empty object. */
    BleWriteDataListener EMPTY = new BleWriteDataListener() {
        @Override
        public void onBleWrite(BleWriteData writeData) {

        }

        @Override
        public void onBleWriteFail(BleWriteData writeData, int status) {

        }
    };
    /**
     * callback for write
     *
     * @param writeData the object call this callback;
     */
    void onBleWrite(BleWriteData writeData);

    /**
     * callback for fail
     *
     * @param writeData the object call this callback;
     * @param status Status code.
     */

    void onBleWriteFail(BleWriteData writeData, int status);
}
