/*
 * Reads and writes the device clock as a six-byte record: a four-byte date, a one-byte time zone
 * and a one-byte summer-time flag. A read result is split into those three fields and posted as a
 * date-time success MessageEvent. Writes and failures each post their own message id. The byte
 * conversions are left to WiChangeData.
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
import com.ralledex.ble.BleReadDataListener;
import com.ralledex.ble.BleWriteData;
import com.ralledex.ble.BleWriteDataListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class WiDateTimeWorker extends AbsBleWorker implements BleReadDataListener, BleWriteDataListener {
    private static final String TAG = WiDateTimeWorker.class.getSimpleName();

    public WiDateTimeWorker(Context context, BleAccess access, String service, String characteristic) {
        super(context, access, service, characteristic);
    }

    @Override
    public void doBleReadData(BleReadData data, byte[] byteBuf) {
        // Payload: 4 bytes date, 1 byte time zone, 1 byte summer time flag
        if (byteBuf.length != 6) {
            // A wrong length is only logged, so callers get neither a success nor a fail message
            // for that read.
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }

        Date theTime;
        int theTimeZone;
        int theSummer;
        byte[] byteDate = new byte[4];
        byte[] byteTz = new byte[1];
        byte[] byteSummer = new byte[1];
        // The length check guarantees that each read call finds its bytes, taken in the order 4,
        // 1, 1.
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
            bInput.read(byteDate, 0, 4);
            theTime = WiChangeData.ChangeByteToDate(byteDate);
            bInput.read(byteTz, 0, 1);
            theTimeZone = WiChangeData.ByteToInt(byteTz, 0, 1);
            bInput.read(byteSummer, 0, 1);
            theSummer = WiChangeData.ByteToInt(byteSummer, 0, 1);
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }

        onGetDateTime(theTime, theTimeZone, theSummer);
    }

    /**
     * The date goes under KEY_DATA as a Serializable, the time zone under KEY_DATA2 and the summer
     * flag under KEY_DATA3.
     */
    private void onGetDateTime(Date date, int theTimeZone, int theSummer) {
        Log.d(TAG, "onGetDateTime:  date: " + date);
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_GET_DATE_TIME_SUCCESS);
        messageEvent.putSerializable("KEY_DATA", date);
        messageEvent.putInt("KEY_DATA2", theTimeZone);
        messageEvent.putInt("KEY_DATA3", theSummer);
        EventBusManager.postMsgEvent(messageEvent);
    }


    /**
     * Ignored if a read is already pending, because the base read allows only one at a time.
     */
    public void getDateTime() {
        read();
    }

    /**
     * Mirrors the read layout. The time zone and summer flag are cast to one byte each, keeping
     * only the low eight bits, e.g. a time zone of 300 is sent as 44 and -5 as 0xFB.
     */
    public void setDateTime(Date curDateTime, int timeZone, int theSummer) {
        byte[] byteDateData;
        byte[] byteDate = WiChangeData.ChangeDateToByte(curDateTime);
        byte[] byteTimeZone = new byte[1];
        byteTimeZone[0] = (byte) timeZone;
        byte[] byteTheSummer = new byte[1];
        byteTheSummer[0] = (byte) theSummer;

        // Of these stream calls, only close declares IOException. If one is caught, nothing is
        // written and no message is posted.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteDate, 0, byteDate.length);
            out.write(byteTimeZone, 0, byteTimeZone.length);
            out.write(byteTheSummer, 0, byteTheSummer.length);
            byteDateData = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }

        write(byteDateData);
    }

    /**
     * Read failures post the get-fail message, including a read that arrives while a write is
     * pending.
     */
    @Override
    public void doBleReadDataFail(BleReadData data, int i) {
        Log.d(TAG, "onGetDateTimeFail: code: " + i);
        MessageEvent messageEvent = new MessageEvent(R.id.msg_get_date_time_fail);
        EventBusManager.postMsgEvent(messageEvent);
    }

    @Override
    public void doBleWrite(BleWriteData data) {
        Log.d(TAG, "onSetDateTime");
        MessageEvent messageEvent = new MessageEvent(R.id.msg_set_date_time_success);
        EventBusManager.postMsgEvent(messageEvent);
    }

    @Override
    public void doBleWriteFail(BleWriteData data, int i) {
        Log.d(TAG, "onSetDateTimeFail: code: " + i);
        MessageEvent messageEvent = new MessageEvent(R.id.msg_set_date_time_fail);
        EventBusManager.postMsgEvent(messageEvent);
    }
}
