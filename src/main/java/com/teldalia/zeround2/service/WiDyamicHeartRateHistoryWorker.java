/*
 * Fetches a given number of heart-rate history records, one read per record, and turns each
 * five-byte record into an ActivityInfo whose begin and end times are equal. The records build up
 * in a list that getDyamicRateValues returns as is. A success message is posted once the last
 * record is stored. mergeRateValues is a separate helper that sorts such records and joins close
 * ones into spans.
 */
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class WiDyamicHeartRateHistoryWorker extends AbsBleWorker {
    private static final String TAG = WiDyamicHeartRateHistoryWorker.class.getSimpleName();
    /**
     * Records still to read. A nonzero value means a fetch is running and blocks a new one.
     */
    private int processCount = 0;
    private List<ActivityInfo> dyamicRateValues = new ArrayList<>();

    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public WiDyamicHeartRateHistoryWorker(Context context, BleAccess access, String service, String characteristic) {
        super(context, access, service, characteristic);
    }

    /**
     * Rejected with a log while a fetch runs. Otherwise the previous records are discarded before
     * the first read.
     */
    public void getDyamicRateHistory(int count) {
        if (processCount != 0) {
            Log.e(TAG, "ERROR getDyamicRateHistory is in processing");
        } else {
            processCount = count;
            dyamicRateValues.clear();
            read();
        }
    }

    @Override
    public void doBleReadData(BleReadData data, byte[] byteBuf) {
        // Each record: 4 bytes date, 1 byte heart rate; malformed records are re-read
        if (byteBuf.length != 5) {
            read();
        } else {
            // The next read is issued before this record is parsed. The base class has already
            // cleared isReading, so that read is accepted. Example: a count of 3 issues reads as
            // the counter drops from 3 to 2 and from 2 to 1, none at 1 to 0, and success is posted
            // after the third record.
            processCount--;
            if (processCount > 0) {
                read();
            }

            Date theDate;
            int theRate;
            byte[] byteDate = new byte[4];
            byte[] byteRate = new byte[1];
            try {
                ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
                bInput.read(byteDate, 0, 4);
                theDate = WiChangeData.ChangeByteToDate(byteDate);
                bInput.read(byteRate, 0, 1);
                // Masking reads the byte as unsigned, from 0 to 255; the byte 0xC8 gives 200
                // rather than -56.
                theRate = byteRate[0] & 0xFF;
                bInput.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "ERROR : Byte array combined fail.");
                return;
            }

            Log.d(TAG, "onGetDyamicHeartRateHistory bluetoothGattCharacteristic : " + characteristic + " time: " + theDate + " nHeatRate: " + theRate + " nRateHistoryCount: " + processCount);

            ActivityInfo info = new ActivityInfo();
            info.beginTime = DateUtil.DateToString(theDate);
            info.endTime = DateUtil.DateToString(theDate);
            info.autoRate = theRate;
            dyamicRateValues.add(info);
            if (processCount == 0) {
                EventBusManager.postMsgEvent(R.id.msg_get_d_heart_rate_history_success);
            }
        }
    }

    @Override
    public void doBleReadDataFail(BleReadData data, int i) {
        // Clearing the counter lets a new fetch start. Records already stored stay in the list
        // until then.
        processCount = 0;
        EventBusManager.postMsgEvent(R.id.msg_get_d_heart_rate_history_fail);
    }

    @Override
    protected void doBleWrite(BleWriteData data) {

    }

    @Override
    protected void doBleWriteFail(BleWriteData data, int i) {

    }

    public List<ActivityInfo> getDyamicRateValues() {
        return dyamicRateValues;
    }

    /**
     * The list is copied but shares its ActivityInfo objects, so merging also changes endTime on
     * the caller's entries.
     */
    public List<ActivityInfo> mergeRateValues(List<ActivityInfo> l) {
        List<ActivityInfo> org = new ArrayList<>();
        org.addAll(l);
        // Compares o1's begin with o2's begin. Equal times give 0, and an unparsable time gives 0.
        Collections.sort(org, new Comparator<ActivityInfo>() {
            @Override
            public int compare(ActivityInfo o1, ActivityInfo o2) {
                int i = 0;
                try {
                    Date o1d = formatter.parse(o1.beginTime);
                    Date o2d = formatter.parse(o2.beginTime);
                    i = o1d.compareTo(o2d);
                } catch (ParseException e) {

                }
                return i;
            }
        });
        // Each record is compared with the end of the last kept span, so spans chain. Example:
        // records at 10:00:00, 10:04:00 and 10:10:00 give one span from 10:00:00 to 10:04:00,
        // since 240 seconds is under the limit. A new span then starts at 10:10:00, since 360
        // seconds is not under it.
        List<ActivityInfo> infos = new ArrayList<>();
        for (ActivityInfo o : org) {
            if (infos.size() > 0) {
                ActivityInfo last = infos.get(infos.size() - 1);
                try {
                    Date lastDate = formatter.parse(last.endTime);
                    Date curDate = formatter.parse(o.beginTime);
                    // Records less than 303 seconds apart are merged into one span
                    if (curDate.getTime() - lastDate.getTime() < 303 * 1000) {
                        last.endTime = o.endTime;
                        continue;
                    }
                } catch (ParseException e) {
                    // If either time fails to parse, the record is kept as its own span.
                    e.printStackTrace();
                }
            }
            infos.add(o);
        }

        return infos;
    }

    private static class RateInfo {
        long time;
        int rate;
    }
}
