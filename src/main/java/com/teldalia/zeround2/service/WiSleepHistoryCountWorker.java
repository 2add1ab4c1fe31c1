/*
 * Reads and resets the count of sleep records stored on the device and reports each result as an
 * event-bus message keyed by an R.id value. WiSleepHistoryProcessor drives it. A read yields the
 * count that starts the history download, and resetSleepHistory, called after a successful upload,
 * writes a count of zero.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.apk.wible.WiChangeData;
import com.teldalia.zeround2.R;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WiSleepHistoryCountWorker extends AbsBleWorker {

    private static final String TAG = WiSleepHistoryCountWorker.class.getSimpleName();

    public WiSleepHistoryCountWorker(Context context, BleAccess bleAccess, String service, String characteristic) {
        super(context, bleAccess, service, characteristic);

    }

    /**
     * The payload is the integer 0 encoded by WiChangeData.IntToBytes; doBleWrite and
     * doBleWriteFail below report success and failure of this write.
     */
    public void resetSleepHistory(){
        byte[] byteCount = WiChangeData.IntToBytes(0);
        byte[] byteBuf = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteCount,0,byteCount.length);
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
        Log.d(TAG, "onResetSleepHistory");
        EventBusManager.postMsgEvent(R.id.msg_reset_sleep_history_count_success);
    }

    @Override
    public void doBleWriteFail(BleWriteData writeData, int errorCode) {
        Log.d(TAG, "onResetSleepHistoryFail code: " + errorCode);
        EventBusManager.postMsgEvent(R.id.msg_reset_sleep_history_count_fail);
    }

    /**
     * There is no length check here; the whole reply is passed to ByteToInt and the result is
     * posted under KEY_DATA.
     */
    @Override
    public void doBleReadData(BleReadData readData, byte[] byteBuf) {
        int nCount = WiChangeData.ByteToInt(byteBuf);
        MessageEvent messageEven = new MessageEvent(R.id.msg_get_sleep_history_count_success);
        messageEven.putInt("KEY_DATA", nCount);
        EventBusManager.postMsgEvent(messageEven);
    }

    @Override
    public void doBleReadDataFail(BleReadData readData, int errorCode) {
        EventBusManager.postMsgEvent(R.id.msg_get_sleep_history_count_fail);
    }
}
