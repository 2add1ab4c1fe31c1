/*
 * Reads and writes a sleep setting on one BLE characteristic through the AbsBleWorker callbacks it
 * overrides. setSleepTarget encodes one int and passes it to write. A read reply of eight bytes is
 * split into two ints. The first int is stored in MySharedPreferences and posted on the event bus
 * as the sleep goal.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

// 获取或设置睡眠时长的读写
public class WiSleepTargetWorker extends AbsBleWorker
{
    private static final String TAG = WiSleepTargetWorker.class.getSimpleName();

    public WiSleepTargetWorker(Context context, BleAccess access,String serviceId, String characteristicId) {
        super(context, access, serviceId, characteristicId);
    }

    // 只写入睡眠目标，sleepPer 不发送
    public void setSleepTarget(int sleepPer, int sleepTarget) {
        byte[] byteBuf;
        byte[] byteSleepPer = WiChangeData.IntToBytes(sleepPer);

        // The length and byte order of the payload are whatever WiChangeData.IntToBytes produces.
        byte[] byteTarget = WiChangeData.IntToBytes(sleepTarget);

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteTarget, 0, byteTarget.length);
            byteBuf = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        // Reached only when copying into the stream succeeded; on IOException the method returns
        // without writing.
        write(byteBuf);
    }

    @Override
    public void doBleReadData(BleReadData bleReadData, byte[] byteBuf) {
        // Replies of any length other than eight bytes are logged and dropped, so no preference
        // changes and no event is posted.
        if (byteBuf.length != 8) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }

        byte[] byteSleepTime = new byte[4];
        byte[] byteTarget = new byte[4];
        int nTimeInMins;
        int nTarget;

        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
            bInput.read(byteSleepTime, 0, 4);
            // Bytes 0-3 become nTimeInMins and bytes 4-7 become nTarget, each decoded by
            // WiChangeData.ByteToInt.
            nTimeInMins = WiChangeData.ByteToInt(byteSleepTime);

            bInput.read(byteTarget, 0, 4);
            nTarget = WiChangeData.ByteToInt(byteTarget);
            bInput.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        Log.d(TAG, "onGetSleepTarget characteristic :  nTimeInMins: " + nTimeInMins + " nTarget: " + nTarget);
        // The preference is written before the event is posted, so a subscriber that reads
        // MySharedPreferences when the event arrives already sees the new value.
        MySharedPreferences.SetSleep(nTimeInMins);

        MessageEvent messageSleepTarget = new MessageEvent(MessageEvent.MSG_ID_GET_SLEEP_GOAL_SUCCESS);
        // The goal travels as a float under KEY_SLEEP_GOAL; for example, 480 minutes becomes
        // 480.0f.
        messageSleepTarget.putFloat("KEY_SLEEP_GOAL", (float)nTimeInMins);
        EventBusManager.postMsgEvent(messageSleepTarget);
    }

    @Override
    public void doBleReadDataFail(BleReadData bleReadData, int status) {
        // A failed read is only logged and no failure event is posted, so listeners waiting for
        // the goal get no reply.
        Log.d(TAG, "onGetSleepTargetFail code: " + status);
    }

    @Override
    public void doBleWrite(BleWriteData bleWriteData) {
    }

    @Override
    public void doBleWriteFail(BleWriteData bleWriteData, int status) {

    }
}
