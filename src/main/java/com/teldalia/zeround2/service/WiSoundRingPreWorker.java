/*
 * Writes a two-byte ring setting to a BLE characteristic, ring type followed by ring id, and
 * checks the length of replies read back through the AbsBleWorker callbacks it overrides. The
 * failure and write-completion callbacks are empty, so nothing is logged or posted for them.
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

//获取或设置对应得音乐
public class WiSoundRingPreWorker extends AbsBleWorker {
    private static final String TAG = WiSoundRingPreWorker.class.getSimpleName();

    public WiSoundRingPreWorker(Context context, BleAccess access, String serviceId, String characteristicId) {
        super(context, access, serviceId, characteristicId);
    }

    @Override
    public void doBleReadData(BleReadData bleReadData, byte[] byteBuf) {
        // Replies must be exactly three bytes long; any other length is logged and ignored.
        if (byteBuf.length != 3) {
            Log.e(TAG, "ERROR : Received data from device is incorrect.");
            return;
        }

        byte[] byteRingType = new byte[1];
        byte[] byteRingID = new byte[1];

        try {
            ByteArrayInputStream bInput = new ByteArrayInputStream(byteBuf);
            bInput.read(byteRingType, 0, 1);
            int nRingType = WiChangeData.ByteToInt(byteRingType);

            bInput.read(byteRingID, 0, 1);
            int nRingID = WiChangeData.ByteToInt(byteRingID);
            bInput.close();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
        }
    }

    @Override
    public void doBleReadDataFail(BleReadData bleReadData, int status) {

    }

    @Override
    public void doBleWrite(BleWriteData bleWriteData) {

    }

    @Override
    public void doBleWriteFail(BleWriteData bleWriteData, int status) {

    }

    /**
     * Sends the pair as two bytes in the order type, then id; neither argument is range-checked.
     */
    public void setSoundRingPre(int ringtype, int ringId) {
        byte[] byteDataBuf;

        byte[] byteRingType = new byte[1];
        byte[] byteRingID = new byte[1];
        // The cast keeps only the low 8 bits, so 300 is sent as 44 and -1 as 0xFF.
        byteRingType[0] = (byte) ringtype;
        byteRingID[0] = (byte) ringId;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(byteRingType, 0, byteRingType.length);
            out.write(byteRingID, 0, byteRingID.length);
            byteDataBuf = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "ERROR : Byte array combined fail.");
            return;
        }
        // Skipped if assembling the buffer threw IOException.
        write(byteDataBuf);
    }
}
