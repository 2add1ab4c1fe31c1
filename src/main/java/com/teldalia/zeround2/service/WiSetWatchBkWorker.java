/*
 * Turns the outcome of writes on its characteristic into event-bus messages:
 * MSG_ID_SET_WATCH_SUCCESS when a write completes and MSG_ID_SET_WATCH_FAIL when it fails. Reads
 * are ignored, and the failure event carries no error code.
 */
package com.teldalia.zeround2.service;

import android.content.Context;

import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

public class WiSetWatchBkWorker extends AbsBleWorker {
    private static final String TAG = WiSetWatchBkWorker.class.getSimpleName();

    public WiSetWatchBkWorker(Context context, BleAccess bleAccess, String service, String characteristic) {
        super(context, bleAccess, service, characteristic);

    }

    @Override
    protected void doBleReadData(final BleReadData readData, byte[] byteBuf) {
    }

    @Override
    protected void doBleReadDataFail(BleReadData readData, int errorCode) {
    }

    /**
     * Posts a bare event with no payload, so listeners learn only that a write on this
     * characteristic succeeded, not which one.
     */
    @Override
    public void doBleWrite(BleWriteData writeData) {
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_SET_WATCH_SUCCESS);
        EventBusManager.postMsgEvent(messageEvent);
    }

    @Override
    public void doBleWriteFail(BleWriteData writeData, int errorCode) {
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_SET_WATCH_FAIL);
        EventBusManager.postMsgEvent(messageEvent);
    }
}
