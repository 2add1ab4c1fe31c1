/*
 * Handles notifications in which the watch reports a setting changed on the device. Each packet
 * starts with a one-byte command code, followed by a four-byte value, and a second four-byte value
 * for heart rate. Goal and unit values are saved to MySharedPreferences, then posted on the event
 * bus so screens can refresh. Heart-rate limits are only posted. Read, write and
 * notification-setup callbacks do nothing here.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.BTProtocolConst;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleNotifyData;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

public class WiWatchChangeWorker extends AbsBleWorker {
    private static final String TAG = WiWatchChangeWorker.class.getSimpleName();

    /**
     * Command codes carried in the first byte of a notification; any code not listed here, such as
     * 7 to 9, falls through every branch and is ignored without a log.
     */
    private static final int INDEX_UNIT = 1;         // 단위
    private static final int INDEX_PEDO_GOLE = 2;   // 설정된 걸음 목표
    private static final int INDEX_DIS_GOLE = 3;  // 설정된 거리 목표
    private static final int INDEX_CAL_GOLE = 4;  // 설정된 칼로리 목표
    private static final int INDEX_ACTIVITY_TIME_GOLE = 5;     // 설정된 활동 시간
    private static final int INDEX_SLEEP_GOLE = 6;   // 설정된 수면 목표
    private static final int INDEX_HEART_RATE_MIN_MAX = 10; // 최대/최소 심장 박동수

    public WiWatchChangeWorker(Context context, BleAccess bleAccess, String serviceId, String uuidString) {
        super(context, bleAccess, serviceId, uuidString);
    }


    @Override
    public void onBleNotifyData(BleNotifyData bleNotifyData, byte[] bytes) {
        // Five bytes is the minimum every command needs, one command byte plus the four-byte first
        // value read from offset 1; shorter packets are logged and dropped before parsing.
        if (bytes.length < 5){
            Log.e(TAG,"ERROR : Received data from device is incorrect.");
            return;
        }

        int index = 0;
        int command = WiChangeData.ByteToInt(bytes, index, 1);
        index++;
        int data1 = WiChangeData.ByteToInt(bytes, index, 4);

        // After this step index is 5, which is where the second four-byte value starts for the
        // heart-rate command.
        index += 4;

        if (command == INDEX_UNIT) {
            boolean isMetric;
            // isMetric and the stored flag below come from the same comparison, so the saved
            // preference and the posted event always agree.
            if (data1 == BTProtocolConst.Unit.METRIC) {
                isMetric = true;
            } else {
                isMetric = false;
            }

            // Only a value of exactly 0 counts as metric, as in WiUnitTypeWorker. Every other value
            // is stored and posted as non-metric.
            boolean needTransToMetric = (data1 == BTProtocolConst.Unit.METRIC) ? true : false;
            MySharedPreferences.setMetric(needTransToMetric);
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_UNIT_TYPE_CHANGE);
            messageEvent.putBoolean("KEY_DATA", isMetric);
            EventBusManager.postMsgEvent(messageEvent);

        } else if (command == INDEX_PEDO_GOLE) {
            MySharedPreferences.SetStep(data1);

            // step goal UI 업데이트를 위해 새로운 메시지 발송
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_PEDO_GOAL_CHANGE);
            messageEvent.putInt("KEY_STEPS_GOAL", data1);
            EventBusManager.postMsgEvent(messageEvent);
        } else if (command == INDEX_DIS_GOLE) {

            // The raw value is divided by 1000 with a float literal, so integer truncation is
            // avoided; a device value of 5250 is stored and posted as 5.25f.
            MySharedPreferences.SetDistance(data1/1000f);
            // distance goal UI 업데이트를 위해 새로운 메시지 발송
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_DIS_GOAL_CHANGE);
            messageEvent.putFloat("KEY_DIS_GOAL", data1/1000f);
            EventBusManager.postMsgEvent(messageEvent);

        } else if (command == INDEX_CAL_GOLE) {

            MySharedPreferences.SetCalories(data1);
            // calorie goal UI 업데이트를 위해 새로운 메시지 발송
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_CAL_GOAL_CHANGE);
            messageEvent.putInt("KEY_CAL_GOAL", data1);
            EventBusManager.postMsgEvent(messageEvent);
        } else if (command == INDEX_ACTIVITY_TIME_GOLE) {

            MySharedPreferences.SetActivityTime(data1);
            // activity time goal UI 업데이트를 위해 새로운 메시지 발송
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_ACTIVITY_TIME_GOAL_CHANGE);
            // The int goal is widened to float for the event, so subscribers must read
            // KEY_ACTIVITY_GOAL as a float even though the preference is set from the int.
            messageEvent.putFloat("KEY_ACTIVITY_GOAL", data1);
            EventBusManager.postMsgEvent(messageEvent);
        } else if (command == INDEX_SLEEP_GOLE) {
            MySharedPreferences.SetSleep(data1);
            // sleep goal UI 업데이트를 위해 새로운 메시지 발송
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_SLEEP_GOAL_CHANGE);
            // Same as activity time: KEY_SLEEP_GOAL travels as a float.
            messageEvent.putFloat("KEY_SLEEP_GOAL", data1);
            EventBusManager.postMsgEvent(messageEvent);
        } else if (command == INDEX_HEART_RATE_MIN_MAX) {
            // Heart rate carries two values, so it needs 1 + 4 + 4 = 9 bytes; the earlier
            // five-byte check only guarantees data1.
            if(bytes.length < 9){
                Log.e(TAG,"ERROR : Received data from device is incorrect.");
                return;
            }

            int data2 = WiChangeData.ByteToInt(bytes, index, 4);
            // Unlike the goal commands, the min/max pair is not saved to preferences, only posted
            // as KEY_DATA and KEY_DATA2.
            MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_HEART_RATE_MAX_MIN_CHANGE);
            messageEvent.putInt("KEY_DATA", data1);
            messageEvent.putInt("KEY_DATA2", data2);
            EventBusManager.postMsgEvent(messageEvent);
        }
    }

    /**
     * Empty: success or failure of enabling notifications triggers no action in this worker.
     */
    @Override
    public void onBleSetNotifyDone(BleNotifyData bleNotifyData, int status) {

    }

    @Override
    public void onBleSetNotifyFail(BleNotifyData bleNotifyData, int status) {

    }

    /**
     * Empty as well, like the read and write callbacks below; this worker acts only on
     * notifications.
     */
    @Override
    protected void doBleWriteFail(BleWriteData bleWriteData, int status) {

    }

    @Override
    protected void doBleReadData(BleReadData bleReadData, byte[] bytes) {

    }

    @Override
    protected void doBleReadDataFail(BleReadData bleReadData, int status) {

    }

    @Override
    protected void doBleWrite(BleWriteData bleWriteData) {

    }
}
