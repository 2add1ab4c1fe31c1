package com.ralledex.ble.sync;

/**
 * Receives the action that could not be started or did not finish in time.
 */
public interface BleActionListener<T extends BleSyncAction> {
    void onFail(T action);
}
