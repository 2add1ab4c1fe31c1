/*
 * Static facade over a single shared RockServiceImpl, which start() creates and which must exist
 * before any other call has effect. Every method other than start() only logs "init error" when
 * start() has not run. In that case checkFirmware and downloadFirmware also report error code 4
 * through the caller's callback, so the caller always hears back. setDevInfo rebuilds the session
 * from device details, and reportUpdateResult maps two flags onto IActions codes.
 */
package com.valvivia.gota;

import android.app.Application;

import com.raldavel.util.Logger;
import com.valvivia.gota.internal.IActions;
import com.valvivia.gota.internal.RockServiceImpl;

import java.io.File;
import java.util.HashMap;

public class RockService 
{
    public static final String LIB_VER = "3.1.1.1228";
    private static RockServiceImpl rockSvc = null;

    public static void start(Application context, int serviceType, boolean logOpen)
    {
        // Logging is reconfigured on every call, but the implementation is created and started
        // only on the first call, so later calls keep the original serviceType.
        Logger.setEnabled(logOpen);
        Logger.open(context, "RockLib", 4, 0);
        if(rockSvc == null)
        {
            rockSvc = new RockServiceImpl(serviceType);
            rockSvc.start(context);
        }
    }

    public static void setDevInfo(String brand, String model, String fwVer, String channel, HashMap<String, String> customDevInfo)
    {
        if(rockSvc != null)
        {
            // Any running session is stopped before a new one is built from the new device
            // details; false is passed here, whereas cancelSession passes true.
            rockSvc.stopSession(false);
            
            rockSvc.initSession(channel, brand, model, fwVer);
            rockSvc.setCustomDeviceInfo(customDevInfo);
        }
        else
        {
            Logger.error("init error");
        }            
    }

    public static void checkFirmware(ICallBack result)
    {
        if(rockSvc != null)
        {
            rockSvc.FwCheckStart(result);
        }
        else
        {
            Logger.error("init error");
            result.onError(4);
        }            
    }

    public static void downloadFirmware(File dlPath, ICallBack result)
    {
        if(rockSvc != null)
        {
            rockSvc.fwDownloadStart(dlPath, result);
        }
        else
        {
            Logger.error("init error");
            result.onError(4);
        }            
    }

    public static void cancelSession()
    {
        if(rockSvc != null)
        {
            rockSvc.stopSession(true);
        }
        else
        {
            Logger.error("init error");
        }            
    }

    public static void reportUpdateResult(boolean successStatus, boolean cancelState)
    {
        Logger.info("report update result = " + successStatus);
        if(rockSvc != null)
        {
            // Success takes precedence over cancel: if both flags are true, ACTION_SUCCESS is
            // reported, and ACTION_FAIL is reported only when both are false.
            if(successStatus)
                rockSvc.reportState(IActions.ACTION_SUCCESS);
            else if(cancelState)
                rockSvc.reportState(IActions.ACTION_CANCEL);
            else
                rockSvc.reportState(IActions.ACTION_FAIL);
        }
        else
        {
            Logger.error("init error");
        }
    }

    public static void setSalesData(Object dataObj)
    {
        if(rockSvc != null)
        {
            rockSvc.setSalesTrackData(dataObj);
        }
        else
        {
            Logger.error("init error");
        }
    } 
}
