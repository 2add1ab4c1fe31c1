/*
 * Reads the device identifier as text, stores it in MySharedPreferences and announces success or
 * failure on the event bus; writes are not used here, so both write hooks are empty.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

// Responsible for reading IMEI of the ZW300
public class WiIMEIWorker extends AbsBleWorker{
    private static final String TAG = WiIMEIWorker.class.getSimpleName();

    public WiIMEIWorker(Context context, BleAccess bleAccess, String serviceUUID, String characteristicUUID) {
        super(context, bleAccess, serviceUUID, characteristicUUID);
    }

    @Override
    protected void doBleWrite(BleWriteData writeData) {
    }

    @Override
    protected void doBleWriteFail(BleWriteData writeData, int errorCode) {
    }

    @Override
    public void doBleReadData(BleReadData readData, byte[] byteArray) {
        // The whole payload becomes the string using the platform default charset, with no length
        // check, so a payload of any length is accepted and saved.
        String strIMEI = new String(byteArray);
        Log.d(TAG, "onGetIMEI bluetoothGattCharacteristic :  IMEI: " + strIMEI);
        // WiPedoHistoryWorker attaches this saved value to each history record it stores. Saving
        // before posting lets listeners of the success event read the new IMEI from preferences.
        MySharedPreferences.SetIMEI(strIMEI);
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_IMEI_SUCCESS);
        EventBusManager.postMsgEvent(messageEvent);
    }

    @Override
    public void doBleReadDataFail(BleReadData readData, int errorCode) {
        Log.d(TAG, "onGetIMEIFail code: " + errorCode);
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_IMEI_FAIL);
        EventBusManager.postMsgEvent(messageEvent);
    }

}
