package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

// Responsible for getting and resetting the dynamic heart rate history count.
public class WiDyamicRateHistoryCountWorker extends AbsBleWorker {
    private static final String TAG = WiDyamicRateHistoryCountWorker.class.getSimpleName();

    public WiDyamicRateHistoryCountWorker(Context context, BleAccess bleAccess, String serviceUUID, String characteristicUUID) {
        super(context, bleAccess, serviceUUID, characteristicUUID);
    }

    @Override
    public void doBleWrite(BleWriteData bleWriteData) {
        Log.d(TAG, "onResetDyamicRateHistory");
        EventBusManager.postMsgEvent(R.id.msg_reset_d_heart_rate_history_count_success);
    }

    @Override
    public void doBleWriteFail(BleWriteData bleWriteData, int errorCode) {
        Log.d(TAG, "onResetDyamicRateHistoryFail code: " + errorCode);
        EventBusManager.postMsgEvent(R.id.msg_reset_d_heart_rate_history_count_fail);
    }

    @Override
    public void doBleReadData(BleReadData bleReadData, byte[] byteArray) {
        if (byteArray.length != 4) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }
        int nCount = WiChangeData.ByteToInt(byteArray);
        MessageEvent messageEven = new MessageEvent(R.id.msg_get_d_heart_rate_history_count_success);
        messageEven.putInt("KEY_DATA", nCount);
        EventBusManager.postMsgEvent(messageEven);
    }

    @Override
    public void doBleReadDataFail(BleReadData bleReadData, int errorCode) {
        EventBusManager.postMsgEvent(R.id.msg_get_d_heart_rate_history_count_fail);
    }

    public void reset() {
        byte[] byteBuf;
        byte[] byteCount = WiChangeData.IntToBytes(0);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteCount, 0, byteCount.length);
            byteBuf = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        write(byteBuf);
    }
}
