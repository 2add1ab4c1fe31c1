/*
 * Sets and reads the watch background id as a single byte on a BLE characteristic, through
 * AbsBleWorker callbacks. Write results are posted as MSG_ID_SET_WATCH_ID_SUCCESS or
 * MSG_ID_SET_WATCH_ID_FAIL. Read results are posted as MSG_ID_GET_WATCH_ID_SUCCESS, with the id
 * under KEY_DATA, or MSG_ID_GET_WATCH_ID_FAIL.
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

//此服务主要用于获取设置watch的背景的相关操作
public class WiWatchBackWorker extends AbsBleWorker
{
    private static final String TAG = WiWatchBackWorker.class.getSimpleName();

    public WiWatchBackWorker(Context context, BleAccess access, String serviceId, String characteristicId) {
        super(context, access, serviceId, characteristicId);
    }

    @Override
    public void doBleWrite(BleWriteData bleWriteData) {
        Log.d(TAG, "onSetWatchBackId characteristic : " + characteristic);
        MessageEvent messageGetBatterValue = new MessageEvent(MessageEvent.MSG_ID_SET_WATCH_ID_SUCCESS);
        EventBusManager.postMsgEvent(messageGetBatterValue);
    }

    @Override
    public void doBleWriteFail(BleWriteData bleWriteData, int status) {
        Log.d(TAG, "onSetWatchBackIdFail status : " + status);
        MessageEvent messageGetBatterValue = new MessageEvent(MessageEvent.MSG_ID_SET_WATCH_ID_FAIL);
        EventBusManager.postMsgEvent(messageGetBatterValue);
    }

    public void setWatchBackId(int watchId) {
        byte[] byteWatchId = new byte[1];
        // Only the low 8 bits are sent, so 258 goes out as 2.
        byteWatchId[0] = (byte) watchId;
        byte[] byteDateData;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteWatchId, 0, byteWatchId.length);
            byteDateData = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        // Not called if building the buffer threw IOException.
        write(byteDateData);
    }

    @Override
    public void doBleReadData(BleReadData bleReadData, byte[] byteBuf) {
        // A reply that is not exactly one byte is dropped, and neither a success nor a failure
        // event is posted.
        if (byteBuf.length != 1) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }

        int WatchId;
        // The reply byte fills only the first of these four zeroed bytes before
        // WiChangeData.ByteToInt decodes the whole array, so the resulting id depends on how that
        // method orders bytes.
        byte[] byteTz = new byte[4];
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
            bInput.read(byteTz, 0, 1);

            WatchId = WiChangeData.ByteToInt(byteTz);
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        Log.d(TAG, "onGetWatchBackId characteristic : ImageId: " + WatchId);
        MessageEvent messageGetBatterValue = new MessageEvent(MessageEvent.MSG_ID_GET_WATCH_ID_SUCCESS);
        // The decoded id is the event's only payload, stored under KEY_DATA.
        messageGetBatterValue.putInt("KEY_DATA",WatchId);//ImageId
        EventBusManager.postMsgEvent(messageGetBatterValue);
    }

    @Override
    public void doBleReadDataFail(BleReadData bleReadData, int status) {
        Log.d(TAG, "onGetWatchBackIdFail status : " + status);
        // A read failure is reported with an event that has no payload.
        MessageEvent messageGetBatterValue = new MessageEvent(MessageEvent.MSG_ID_GET_WATCH_ID_FAIL);
        EventBusManager.postMsgEvent(messageGetBatterValue);
    }
}
