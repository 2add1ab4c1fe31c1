/*
 * Reads the battery level as a single byte and posts it as a battery-success MessageEvent under
 * KEY_DATA. Read failures are only logged, and writes are not used.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

public class WiBatteryLifeWorker extends AbsBleWorker {
    private static final String TAG = WiBatteryLifeWorker.class.getSimpleName();

    public WiBatteryLifeWorker(Context context, BleAccess access, String service, String characteristic) {
        super(context, access, service, characteristic);
    }

    @Override
    public void doBleReadData(BleReadData data, byte[] bytes) {
        // Any payload that is not exactly one byte is logged and dropped, so no event is posted
        // for it.
        if (bytes.length != 1) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }

        // The cast keeps the byte's sign, so the value ranges from -128 to 127; a byte of 0x64
        // gives 100.
        int nAmount = (int) bytes[0];
        Log.d(TAG, "onGetBatteryLife i: " + nAmount);
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_BATTERY_SUCCESS);
        messageEvent.putInt("KEY_DATA", nAmount);
        EventBusManager.postMsgEvent(messageEvent);
    }

    @Override
    public void doBleReadDataFail(BleReadData data, int i) {
        Log.d(TAG, "onGetBatteryLifeFail code: " + i);
    }

    @Override
    protected void doBleWrite(BleWriteData data) {

    }

    @Override
    protected void doBleWriteFail(BleWriteData data, int i) {

    }
}
