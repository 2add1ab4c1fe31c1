package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.DateUtil;
import com.teldalia.zeround2.client.json.ActivityInfo;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads heart rate history one record per read until the requested count is used up, collecting
 * them for upload.
 */
public class WiHeartRateHistoryWorker extends AbsBleWorker {
    private static final String TAG = WiHeartRateHistoryWorker.class.getSimpleName();
    private int processCount = 0;
    private List<ActivityInfo> heartRateValues = new ArrayList<>();

    public WiHeartRateHistoryWorker(Context context, BleAccess access, String service, String characteristic) {
        super(context, access, service, characteristic);
    }

    public void getHeartRateHistory(int count) {
        if (processCount != 0) {
            Log.e(TAG, "ERROR getHeartRateHistory is in processing");
        } else {
            processCount = count;
            heartRateValues.clear();
            read();
        }
    }

    @Override
    public void doBleReadData(BleReadData data, byte[] byteBuf) {
        // Each record: 4 bytes date, 1 byte average, 1 byte max, 1 byte min heart rate
        if (byteBuf.length != 7) {
            read();
        } else {
            processCount--;
            if (processCount > 0) {
                read();
            }

            Date theDate;
            int avgRate;
            int maxRate;
            int minRate;
            byte[] byteDate = new byte[4];
            byte[] byteRate = new byte[3];
            try {
                ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
                bInput.read(byteDate, 0, 4);
                theDate = WiChangeData.ChangeByteToDate(byteDate);
                bInput.read(byteRate, 0, 3);
                avgRate = byteRate[0] & 0xFF;
                maxRate = byteRate[1] & 0xFF;
                minRate = byteRate[2] & 0xFF;
                bInput.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "ERROR : Byte array combined fail.");
                return;
            }

            Log.d(TAG, "onGetHeartRateHistory time: " + theDate + " avg: " + avgRate + " max: " + maxRate
                    + " min: " + minRate + " nRateHistoryCount: " + processCount);

            ActivityInfo info = new ActivityInfo();
            info.beginTime = DateUtil.DateToString(theDate);
            info.endTime = DateUtil.DateToString(theDate);
            info.avgRate = avgRate;
            info.maxRate = maxRate;
            info.minRate = minRate;
            heartRateValues.add(info);
            if (processCount == 0) {
                EventBusManager.postMsgEvent(R.id.msg_get_heart_rate_history_success);
            }
        }
    }

    @Override
    public void doBleReadDataFail(BleReadData data, int i) {
        processCount = 0;
        EventBusManager.postMsgEvent(R.id.msg_get_heart_rate_history_fail);
    }

    @Override
    protected void doBleWrite(BleWriteData data) {

    }

    @Override
    protected void doBleWriteFail(BleWriteData data, int i) {

    }

    public List<ActivityInfo> getHeartRateValues() {
        return heartRateValues;
    }
}
