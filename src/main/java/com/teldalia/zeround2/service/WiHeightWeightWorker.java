/*
 * Sends a height and weight pair to the device and decodes the pair it returns, over the BLE
 * characteristic given to the AbsBleWorker base. setHeightWeight packs the two ints back to back
 * and passes the buffer to the inherited write. The read and write outcome hooks only log, so no
 * other component learns of the result.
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

// Responsible for setting and getting height and weight of ZW300
public class WiHeightWeightWorker extends AbsBleWorker{
    private static final String TAG = WiHeightWeightWorker.class.getSimpleName();

    public WiHeightWeightWorker(Context context, BleAccess bleAccess, String serviceUUID, String characteristicUUID) {
        super(context, bleAccess, serviceUUID, characteristicUUID);
    }

    /**
     * Height goes first and weight second, the same order doBleReadData expects when it splits a
     * reply; swapping them here would swap them on the device.
     */
    public void setHeightWeight(int fHeight, int fWeight) {
        byte[] byteHeight = WiChangeData.IntToBytes(fHeight);
        byte[] byteWeight = WiChangeData.IntToBytes(fWeight);
        byte[] byteBuf;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteHeight, 0, byteHeight.length);
            out.write(byteWeight, 0, byteWeight.length);
            byteBuf = out.toByteArray(); //byte array combined
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            // If packing fails, nothing is written.
            return;
        }

        write(byteBuf);
    }

    @Override
    public void doBleWrite(BleWriteData writeData) {
        Log.d(TAG, "onSetHeightWeight");
    }

    @Override
    public void doBleWriteFail(BleWriteData writeData, int errorCode) {
        Log.d(TAG, "onSetHeightWeightFail code: " + errorCode);
    }

    @Override
    public void doBleReadData(BleReadData readData, byte[] byteArray) {
        // Any reply other than 8 bytes is dropped with only a log entry, because the parsing below
        // assumes two 4-byte fields.
        if (byteArray.length != 8) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }
        byte[] byteHeight = new byte[4];
        byte[] byteWeight = new byte[4];
        int fHeight;
        int fWeight;
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteArray);
            bInput.read(byteHeight, 0, 4);
            fHeight = WiChangeData.ByteToInt(byteHeight);
            bInput.read(byteWeight, 0, 4);
            fWeight = WiChangeData.ByteToInt(byteWeight);
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        // The decoded values are only logged; they are not stored or posted as an event.
        Log.d(TAG, "onGetHeightWeight:  weight: " + fWeight + " height: " + fHeight);
    }

    @Override
    public void doBleReadDataFail(BleReadData readData, int errorCode) {
        Log.d(TAG, "onGetHeightWeightFail code: " + errorCode);
    }
}
