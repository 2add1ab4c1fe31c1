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

// Responsible for setting and getting gender and birth date of the watch
public class WiGenderBirthWorker extends AbsBleWorker {
    private static final String TAG = WiGenderBirthWorker.class.getSimpleName();

    public WiGenderBirthWorker(Context context, BleAccess bleAccess, String serviceUUID, String characteristicUUID) {
        super(context, bleAccess, serviceUUID, characteristicUUID);
    }

    /**
     * Sends gender (BTProtocolConst.Gender, 1 byte) then the birth date (4 bytes).
     */
    public void setGenderBirth(int gender, Date birth) {
        byte[] byteGender = new byte[1];
        byteGender[0] = (byte) gender;
        byte[] byteBirth = WiChangeData.ChangeDateToByte(birth);
        byte[] byteBuf;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteGender, 0, byteGender.length);
            out.write(byteBirth, 0, byteBirth.length);
            byteBuf = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }

        write(byteBuf);
    }

    @Override
    public void doBleWrite(BleWriteData writeData) {
        Log.d(TAG, "onSetGenderBirth");
    }

    @Override
    public void doBleWriteFail(BleWriteData writeData, int errorCode) {
        Log.d(TAG, "onSetGenderBirthFail code: " + errorCode);
    }

    @Override
    public void doBleReadData(BleReadData readData, byte[] byteArray) {
        if (byteArray.length != 5) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }
        byte[] byteGender = new byte[1];
        byte[] byteBirth = new byte[4];
        int gender;
        Date birth;
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteArray);
            bInput.read(byteGender, 0, 1);
            gender = byteGender[0];
            bInput.read(byteBirth, 0, 4);
            birth = WiChangeData.ChangeByteToDate(byteBirth);
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        Log.d(TAG, "onGetGenderBirth:  gender: " + gender + " birth: " + birth);
    }

    @Override
    public void doBleReadDataFail(BleReadData readData, int errorCode) {
        Log.d(TAG, "onGetGenderBirthFail code: " + errorCode);
    }
}
