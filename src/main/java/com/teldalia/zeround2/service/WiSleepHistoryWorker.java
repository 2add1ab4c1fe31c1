/*
 * Downloads sleep records from the device one read at a time. getSleepHistory sets how many
 * records to fetch and issues the first read. Each 8-byte reply holds a 4-byte sleep state and a
 * 4-byte date; the record is saved through DbUtility and appended to sleepDetails. The last record
 * posts msg_get_sleep_history_success, and a read error posts msg_get_sleep_history_fail.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.Utility.SleepUtils;
import com.teldalia.zeround2.client.json.SleepDetailsData;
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

public class WiSleepHistoryWorker extends AbsBleWorker {

    private static final String TAG = WiSleepHistoryWorker.class.getSimpleName();

    /**
     * Counts the records still to fetch; a non-zero value means a download is running, and further
     * getSleepHistory calls are refused.
     */
    private int processCount = 0;
    List<SleepDetailsData> sleepDetails = new ArrayList<>();

    public WiSleepHistoryWorker(Context context, BleAccess bleAccess, String service, String characteristic) {
        super(context, bleAccess, service, characteristic);
    }

    public void getSleepHistory(int count){
        if(processCount != 0){
            Log.e(TAG, "ERROR getSleepHistory is in processing");
            return;
        }else{
            sleepDetails.clear();
        }
        this.processCount  = count;
        read();
    }

    @Override
    public void doBleReadData(BleReadData readData, byte[] byteBuf) {
        // A reply of the wrong length is read again without decrementing, so it does not use up
        // one of the requested records.
        if(byteBuf.length!=8){
            read();
            Log.e(TAG,"ERROR : Received data from device is incorrect.");
            return;
        }
        // The next read is requested before this reply is parsed. With a count of 3, the third
        // reply drops processCount to 0, no further read follows, and the success event is posted
        // below.
        processCount--;
        if(processCount>0){
            read();
        }
        byte[] byteState = new byte[4];
        byte[] byteDate = new byte[4];
        int nState = 0;
        Date theDate = null;
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
            bInput.read(byteState,0,4);
            nState = WiChangeData.ByteToInt(byteState);
            bInput.read(byteDate,0,4);
            theDate = WiChangeData.ChangeByteToDate(byteDate);
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        Log.d(TAG,"onGetSleepHistory  :  sleeptype: "+ nState+" date: "+ theDate);
        DbUtility.saveSleep(context, nState,DateUtil.DateToStr(theDate),0);

        SleepDetailsData info = new SleepDetailsData();
        info.type = SleepUtils.sleepTypeToString(nState);
        info.time = DateUtil.DateToString(theDate);
        sleepDetails.add(info);


        if (processCount == 0) {
            EventBusManager.postMsgEvent(R.id.msg_get_sleep_history_success);
        }
    }

    @Override
    public void doBleReadDataFail(BleReadData readData, int errorCode) {
        // Resets the counter so a new download can start; records already collected stay in
        // sleepDetails until the next getSleepHistory clears them.
        processCount = 0;
        EventBusManager.postMsgEvent(R.id.msg_get_sleep_history_fail);
    }

    @Override
    protected void doBleWrite(BleWriteData writeData) {

    }

    @Override
    protected void doBleWriteFail(BleWriteData writeData, int errorCode) {

    }

    /**
     * Returns the live list, not a copy, so a later getSleepHistory call empties the list the
     * caller holds.
     */
    public List<SleepDetailsData> getSleepDetails() {
        return sleepDetails;
    }
}
