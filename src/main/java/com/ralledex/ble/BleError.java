/*
 * Status codes the BLE classes hand to failure listeners, alongside raw GATT statuses.
 */
package com.ralledex.ble;

public class BleError {
    public static int ERROR_UNKNOWN = -1;
    public static int ERROR_NONE = 0;
    public static int ERROR_READ_WHEN_WRITING = 1;
}
