/*
 * Writes and reads the device's unit system, metric or imperial, as a single byte on a BLE
 * characteristic through AbsBleWorker callbacks. A successful read is saved with
 * MySharedPreferences.setMetric and announced as MSG_ID_UNIT_TYPE_CHANGE carrying a boolean. Write
 * results and read failures are only logged.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.zeround2.BTProtocolConst;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 设置和获取是公制还是英制单位。
 */
public class WiUnitTypeWorker extends AbsBleWorker
{
    private static final String TAG = WiUnitTypeWorker.class.getSimpleName();

    public WiUnitTypeWorker(Context context, BleAccess access, String serviceId, String characteristicId) {
        super(context, access, serviceId, characteristicId);
    }

    @Override
    public void doBleWrite(BleWriteData bleWriteData) {
        Log.d(TAG, "onSetUnitType");
    }

    @Override
    public void doBleWriteFail(BleWriteData bleWriteData, int status) {
        Log.d(TAG,"doBleWriteFail code:" + status);
    }

    /**
     * @param isMetric 待写入的数据，公制写 0，英制写 1
     */
    public void setMetric(boolean isMetric) {
        byte[] byteBuf;
        byte[] byteUnitType = new byte[1];
        // The chosen BTProtocolConst.Unit constant is cast to byte, which keeps its low 8 bits.
        byteUnitType[0] = (byte)(isMetric ? BTProtocolConst.Unit.METRIC : BTProtocolConst.Unit.IMPERIAL);

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteUnitType, 0, byteUnitType.length);
            byteBuf = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        // Skipped when building the buffer failed.
        write(byteBuf);
    }

    @Override
    public void doBleReadData(BleReadData bleReadData, byte[] byteBuf) {
        // Only a one-byte reply is accepted; anything else leaves the stored preference untouched.
        if (byteBuf.length != 1) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }

        byte[] byteMetric = new byte[1];
        int metricUnit;

        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
            bInput.read(byteMetric, 0, 1);
            // The byte is sign-extended into the int, so 0xFF becomes -1.
            metricUnit= byteMetric[0];
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        Log.d(TAG, "onGetUnitType characteristic : metricUnit" + metricUnit);

        // Only the METRIC value counts as metric, and any other byte is treated as imperial; for
        // example, if METRIC is 0, replies of 1 and 7 both give false.
        boolean bMetric = (metricUnit == BTProtocolConst.Unit.METRIC);
        // The preference is saved before the event is posted, so subscribers that read it on the
        // event see the new value.
        MySharedPreferences.setMetric(bMetric);

        MessageEvent messageGoal = new MessageEvent(MessageEvent.MSG_ID_UNIT_TYPE_CHANGE);
        messageGoal.putBoolean("KEY_DATA", bMetric);
        EventBusManager.postMsgEvent(messageGoal);
    }

    @Override
    public void doBleReadDataFail(BleReadData bleReadData, int status) {
        // No event is posted on failure, so listeners for MSG_ID_UNIT_TYPE_CHANGE receive nothing.
        Log.d(TAG, "onGetUnitTypeFail code: " + status);
    }
}
