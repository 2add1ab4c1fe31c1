/*
 * Writes the four activity goals to the device and reads them back in one fixed layout of four
 * 4-byte fields: steps, calories, distance, active time. A successful read is both posted as
 * MSG_ID_GET_PEDO_GOAL_SUCCESS and copied into MySharedPreferences, where WiPedoInfoWorker
 * compares live step counts against the stored step goal. Write outcomes are reported only as
 * success or failure events, without the values.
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

// Responsible for setting and getting pedometer goal on ZW300
public class WiPedoGoalWorker extends AbsBleWorker {
    private static final String TAG = WiPedoGoalWorker.class.getSimpleName();

    public WiPedoGoalWorker(Context context, BleAccess bleAccess, String serviceUUID, String characteristicUUID) {
        super(context, bleAccess, serviceUUID, characteristicUUID);
    }

    @Override
    public void read() {
        Log.d(TAG, "read data");
        super.read();
    }

    @Override
    public void doBleReadData(BleReadData readData, byte[] byteArray) {
        // A reply must be exactly 16 bytes, four fields of 4 bytes each; anything else is logged
        // and dropped with no event posted, so listeners waiting for a goal result receive
        // nothing.
        if (byteArray.length != 16) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }
        int pedoGoal;
        int calGoal;
        int disGoal;
        int timeGoal;
        byte[] bytePedo = new byte[4];
        byte[] byteCal = new byte[4];
        byte[] byteDis = new byte[4];
        byte[] byteTime = new byte[4];
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteArray);
            bInput.read(bytePedo, 0, 4);
            pedoGoal = WiChangeData.ByteToInt(bytePedo);
            bInput.read(byteCal, 0, 4);
            calGoal = WiChangeData.ByteToInt(byteCal);
            bInput.read(byteDis, 0, 4);
            disGoal = WiChangeData.ByteToInt(byteDis);
            bInput.read(byteTime, 0, 4);
            timeGoal = WiChangeData.ByteToInt(byteTime);
            bInput.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        Log.d(TAG, "onGetPedoGoal characteristic :  pedoGaol: " + pedoGoal + " calGoal: " + calGoal + " disGoal: " + disGoal + " timeGoal: " + timeGoal);

        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_PEDO_GOAL_SUCCESS);
        messageEvent.putInt("KEY_STEPS_GOAL", pedoGoal);
        messageEvent.putInt("KEY_CAL_GOAL", calGoal);
        // The active-time goal is carried under KEY_ACTIVITY_GOAL.
        messageEvent.putInt("KEY_ACTIVITY_GOAL", timeGoal);
        // The distance field is scaled down by 1000 into a float, e.g. a raw 3500 becomes 3.5; the
        // other three goals pass through unchanged.
        messageEvent.putFloat("KEY_DIS_GOAL", (float) disGoal / 1000);
        EventBusManager.postMsgEvent(messageEvent);
        Log.d("getGoal", "  onGetPedoGoal() ,  send MSG_ID_GET_PEDO_GOAL_SUCCESS");

        //update the current goal on sharedpreferences
        MySharedPreferences.SetStep(pedoGoal);
        MySharedPreferences.SetCalories(calGoal);
        // Preferences get the same scaled distance as the event, so they hold 3.5 for a raw 3500.
        MySharedPreferences.SetDistance((float) disGoal / 1000);
        MySharedPreferences.SetActivityTime(timeGoal);
    }

    @Override
    public void doBleReadDataFail(BleReadData readData, int errorCode) {
        Log.d(TAG, "onGetPedoGoalFail code: " + errorCode);
    }

    @Override
    public void doBleWrite(BleWriteData writeData) {
        Log.d(TAG, "onSetPedoGoal");
        // Posts only the success id, with no goal values attached.
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_SET_PEDO_GOAL_SUCCESS);
        EventBusManager.postMsgEvent(messageEvent);
    }

    @Override
    public void doBleWriteFail(BleWriteData writeData, int errorCode) {
        Log.d(TAG, "onSetPedoGoalFail code: " + errorCode);
        //Send Set Pedometer Goal Fail message to app
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_SET_PEDO_GOAL_FAIL);
        EventBusManager.postMsgEvent(messageEvent);
    }

    /**
     * Arguments are written as raw device values in the same order the read decodes them. Distance
     * is not scaled here, so a caller holding 3.5 from preferences must pass 3500 to keep the goal
     * unchanged.
     */
    public void setPedoGoal(int pedoGoal, int calGoal, int disGoal, int timeGoal) {
        Log.d(TAG, "write data:  pedoGaol: " + pedoGoal + " calGoal: " + calGoal + " disGoal: " + disGoal + " timeGoal: " + timeGoal);
        byte[] bytePedo = WiChangeData.IntToBytes(pedoGoal);
        byte[] byteCal = WiChangeData.IntToBytes(calGoal);
        byte[] byteDis = WiChangeData.IntToBytes(disGoal);
        byte[] byteTime = WiChangeData.IntToBytes(timeGoal);
        byte[] byteBuf;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(bytePedo, 0, bytePedo.length);
            out.write(byteCal, 0, byteCal.length);
            out.write(byteDis, 0, byteDis.length);
            out.write(byteTime, 0, byteTime.length);
            byteBuf = out.toByteArray(); //byte array combined
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            // If packing fails, the method returns before writing, so neither the success nor the
            // failure event is posted.
            return;
        }

        write(byteBuf);
    }
}
