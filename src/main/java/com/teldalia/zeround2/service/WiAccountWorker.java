/*
 * Worker that writes an account string to its characteristic through the base write path.
 */
package com.teldalia.zeround2.service;

import android.content.Context;

import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

public class WiAccountWorker extends AbsBleWorker {

    public WiAccountWorker(Context context, BleAccess access, String service, String characteristic) {
        super(context, access, service, characteristic);
    }

    @Override
    public void doBleReadData(BleReadData data, byte[] bytes) {
        String szAccount = new String(bytes);
    }

    @Override
    public void doBleReadDataFail(BleReadData data, int i) {
    }

    @Override
    public void doBleWrite(BleWriteData data) {
    }

    @Override
    public void doBleWriteFail(BleWriteData data, int i) {
    }

    /**
     * Encodes with the platform default charset and does no length check. enableWrite must have
     * been called first, or write finds no channel.
     */
    public void setAccount(String szAccount) {
        write(szAccount.getBytes());
    }
}
