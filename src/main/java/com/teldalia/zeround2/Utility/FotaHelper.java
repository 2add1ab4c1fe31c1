/*
 * Collects a wearable's capabilities into a string map that callers read afterwards. genDevInfo
 * empties the map and asks WearableManager for device info, and the map fills only when the
 * listener fires. So getCustomDevInfo may return an empty or partly filled map if it is read too
 * early, or if no manager or device info was available.
 */
package com.teldalia.zeround2.Utility;

import android.content.Context;

import com.mediatek.wearable.DeviceInfo;
import com.mediatek.wearable.DeviceInfoListener;
import com.mediatek.wearable.WearableManager;

import java.util.HashMap;

public class FotaHelper {
    private Context ctx;
    private HashMap<String,String> customDevInfo;
    public FotaHelper(Context context){
        ctx=context;
        customDevInfo=new HashMap<>();
    }
    /**
     * Returns the live map, not a copy, so later genDevInfo calls clear and refill what the caller
     * holds.
     */
    public HashMap<String,String> getCustomDevInfo(){
        return customDevInfo;
    }
    public void genDevInfo(){
        // Cleared before the request so that keys from an earlier lookup do not survive one that
        // returns nothing.
        customDevInfo.clear();
        WearableManager wm=WearableManager.getInstance();
        if(wm==null)return;
        wm.getDeviceInfo(new DeviceInfoListener() {
            @Override
            public void notifyDeviceInfo(DeviceInfo deviceInfo) {
                if (deviceInfo == null) {
                    return;
                }
                setCustomDevInfo("supportGPS",deviceInfo.isSupportGPS());
                setCustomDevInfo("supportGSM",deviceInfo.isSupportGSM());
                setCustomDevInfo("version",deviceInfo.getVersion());
                setCustomDevInfo("TemperatureSensor",deviceInfo.getTemperatureSensor());
                setCustomDevInfo("model",deviceInfo.getModel());
                setCustomDevInfo("maxMemory",deviceInfo.getMaxMemory());
                setCustomDevInfo("magneticSensor",deviceInfo.getMagneticSensor());
                setCustomDevInfo("lcdHeight",deviceInfo.getLcdHeight());
                setCustomDevInfo("lcdWidth",deviceInfo.getLcdWidth());
                setCustomDevInfo("HumiditySensor",deviceInfo.getHumiditySensor());
                setCustomDevInfo("HRSensor",deviceInfo.getHRSensor());
                setCustomDevInfo("GyroSensor",deviceInfo.getGyroSensor());
                setCustomDevInfo("GSensor",deviceInfo.getGSensor());
                setCustomDevInfo("brand",deviceInfo.getBrand());

            }
        });
    }

    /**
     * Null and empty values are skipped; other values are stored through String.valueOf, so true
     * becomes "true".
     */
    private void setCustomDevInfo(String key, Object val) {
        String infoVal=null;
        if(val instanceof String){
            infoVal=(String)val;
        }else if(val!=null)
            infoVal=String.valueOf(val);

        if (infoVal!=null&&!infoVal.isEmpty()) {
            customDevInfo.put(key,infoVal);
        }
    }

}
