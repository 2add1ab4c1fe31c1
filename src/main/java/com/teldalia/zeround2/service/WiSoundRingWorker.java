/*
 * Sets and reads ring settings on a BLE characteristic through AbsBleWorker callbacks.
 * setSoundRing writes one group of three bytes: ring type, ring id, vibration id. A read reply
 * must carry two such groups, six bytes in all. These become two SoundRingInfo objects, posted
 * together in one MSG_ID_GET_SOUNG_RING_SUCCESS event. A failed read posts
 * MSG_ID_GET_SOUNG_RING_FAIL, while write results are only logged.
 */
package com.teldalia.zeround2.service;

import android.content.Context;
import android.util.Log;

import com.teldalia.zeround2.client.json.SoundRingInfo;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//获取或设置对应得音乐
public class WiSoundRingWorker extends AbsBleWorker {
    private static final String TAG = WiSoundRingWorker.class.getSimpleName();

    public WiSoundRingWorker(Context context, BleAccess access, String serviceId, String characteristicId) {
        super(context, access, serviceId, characteristicId);
    }

    @Override
    public void doBleWrite(BleWriteData bleWriteData) {
        // Only logged; callers get no event when the write completes.
        Log.d(TAG, "onSetSoundRing characteristic : " + characteristic);
    }

    @Override
    public void doBleWriteFail(BleWriteData bleWriteData, int status) {
        Log.d(TAG, "onSetSoundRingFail characteristic : status : " + status);
    }

    /**
     * Arguments are not checked; each is truncated to its low 8 bits, so 257 becomes 1.
     */
    public void setSoundRing(int ringtype, int ringId, int vibrationId) {
        byte[] byteDataBuf;

        byte[] byteRingType = new byte[1];
        byte[] byteRingID = new byte[1];
        byte[] byteVibrationId = new byte[1];

        byteRingType[0] = (byte) ringtype;
        byteRingID[0] = (byte) ringId;
        byteVibrationId[0] = (byte) vibrationId;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The byte order on the wire is type, id, vibration, the same order as the first group
            // parsed in doBleReadData.
            out.write(byteRingType, 0, byteRingType.length);
            out.write(byteRingID, 0, byteRingID.length);
            out.write(byteVibrationId, 0, byteVibrationId.length);
            byteDataBuf = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        write(byteDataBuf);
    }

    @Override
    public void doBleReadData(BleReadData bleReadData, byte[] byteBuf) {
        // Anything other than exactly six bytes is logged and dropped, and neither event is
        // posted.
        if (byteBuf.length != 6) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }

        byte[] byteRingType = new byte[1];
        byte[] byteRingID = new byte[1];
        byte[] byteVibrationId = new byte[1];

        int nRingType, nRingID, nVibrationId;
        byte[] byteRingType2 = new byte[1];
        byte[] byteRingID2 = new byte[1];
        byte[] byteVibrationId2 = new byte[1];

        int nRingType2, nRingID2, nVibrationId2;
        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
            bInput.read(byteRingType, 0, 1);
            // Assigning a byte to an int sign-extends it, so a wire value of 0xFF arrives as -1,
            // not 255.
            nRingType = byteRingType[0];

            bInput.read(byteRingID, 0, 1);
            nRingID = byteRingID[0];

            bInput.read(byteVibrationId, 0, 1);
            nVibrationId = byteVibrationId[0];

            // Bytes 3-5 form the second group, in the same type, id, vibration order.
            bInput.read(byteRingType2, 0, 1);
            nRingType2 = byteRingType2[0];
            // 第二组的铃声类型固定为 1
            nRingType2 = 1;

            bInput.read(byteRingID2, 0, 1);
            nRingID2 = byteRingID2[0];

            bInput.read(byteVibrationId2, 0, 1);
            nVibrationId2 = byteVibrationId2[0];
            bInput.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        Log.d(TAG, "onGetSoundRing characteristic : " + characteristic
                + " ringType: " + nRingType + "ringId: vibrationId: " + nVibrationId);

        // One event carries both groups: the first under KEY_DATA and the second under KEY_DATA2,
        // each as a Serializable SoundRingInfo.
        MessageEvent msgSound = new MessageEvent(MessageEvent.MSG_ID_GET_SOUNG_RING_SUCCESS);

        SoundRingInfo sendAlarmInfo = new SoundRingInfo();
        SoundRingInfo sendAlarmInfo2 = new SoundRingInfo();
        sendAlarmInfo.ringType = nRingType;
        sendAlarmInfo.ringId = nRingID;
        sendAlarmInfo.vibrationId = nVibrationId;
        sendAlarmInfo2.ringType = nRingType2;
        sendAlarmInfo2.ringId = nRingID2;
        sendAlarmInfo2.vibrationId = nVibrationId2;
        List<SoundRingInfo> sound = null;
        sound = new ArrayList<>();
        sound.add(sendAlarmInfo);
        msgSound.putSerializable("KEY_DATA", sendAlarmInfo);
        msgSound.putSerializable("KEY_DATA2", sendAlarmInfo2);
        EventBusManager.postMsgEvent(msgSound);
    }

    @Override
    public void doBleReadDataFail(BleReadData bleReadData, int status) {
        Log.d(TAG, "onGetSoundRingFail characteristic : status: " + status);
        // A failure event with no payload is posted, so subscribers learn that the read did not
        // complete.
        MessageEvent msgSound = new MessageEvent(MessageEvent.MSG_ID_GET_SOUNG_RING_FAIL);
        EventBusManager.postMsgEvent(msgSound);
    }

}
