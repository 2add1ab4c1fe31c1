/*
 * Device-service contract with one operation, the heart-rate history sync.
 */
package com.teldalia.zeround2.service;

import android.util.Log;

public interface IDeviceService {
    /**
     * A no-op default that only logs the call.
     */
    IDeviceService EMPTY = new IDeviceService() {

        private final String TAG = IDeviceService.class.getSimpleName();

        @Override
        public void syncHeartRateHistory() {
            Log.i(TAG, "syncHeartRateHistory");
        }
    };

    public void syncHeartRateHistory();
}
