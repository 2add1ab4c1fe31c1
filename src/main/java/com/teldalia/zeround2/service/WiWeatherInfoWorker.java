/*
 * Sends the current weather to the device as one packed write and reports the write outcome on the
 * event bus. setWeatherInfo builds the payload and hands it to the inherited write. The result
 * returns later through doBleWrite or doBleWriteFail, which post success or failure events. A
 * weather read-back must be exactly 8 bytes; it is decoded in the same field order and only
 * logged.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.apk.wible.WiDATATYPE;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WiWeatherInfoWorker extends AbsBleWorker {
    private static final String TAG = WiWeatherInfoWorker.class.getSimpleName();

    public WiWeatherInfoWorker(Context context, BleAccess bleAccess, String serviceId, String uuidString) {
        super(context, bleAccess, serviceId, uuidString);
    }


    public void setWeatherInfo(int nCurTempture, int nMaxTempture, int nMinTempture, WiDATATYPE.TEMPTUREUNIT temptureunit, WiDATATYPE.WIWEATHERSTATE wiweatherstate) {
        byte[] weatherinfo = null;
        // Each temperature is narrowed to a 16-bit short first, so values outside -32768..32767
        // wrap; for example 70000 becomes 4464.
        byte[] bytesCurTempture = WiChangeData.ShortToBytes((short) nCurTempture);
        byte[] bytesMaxTempture = WiChangeData.ShortToBytes((short) nMaxTempture);
        byte[] bytesMinTempture = WiChangeData.ShortToBytes((short) nMinTempture);
        byte[] bytesTemptureUnit = WiDATATYPE.TemptureUnitToBytes(temptureunit);
        byte[] bytesWiWeatherState = WiDATATYPE.WeatherSateToBytes(wiweatherstate);
        // Fields are concatenated in a fixed order: current, max, min, unit, state. doBleReadData
        // decodes the same order, taking one byte each for unit and state.
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            bo.write(bytesCurTempture, 0, bytesCurTempture.length);
            bo.write(bytesMaxTempture, 0, bytesMaxTempture.length);
            bo.write(bytesMinTempture, 0, bytesMinTempture.length);
            bo.write(bytesTemptureUnit, 0, bytesTemptureUnit.length);
            bo.write(bytesWiWeatherState, 0, bytesWiWeatherState.length);
            weatherinfo = bo.toByteArray();
            bo.close();
        } catch (IOException e) {
            e.printStackTrace();

            Log.e(TAG,"ERROR : Byte array combined fail.");
            // On this path nothing is written and neither weather event is posted, so a listener
            // waiting on the bus gets no reply.
            return;
        }

        // The outcome is not returned here; it arrives asynchronously through doBleWrite or
        // doBleWriteFail.
        write(weatherinfo);
    }

    @Override
    public void doBleWrite(BleWriteData bleWriteData) {
        // The event carries no data, so a listener cannot tell which setWeatherInfo call it
        // answers when several are in flight.
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_MSG_ID_SET_WEATHER_SUCCESS);
        EventBusManager.postMsgEvent(messageEvent);
    }

    @Override
    public void doBleWriteFail(BleWriteData bleWriteData, int status) {
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_MSG_ID_SET_WEATHER_FAIL);
        EventBusManager.postMsgEvent(messageEvent);
    }

    @Override
    public void doBleReadData(BleReadData bleReadData, byte[] bytes) {
        // 8 = three 2-byte temperatures + one unit byte + one state byte; any other length is
        // logged and dropped.
        if(bytes.length != 8){
            Log.e(TAG,"ERROR : Received data from device is incorrect.");
            return;
        }

        int nCurTempture = 0;
        int nMaxTempture = 0;
        int nMinTempture = 0;
        int nTemptureUnit = 0;
        int nWeatherType = 0;

        byte[] cur = new byte[2];
        byte[] max = new byte[2];
        byte[] min = new byte[2];
        byte[] unit = new byte[1];
        byte[] state = new byte[1];

        try {
            ByteArrayInputStream bo = new ByteArrayInputStream(bytes);
            bo.read(cur, 0, cur.length);
            nCurTempture = WiChangeData.ByteToShort(cur);

            bo.read(max, 0, max.length);
            nMaxTempture = WiChangeData.ByteToShort(max);

            bo.read(min, 0, min.length);
            nMinTempture = WiChangeData.ByteToShort(min);

            bo.read(unit, 0, unit.length);
            // The signed byte is sign-extended into the int, so a raw 0xFF would be logged as -1.
            nTemptureUnit = unit[0];

            bo.read(state, 0, state.length);
            nWeatherType = state[0];

            bo.close();
        } catch (IOException e) {
            e.printStackTrace();

            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }

        // The decoded values are only logged; nothing is stored and no event is posted for a
        // successful read.
        Log.d(TAG, "onGetWeatherInfo bluetoothGattCharacteristic :  nCurTempture: " +
                nCurTempture + " nMaxTempture: " + nMaxTempture + " nMinTempture: " +
                nMinTempture + " temptureunit: " + nTemptureUnit + " wiweatherstate: " + nWeatherType);
    }

    @Override
    public void doBleReadDataFail(BleReadData bleReadData, int status) {
        // A failed read is only logged at debug level, with no event posted.
        Log.d(TAG, "onGetWeatherInfoFail code : " + status);
    }
}
