package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

// Gets the heart rate limits of the watch: max then min, 4 bytes each.
public class WiHeartRateMaxMinWorker extends AbsBleWorker {
    private static final String TAG = WiHeartRateMaxMinWorker.class.getSimpleName();

    public WiHeartRateMaxMinWorker(Context context, BleAccess access, String serviceId, String characteristicId) {
        super(context, access, serviceId, characteristicId);
    }

    @Override
    public void doBleReadData(BleReadData bleReadData, byte[] byteBuf) {
        if (byteBuf.length != 8) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }
        int nMaxRate = WiChangeData.ByteToInt(byteBuf, 0, 4);
        int nMinRate = WiChangeData.ByteToInt(byteBuf, 4, 4);
        Log.d(TAG, "onGetHeartRateMaxMin max: " + nMaxRate + " min: " + nMinRate);
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_HEART_RATE_MAX_MIN_SUCCESS);
        messageEvent.putInt("KEY_DATA", nMaxRate);
        messageEvent.putInt("KEY_DATA2", nMinRate);
        EventBusManager.postMsgEvent(messageEvent);
    }

    @Override
    public void doBleReadDataFail(BleReadData bleReadData, int status) {
        Log.d(TAG, "onGetHeartRateMaxMinFail code: " + status);
        EventBusManager.postMsgEvent(new MessageEvent(MessageEvent.MSG_ID_GET_HEART_RATE_MAX_MIN_FAIL));
    }

    @Override
    protected void doBleWrite(BleWriteData bleWriteData) {

    }

    @Override
    protected void doBleWriteFail(BleWriteData bleWriteData, int status) {

    }
}
