/*
 * Reads and writes the device's automatic sleep window as a start time and an end time.
 * setSleepAutoTime concatenates the encoded start and end dates and writes them. A read reply must
 * be 8 bytes, split into a 4-byte start date and a 4-byte end date. Decoded times and write
 * outcomes are only logged, and no event is posted.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class WiSleepAutoTimeWorker extends AbsBleWorker {

    private static final String TAG = WiSleepAutoTimeWorker.class.getSimpleName();

    public WiSleepAutoTimeWorker(Context context, BleAccess bleAccess, String service, String characteristic) {
        super(context, bleAccess, service, characteristic);
    }

    @Override
    public void doBleReadData(final BleReadData readData, byte[] byteBuf) {
        // The layout is the start date in bytes 0-3 and the end date in bytes 4-7; any other
        // length is logged and dropped.
        if(byteBuf.length!=8){
            Log.e(TAG,"ERROR : Received data from device is incorrect.");
            return;
        }
        byte[] byteStart = new byte[4];
        byte[] byteEnd = new byte[4];
        Date startTime = null;
        Date endTime = null;
        // Reads from a ByteArrayInputStream do not throw here; the catch is required because
        // close() declares IOException.
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
            bInput.read(byteStart,0,4);
            startTime = WiChangeData.ChangeByteToDate(byteStart);
            bInput.read(byteEnd,0,4);
            endTime = WiChangeData.ChangeByteToDate(byteEnd);
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        Log.d(TAG,"onGetSleepAutoTime date: "+startTime+" date1: "+endTime);
    }

    @Override
    public void doBleReadDataFail(BleReadData readData, int errorCode) {
        Log.d(TAG, "onGetSleepAutoTimeFail code: " + errorCode);
    }

    @Override
    public void doBleWrite(BleWriteData writeData) {
        Log.d(TAG, "onSetSleepAutoTime");
    }

    @Override
    public void doBleWriteFail(BleWriteData writeData, int errorCode) {
        Log.d(TAG, "onSetSleepAutoTimeFail code: " + errorCode);
    }

    public void setSleepAutoTime(Date startTime, Date endTime) {
        // The end date follows the start date in the payload, the same order the read handler
        // decodes.
        byte[] byteStart = WiChangeData.ChangeDateToByte(startTime);
        byte[] byteEnd = WiChangeData.ChangeDateToByte(endTime);

        byte[] byteBuf = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteStart, 0, byteStart.length);
            out.write(byteEnd, 0, byteEnd.length);
            byteBuf = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        write(byteBuf);
    }
}
