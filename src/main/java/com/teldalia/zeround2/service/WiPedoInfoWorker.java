/*
 * Decodes the device's current pedometer reading, whether it arrives from a read or a
 * notification, and posts steps and active seconds on the event bus. It then uses
 * MySharedPreferences to track a best-ever step record and the step goal written by
 * WiPedoGoalWorker. It posts MSG_ID_RECORD and MSG_ID_GOAL at most once per day each.
 */
package com.teldalia.zeround2.service;

import android.content.Context;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleNotifyData;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// Process zw300 pedometer update.(NOTIFY) received. Save the updated value and send to app.
public class WiPedoInfoWorker extends AbsBleWorker {

    public WiPedoInfoWorker(Context context, BleAccess bleAccess, String serviceUUID, String characteristicUUID) {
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
        EventBusManager.postMsgEvent(new MessageEvent(MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO_FAIL));
    }

    /**
     * Reads three 4-byte fields in order: steps, date, active seconds. The returned flag reports
     * whether parsing finished.
     */
    private boolean onData(byte[] byteArray) {
        byte[] byteState = new byte[4];
        byte[] byteDate = new byte[4];
        byte[] byteSeconds = new byte[4];
        int nSteps, seconds;
        Date theDate;
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteArray);
            bInput.read(byteState, 0, 4);
            nSteps = WiChangeData.ByteToInt(byteState);
            bInput.read(byteDate, 0, 4);
            theDate = WiChangeData.ChangeByteToDate(byteDate);
            bInput.read(byteSeconds, 0, 4);
            seconds = WiChangeData.ByteToInt(byteSeconds);
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        onGetPedoInfo(nSteps, theDate, seconds);
        return true;
    }

    private void onGetPedoInfo(int nSteps, Date date, int nSeconds) {
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_CURRENT_PEDO_INFO_SUCCESS);
        messageEvent.putInt("KEY_DATA", nSteps);
        messageEvent.putInt("KEY_DATA2", nSeconds);
        EventBusManager.postMsgEvent(messageEvent);

        // The reading's date becomes a yyyyMMdd integer in the default time zone, so a later day
        // gives a larger number; the subtractions below rely on that to detect a new day.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getDefault());
        String nowDateString = format.format(date);
        int nGoalDay = Integer.valueOf(nowDateString);
        // A new record needs at least 1000 steps and more than the stored record. The stored value
        // rises on every such reading, but the record message fires only on the first one of a day
        // whose number is above the stored record day.
        if ((nSteps >= 1000) && (nSteps > MySharedPreferences.GetRecord())) {
            MySharedPreferences.SetRecord(nSteps);
            int nBeforeGoal = MySharedPreferences.GetRecordDateInt();
            if ((nGoalDay - nBeforeGoal) > 0) {
                MySharedPreferences.SetRecordDateInt(nGoalDay);
                MessageEvent messageNewRecord = new MessageEvent(MessageEvent.MSG_ID_RECORD);
                EventBusManager.postMsgEvent(messageNewRecord);
            }
        }
        // GetStep returns the step goal saved by WiPedoGoalWorker. Passing it posts MSG_ID_GOAL
        // once, and the day is recorded so later readings that day stay quiet.
        if ((nSteps > MySharedPreferences.GetStep())) {
            int nBeforeGoal = MySharedPreferences.GetGoalDateInt();
            if ((nGoalDay - nBeforeGoal) > 0) {
                MySharedPreferences.SetGoalDateInt(nGoalDay);
                MessageEvent messageGoal = new MessageEvent(MessageEvent.MSG_ID_GOAL);
                EventBusManager.postMsgEvent(messageGoal);
            }
        }
    }
}
