/*
 * Reads and writes the watch ring mode as a four-byte integer. A read reply is converted with
 * WiChangeData.ByteToInt and posted on the event bus as MSG_ID_GET_RING_MODE_SUCCESS with the
 * value under KEY_DATA, or as MSG_ID_GET_RING_MODE_FAIL on a read error. Write outcomes are not
 * reported.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

public class WiRingModeWorker extends AbsBleWorker {

    private static final String TAG = WiRingModeWorker.class.getSimpleName();

    public WiRingModeWorker(Context context, BleAccess bleAccess, String service, String characteristic) {
        super(context, bleAccess, service, characteristic);
    }

    @Override
    public void doBleWrite(BleWriteData writeData) {
    }

    @Override
    public void doBleWriteFail(BleWriteData writeData, int errorCode) {
    }

    @Override
    public void doBleReadData(BleReadData readData, byte[] byteBuf) {
        // A reply that is not exactly 4 bytes is logged and dropped with no event, so a listener
        // waiting for success or fail gets neither.
        if(byteBuf.length!=4){
            Log.e(TAG,"ERROR : Received data from device is incorrect.");
            return;
        }
        int nMode = WiChangeData.ByteToInt(byteBuf);

        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_RING_MODE_SUCCESS);
        messageEvent.putInt("KEY_DATA", nMode);
        EventBusManager.postMsgEvent(messageEvent);
    }

    @Override
    public void doBleReadDataFail(BleReadData readData, int errorCode) {
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_RING_MODE_FAIL);
        EventBusManager.postMsgEvent(messageEvent);
    }

    public void setRingMode(int mode){
        byte[] byteTF = WiChangeData.IntToBytes(mode);
        write(byteTF);
    }
}
