/*
 * Encodes a reminder as a byte record and writes it to the device characteristic given to the
 * constructor, using the write method inherited from AbsBleWorker. Reads are ignored and write
 * outcomes are only logged, so callers get no event back.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class WiReminderWorker extends AbsBleWorker {

    private static final String TAG = WiReminderWorker.class.getSimpleName();

    public WiReminderWorker(Context context, BleAccess bleAccess, String service, String characteristic) {
        super(context, bleAccess, service, characteristic);
    }

    @Override
    protected void doBleReadData(final BleReadData readData, byte[] byteBuf) {
    }

    @Override
    protected void doBleReadDataFail(BleReadData readData, int errorCode) {
    }

    @Override
    public void doBleWrite(BleWriteData writeData) {
        Log.d(TAG, "onSetReminder");
    }

    @Override
    public void doBleWriteFail(BleWriteData writeData, int errorCode) {
        Log.d(TAG, "onSetReminderFail code: " + errorCode);
    }

    /**
     * The record order is id, reminder, BCD date, repeat, then ring mode. The byte casts keep only
     * the low 8 bits, so an nID of 300 is sent as 44.
     */
    public void setReminder(int nID,Date theDate,int reminder,int repeat,int alarmringmode){
        byte[] byteId = {(byte) nID,(byte)reminder};
        byte[] byteDate = WiChangeData.ChangeDateToBCD(theDate);
        byte[] bytetype = {(byte) repeat};
        byte[] byteRingMode = WiChangeData.IntToBytes(alarmringmode);
        byte[] byteDataBuf = null;
        // The catch is required because close() declares IOException; if it fires, the method
        // returns and nothing is written.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream( );
            out.write(byteId, 0, byteId.length);
            out.write(byteDate, 0, byteDate.length);
            out.write(bytetype, 0, bytetype.length);
            out.write(byteRingMode,0, byteRingMode.length);
            byteDataBuf = out.toByteArray();
            out.close();
        }catch (IOException e) {
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        write(byteDataBuf);
    }
}
