/*
 * Writes a city name to its characteristic and posts a set-success or set-fail MessageEvent when
 * the write completes. getCityName issues a read through the base class.
 */
package com.teldalia.zeround2.service;

import android.content.Context;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.ralledex.ble.BleAccess;
import com.ralledex.ble.BleReadData;
import com.ralledex.ble.BleWriteData;

public class WiCityNameWorker extends AbsBleWorker {

    public WiCityNameWorker(Context context, BleAccess access, String service, String characteristic) {
        super(context, access, service, characteristic);
    }

    public void doBleReadData(BleReadData data, byte[] bytes) {
    }

    public void doBleReadDataFail(BleReadData data, int i) {

    }

    /**
     * Neither write message carries any data, only its id.
     */
    public void doBleWrite(BleWriteData bleWriteData) {
        MessageEvent messageEvent = new MessageEvent(R.id.msg_set_city_name_success);
        EventBusManager.postMsgEvent(messageEvent);
    }

    public void doBleWriteFail(BleWriteData bleWriteData, int i) {
        MessageEvent messageEvent = new MessageEvent(R.id.msg_set_city_name_fail);
        EventBusManager.postMsgEvent(messageEvent);
    }

    public void getCityName() {
        read();
    }

    /**
     * Encoded with the platform default charset. This needs enableWrite, and getCityName needs
     * enableRead.
     */
    public void setCityName(String szCityName) {
        write(szCityName.getBytes());
    }

}
