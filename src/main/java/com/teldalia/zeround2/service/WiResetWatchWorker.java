/*
 * Sends the one-byte reset command 0x01 to the device characteristic given to the constructor; the
 * write outcome is only logged and reads are ignored.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WiResetWatchWorker extends AbsBleWorker {

    private static final String TAG = WiResetWatchWorker.class.getSimpleName();

    public WiResetWatchWorker(Context context, BleAccess bleAccess, String service, String characteristic) {
        super(context, bleAccess, service, characteristic);
    }

    @Override
    protected void doBleReadData(final BleReadData readData, byte[] byteBuf) {
    }

    @Override
    protected void doBleReadDataFail(BleReadData readData, int errorCode) {
    }

    /**
     * Only logs and posts no event, so callers cannot observe whether the reset reached the
     * device.
     */
    @Override
    public void doBleWrite(BleWriteData writeData) {
        Log.d(TAG, "onResetWatch status : success");
    }

    @Override
    public void doBleWriteFail(BleWriteData writeData, int errorCode) {
        Log.d(TAG, "onResetWatchFail status : "+errorCode);
    }


    /**
     * The payload is always the single byte 0x01; if close() throws, the method logs and returns
     * without writing.
     */
    public void resetWatch(){
        byte[] byteWatchId = { 0x01 };
        byte[] byteDateData = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream( );
            out.write(byteWatchId, 0, byteWatchId.length);
            byteDateData = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        write(byteDateData);
    }
}
