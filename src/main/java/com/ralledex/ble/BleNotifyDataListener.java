package com.ralledex.ble;

/**
 * onBleSetNotifyDone fires for both enable and disable and carries the GATT status, so failures
 * can arrive there too. onBleSetNotifyFail carries ERROR_UNKNOWN.
 */
public interface BleNotifyDataListener {
    /** singleton for empty object. */
    BleNotifyDataListener EMPTY = new BleNotifyDataListener() {
        @Override
        public void onBleNotifyData(BleNotifyData notifyData, byte[] data) {

        }

        @Override
        public void onBleSetNotifyDone(BleNotifyData notifyData, int status) {

        }

        @Override
        public void onBleSetNotifyFail(BleNotifyData notifyData, int status) {

        }
    };

    /**
     * callback of remote data.

     * @param notifyData the object call this callback;
     * @param data received data;
     */
    void onBleNotifyData(BleNotifyData notifyData, byte[] data);

    /**
     * callback of set as notify mode.
     *
     * @param notifyData the object call this callback;
     * @param status Status code.
     */
    void onBleSetNotifyDone(BleNotifyData notifyData, int status);


    /**
     * callback for fail of set as notify mode.
     *
     * @param notifyData the object call this callback;
     * @param status Status code.
     */
    void onBleSetNotifyFail(BleNotifyData notifyData, int status);
}
