package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleNotifyData;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;

// Process the current heart rate, read or notified. Save it as the last heart rate and tell the app.
public class WiHeartRateWorker extends AbsBleWorker {
    private static final String TAG = WiHeartRateWorker.class.getSimpleName();

    public WiHeartRateWorker(Context context, BleAccess bleAccess, String serviceUUID, String characteristicUUID) {
        super(context, bleAccess, serviceUUID, characteristicUUID);
    }

    @Override
    protected void doBleWrite(BleWriteData writeData) {

    }

    @Override
    protected void doBleWriteFail(BleWriteData writeData, int errorCode) {

    }

    @Override
    public void doBleReadData(BleReadData readData, byte[] byteArray) {
        onData(byteArray);
    }

    @Override
    public void onBleNotifyData(BleNotifyData bleNotifyData, byte[] byteArray) {
        onData(byteArray);
    }

    @Override
    public void doBleReadDataFail(BleReadData readData, int errorCode) {
        Log.d(TAG, "onGetHeartRateFail code: " + errorCode);
        EventBusManager.postMsgEvent(new MessageEvent(MessageEvent.MSG_ID_GET_HEART_RATE_FAIL));
    }

    private void onData(byte[] byteArray) {
        // Payload: 4 bytes date, 1 byte heart rate
        if (byteArray.length != 5) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }
        Date theDate;
        int theRate;
        byte[] byteDate = new byte[4];
        byte[] byteRate = new byte[1];
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteArray);
            bInput.read(byteDate, 0, 4);
            theDate = WiChangeData.ChangeByteToDate(byteDate);
            bInput.read(byteRate, 0, 1);
            theRate = byteRate[0] & 0xFF;
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        Log.d(TAG, "onGetHeartRate time: " + theDate + " rate: " + theRate);
        MySharedPreferences.setLastHeartRate(theDate, theRate);
        EventBusManager.postMsgEvent(R.id.msg_update_last_heart_rate);
    }
}
