package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

// Gets the functions the watch supports. Bit 0 of the first byte is the heart rate function.
public class WiFunctionWorker extends AbsBleWorker {
    private static final String TAG = WiFunctionWorker.class.getSimpleName();
    private static final int FUNCTION_HEART = 0x01;

    public WiFunctionWorker(Context context, BleAccess access, String serviceId, String characteristicId) {
        super(context, access, serviceId, characteristicId);
    }

    @Override
    public void doBleReadData(BleReadData bleReadData, byte[] byteBuf) {
        if (byteBuf.length < 1) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }
        boolean isHeart = (byteBuf[0] & FUNCTION_HEART) != 0;
        Log.d(TAG, "onGetFunction heart: " + isHeart);
        MySharedPreferences.SetFunctionHeart(isHeart);
        MySharedPreferences.SetFunctionState(true);
        EventBusManager.postMsgEvent(new MessageEvent(MessageEvent.MSG_ID_GET_SUPPORT_FUNCTION_SUCCESS));
    }

    @Override
    public void doBleReadDataFail(BleReadData bleReadData, int status) {
        Log.d(TAG, "onGetFunctionFail code: " + status);
        EventBusManager.postMsgEvent(new MessageEvent(MessageEvent.MSG_ID_GET_SUPPORT_FUNCTION_FAIL));
    }

    @Override
    protected void doBleWrite(BleWriteData bleWriteData) {

    }

    @Override
    protected void doBleWriteFail(BleWriteData bleWriteData, int status) {

    }
}
