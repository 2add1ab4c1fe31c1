package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

/**
 * Read side of the watch background; the id read is only logged.
 */
public class WiGetWatchBkWorker extends AbsBleWorker {
    private static final String TAG = WiGetWatchBkWorker.class.getSimpleName();

    public WiGetWatchBkWorker(Context context, BleAccess bleAccess, String service, String characteristic) {
        super(context, bleAccess, service, characteristic);

    }

    @Override
    protected void doBleReadData(final BleReadData readData, byte[] byteBuf) {
        if (byteBuf.length != 1) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }
        Log.d(TAG, "onGetWatchBk id: " + byteBuf[0]);
    }

    @Override
    protected void doBleReadDataFail(BleReadData readData, int errorCode) {
        Log.d(TAG, "onGetWatchBkFail code: " + errorCode);
    }

    @Override
    public void doBleWrite(BleWriteData writeData) {
    }

    @Override
    public void doBleWriteFail(BleWriteData writeData, int errorCode) {
    }
}
