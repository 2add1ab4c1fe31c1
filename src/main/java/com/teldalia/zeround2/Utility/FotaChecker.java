/*
 * Runs an asynchronous firmware-update check for a connected wearable. After start() registers
 * mFotaCallback, checkFotaUpgrade queues a listener and asks the device for its version. The
 * version callback caches that version, requests device info, builds a map of capabilities, parses
 * brand and module, and asks RockService for firmware. Failures along the chain call notifyFailed
 * and the firmware answer calls notifySuccess, and either one settles every listener queued so
 * far.
 */
package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mediatek.ctrl.fota.common.FotaOperator;
import com.mediatek.ctrl.fota.common.FotaVersion;
import com.mediatek.ctrl.fota.common.IFotaOperatorCallback;
import com.mediatek.wearable.DeviceInfo;
import com.mediatek.wearable.DeviceInfoListener;
import com.mediatek.wearable.WearableManager;
import com.valvivia.gota.FirmwareInfo;
import com.valvivia.gota.ICallBack;
import com.valvivia.gota.RockService;

import java.util.ArrayList;
import java.util.HashMap;

public class FotaChecker {
    private static final String TAG=FotaChecker.class.getSimpleName();

    /**
     * Null until start() and again after stop(); while it is null, checkFotaUpgrade fails at once.
     */
    private FotaOperator fo;
    private Context ctx;
    ArrayList<FotaCheckListener> listeners=new ArrayList<>();
    public FotaChecker(Context context){
        ctx = context;
    }
    /**
     * A second call while started neither fetches the operator again nor registers the callback
     * twice.
     */
    public void start(){
        if (fo == null) {
            fo = FotaOperator.getInstance(ctx);
            fo.registerFotaCallback(mFotaCallback);
        }
    }
    /**
     * Listeners that are still queued stay queued and are not notified here.
     */
    public void stop(){
        if(fo!=null){
            fo.unregisterFotaCallback(mFotaCallback);
        }
        fo=null;
    }
    /**
     * Stores val as text only when it is non-null and non-empty: true becomes "true", 240 becomes
     * "240", and an empty string leaves the key absent.
     */
    private void setCustomDevInfo(HashMap<String,String> info, String key, Object val) {
        String infoVal=null;
        if(val instanceof String){
            infoVal=(String)val;
        }else if(val!=null)
            infoVal=String.valueOf(val);

        if (infoVal!=null&&!infoVal.isEmpty()) {
            info.put(key,infoVal);
        }
    }


    private  IFotaOperatorCallback mFotaCallback = new IFotaOperatorCallback() {
        @Override
        public void onConnectionStateChange(int i) {

        }

        @Override
        public void onFotaTypeReceived(int type) {

        }

        @Override
        public void onFotaVersionReceived(FotaVersion fotaVersion) {


            if(fotaVersion==null){
                notifyFailed();
            }
            else {
                // Cached before the device-info lookup, so these values are saved even if later
                // steps fail.
                MySharedPreferences.SetFirmWareName(fotaVersion.mVersionString);
                MySharedPreferences.SetFirmWareVersion(fotaVersion.mReleaseDateString);
                getDeviceInfo(fotaVersion);
            }
        }
        @Override
        public void onStatusReceived(int i) {

        }

        @Override
        public void onProgress(int i) {

        }

        @Override
        public void onCustomerInfoReceived(String s) {

        }

    };
    /**
     * Removing and then adding keeps one entry per listener when it retries before the earlier
     * check answers. A false return has already failed every queued listener, l included; true
     * only means the request was sent, and the result arrives later through the listener.
     */
    public boolean checkFotaUpgrade(FotaCheckListener l){
        listeners.remove(l);
        listeners.add(l);
        // 4: request the version currently on the device
        if (fo == null || !fo.sendFotaVersionGetCommand(4)) {
            notifyFailed();
            return false;
        }
        else
            return true;
    }
    private void getDeviceInfo(FotaVersion fotaVersion){
        WearableManager wm=WearableManager.getInstance();
        if(wm==null){
            notifyFailed();
            return;
        }

        wm.getDeviceInfo(new DeviceInfoListener() {
            @Override
            public void notifyDeviceInfo(DeviceInfo deviceInfo) {
                if (deviceInfo == null) {
                    notifyFailed();
                    return;
                }
                HashMap<String,String> info=new HashMap<>();
                setCustomDevInfo(info,"supportGPS",deviceInfo.isSupportGPS());
                setCustomDevInfo(info,"supportGSM",deviceInfo.isSupportGSM());
                setCustomDevInfo(info,"version",deviceInfo.getVersion());
                setCustomDevInfo(info,"TemperatureSensor",deviceInfo.getTemperatureSensor());
                setCustomDevInfo(info,"model",deviceInfo.getModel());
                setCustomDevInfo(info,"maxMemory",deviceInfo.getMaxMemory());
                setCustomDevInfo(info,"magneticSensor",deviceInfo.getMagneticSensor());
                setCustomDevInfo(info,"lcdHeight",deviceInfo.getLcdHeight());
                setCustomDevInfo(info,"lcdWidth",deviceInfo.getLcdWidth());
                setCustomDevInfo(info,"HumiditySensor",deviceInfo.getHumiditySensor());
                setCustomDevInfo(info,"HRSensor",deviceInfo.getHRSensor());
                setCustomDevInfo(info,"GyroSensor",deviceInfo.getGyroSensor());
                setCustomDevInfo(info,"GSensor",deviceInfo.getGSensor());
                setCustomDevInfo(info,"brand",deviceInfo.getBrand());

                // Put directly, so unlike the keys above, the device id is stored even when it is
                // null or empty.
                info.put("sn",fotaVersion.mDeviceIdString);
                checkRockService(fotaVersion,info);
            }
        });
    }

    private void checkRockService(FotaVersion fotaVersion, HashMap<String, String> info) {
        String mdAndBr = fotaVersion.mModuleString;
        if(TextUtils.isEmpty(mdAndBr)){
            notifyFailed();
            return;
        }
        int pos = mdAndBr.indexOf("////");

        String brandString ;
        String moduleString ;
        // Example: "_Br////Md_" gives pos 3, so brand is substring(1,3) "Br" and module is
        // substring(7,9) "Md"; the first and last characters are dropped. With no separator, or
        // one at index 0, the whole string becomes the module and the brand defaults to "MTK".
        if(pos > 0) {
            brandString = mdAndBr.substring(1, pos);//prevent the same split char at beginning.
            int startPos = pos + "////".length();
            int endPos = mdAndBr.length()-1;
            moduleString = mdAndBr.substring(startPos,endPos);
        }else {
            moduleString = mdAndBr;
            brandString = "MTK";
        }
        // A non-empty brand reported by the device overrides the parsed or default one.
        if(fotaVersion.mBrandString !=null &&!fotaVersion.mBrandString.isEmpty()){
            brandString =fotaVersion.mBrandString;
        }
        RockService.setDevInfo(brandString, moduleString, fotaVersion.mVersionString, "mtk", info);
        // Only onError and onSuccess settle the check; download progress is ignored.
        RockService.checkFirmware(new ICallBack() {
            @Override
            public void onError(int error_none) {
                // 2: network error
                if (2 == error_none) {
                    Log.d(TAG, "[mCheckNewVersionCallback] [onNetworkError] enter");
                } else {
                    Log.d(TAG, "[mCheckNewVersionCallback] [onSystemError] enter");
                }
                notifyFailed();
            }

            @Override
            public void onSuccess(FirmwareInfo firmwareInfo) {
                notifySuccess(info,fotaVersion,firmwareInfo);
            }

            @Override
            public void onDownloading(int i) {

            }
        });



    }

    /**
     * Swapping in a new list first means each queued listener is called once. A listener that
     * calls checkFotaUpgrade from its callback waits for the next check instead of rejoining this
     * loop.
     */
    private void notifyFailed(){
        ArrayList<FotaCheckListener> temp=listeners;
        //prevent listener have cyclic list force endless loop on back using this existing list.
        listeners=new ArrayList<>();
        for(FotaCheckListener l:temp){
            l.onFotaCheckedFailed();
        }

    }
    /**
     * Hands the capability map, the device version and the RockService answer to every listener
     * queued for this check, using the same list swap as notifyFailed.
     */
    private void notifySuccess(HashMap<String,String> info,FotaVersion fotaVersion,FirmwareInfo firmwareInfo){
        ArrayList<FotaCheckListener> temp=listeners;
        //prevent listener have cyclic list force endless loop on back using this existing list.
        listeners=new ArrayList<>();
        for(FotaCheckListener l:temp){
            l.onFotaChecked(info,fotaVersion,firmwareInfo);
        }
    }

    /**
     * Each queued listener gets at most one of these per registration and must call
     * checkFotaUpgrade again for a later check.
     */
    public interface FotaCheckListener{
        void onFotaChecked(HashMap<String,String> info, FotaVersion fotaVersion, FirmwareInfo firmwareInfo);
        void onFotaCheckedFailed();
    }

}
