/*
 * Reads a given number of pedometer history records from the device, one read at a time. Each
 * record is saved to the local database through DbUtility and collected as an ActivityInfo for
 * upload. processCount holds how many records remain; each accepted reply decrements it and
 * triggers the next read. When it reaches zero, msg_get_pedo_history_success is posted so
 * WiPedoHistoryProcessor can fetch the list with getActivityValues.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.UnitChangeUtils;
import com.teldalia.zeround2.client.json.ActivityInfo;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.provider.DbUtility;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WiPedoHistoryWorker extends AbsBleWorker {
    private static final String TAG = WiPedoHistoryWorker.class.getSimpleName();

    /**
     * Records still to be read; a nonzero value means a fetch is running and blocks
     * getPedoHistory.
     */
    private int processCount = 0;
    /**
     * Cleared at the start of each fetch and returned directly, not copied, by getActivityValues.
     */
    private List<ActivityInfo> activityValues = new ArrayList<>();

    public WiPedoHistoryWorker(Context context, BleAccess bleAccess, String serviceUUID, String characteristicUUID) {
        super(context, bleAccess, serviceUUID, characteristicUUID);
    }

    @Override
    public void doBleWrite(BleWriteData writeData) {

    }

    @Override
    public void doBleWriteFail(BleWriteData writeData, int errorCode) {

    }

    @Override
    public void doBleReadData(BleReadData readData, byte[] byteArray) {
        // A record is 8 bytes (steps, date) or 12 bytes (steps, date, seconds); any other length
        // triggers a repeat read without counting the reply.
        if ((byteArray.length != 12) && (byteArray.length != 8)) {
            read();
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }
        processCount--;
        // The next read is requested before this record is parsed. For a count of 3, the first two
        // replies take processCount to 2 and then 1, each with a new read; the third takes it to 0
        // with no further read.
        if(processCount > 0) read();

        int nSteps;
        int seconds = 0;
        Date theDate;
        byte[] byteSteps = new byte[4];
        byte[] byteDate = new byte[4];
        byte[] byteSeconds = new byte[4];
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteArray);
            bInput.read(byteSteps, 0, 4);
            nSteps = WiChangeData.ByteToInt(byteSteps);
            bInput.read(byteDate, 0, 4);
            theDate = WiChangeData.ChangeByteToDate(byteDate);
            // For 8-byte records, seconds stays 0.
            if(byteArray.length == 12) {
                bInput.read(byteSeconds, 0, 4);
                seconds = WiChangeData.ByteToInt(byteSeconds);
            }
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        Log.d(TAG, "onGetPedoHistory pedo: " + nSteps + " activity time: " + seconds + " date: " + theDate);
        //Save data into DB.
        DbUtility.savePedo(context, nSteps, seconds, DateUtil.DateToStringDayAndHour(theDate), 0,
                MySharedPreferences.GetIMEI());

        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.beginTime = DateUtil.DateToString(theDate);
        activityInfo.endTime = DateUtil.DateToString(theDate);
        activityInfo.steps = nSteps;
        // Distance and calories are derived from the step count through UnitChangeUtils; distance
        // is multiplied by 1000, and both are truncated to int.
        activityInfo.distance = (int)(1000 * UnitChangeUtils.stepToDistance(nSteps, context));
        activityInfo.calories = (int)(UnitChangeUtils.stepToCalories(nSteps, context));
        activityInfo.duration = seconds;
        Log.d(TAG, "onGetPedoHistory activityValues : steps : " + activityInfo.steps
                + " distance : " + activityInfo.distance + " calories: " + activityInfo.calories + " duration: " + activityInfo.duration);
        activityValues.add(activityInfo);

        // history processing success
        if(processCount == 0){
            EventBusManager.postMsgEvent(R.id.msg_get_pedo_history_success);
        }
    }

    @Override
    public void doBleReadDataFail(BleReadData bleReadData, int errorCode) {
        Log.d(TAG, "onGetPedoHistoryFail code: " + errorCode);
        // Resetting the counter lets a later getPedoHistory start instead of being rejected as
        // still in progress.
        processCount = 0;
        EventBusManager.postMsgEvent(R.id.msg_get_pedo_history_fail);
    }

    public void getPedoHistory(int count){
        if(processCount != 0){
            Log.e(TAG, "ERROR getPedoHistory is in processing");
            return;
        }
        activityValues.clear();

        processCount = count;
        read();
    }

    public List<ActivityInfo> getActivityValues() {
        return activityValues;
    }
}
