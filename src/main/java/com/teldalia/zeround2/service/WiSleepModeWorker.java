/*
 * Reads and writes the device's sleep mode together with a start time. setSleepMode writes the
 * mode bytes from WiDATATYPE.SleepModeToBytes followed by the encoded start date. A read reply
 * must be 8 bytes, a 4-byte mode integer and then a 4-byte date, which are decoded and only
 * logged. Write outcomes are ignored, and no event is posted in either direction.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.apk.wible.WiDATATYPE;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class WiSleepModeWorker extends AbsBleWorker {
    private static final String TAG = WiSleepModeWorker.class.getSimpleName();

    public WiSleepModeWorker(Context context, BleAccess bleAccess, String service, String characteristic) {
        super(context, bleAccess, service, characteristic);

    }

    @Override
    public void doBleReadData(final BleReadData readData, byte[] byteBuf) {
        if(byteBuf.length!=8){
            Log.e(TAG,"ERROR : Received data from device is incorrect.");
            return;
        }
        // The initial SLEEPMODE_AUTO is replaced by the decoded mode on each path that reaches the
        // log line, because the catch returns early.
        WiDATATYPE.SLEEPMODE sleepmode = WiDATATYPE.SLEEPMODE.SLEEPMODE_AUTO;
        byte[] byteMode = new byte[4];
        byte[] byteStart = new byte[4];

        Date startTime = null;
        // The catch is required by close(); reads from a ByteArrayInputStream do not throw.
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
            bInput.read(byteMode,0,4);
            int nBuf = WiChangeData.ByteToInt(byteMode);
            sleepmode = WiDATATYPE.IntToSleepMode(nBuf);
            bInput.read(byteStart,0,4);
            startTime = WiChangeData.ChangeByteToDate(byteStart);
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        Log.d(TAG,"onGetSleepMode :  bluetoothGattCharacteristic  sleepmode: "+ sleepmode+" date : "+startTime);
    }

    @Override
    public void doBleReadDataFail(BleReadData readData, int errorCode) {
        Log.d(TAG, "onGetSleepModeFail  code: " + errorCode);
    }

    @Override
    protected void doBleWrite(BleWriteData writeData) {
    }

    @Override
    protected void doBleWriteFail(BleWriteData writeData, int errorCode) {
    }

    public void setSleepMode(WiDATATYPE.SLEEPMODE mode, Date startTime) {
        byte[] byteStart = WiChangeData.ChangeDateToByte(startTime);
        byte[] byteMode = WiDATATYPE.SleepModeToBytes(mode);

        byte[] byteBuf = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The mode comes before the start date, the same order doBleReadData decodes.
            out.write(byteMode, 0, byteMode.length);
            out.write(byteStart, 0, byteStart.length);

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
