/*
 * Runs as a foreground service that checks for a firmware upgrade and reports the outcome as a
 * MessageEvent through EventBusManager. A FotaChecker is created and started in onCreate and
 * stopped in onDestroy, so every check runs between those two calls. Each start command first
 * re-arms a repeating alarm aimed at AlarmReceiver and then runs one check.
 */
package com.teldalia.zeround2.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.FotaChecker;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.teldalia.zeround2.receiver.AlarmReceiver;
import com.mediatek.ctrl.fota.common.FotaVersion;
import com.valvivia.gota.FirmwareInfo;

import java.util.HashMap;

public class DoPollingService extends Service {
    public static final String KEY_DEVICEID = "deviceId";
    public static final String KEY_VERSION = "curVersion";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_MODEL = "model";
    public static final String KEY_BRAND = "brand";

    private final String TAG = DoPollingService.class.getSimpleName();
    private FotaChecker fotaChecker;

    public DoPollingService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification id 1 with an empty Notification keeps the service in the foreground for its
        // whole life.
        startForeground(1, new Notification());
        fotaChecker = new FotaChecker(this);
        fotaChecker.start();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d("TAG", "DoPollingService onStartCommand");
        resetPollingAlarm();
        doPolling();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        fotaChecker.stop();
        super.onDestroy();
    }

    /**
     * Each outcome posts one message. Non-null firmware info gives the get-update message, null
     * gives the no-update message, and a failed check gives the error message.
     */
    private void doPolling() {
        fotaChecker.checkFotaUpgrade(new FotaChecker.FotaCheckListener() {
            @Override
            public void onFotaChecked(HashMap<String, String> params, FotaVersion fotaVersion, FirmwareInfo firmwareInfo) {
                if (firmwareInfo != null) {
                    Log.d(TAG, " onSuccess update");
                    sendCheckedUpdateBroadcast();
                } else {
                    Log.d(TAG, "onSuccess no update");
                    MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_MSG_ID_NO_UPDATE_FIRMWARE);
                    EventBusManager.postMsgEvent(messageEvent);
                }
            }

            @Override
            public void onFotaCheckedFailed() {
                MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_MSG_ID_ERR_UPDATE_FIRMWARE);
                EventBusManager.postMsgEvent(messageEvent);
                Log.d(TAG, "onError");
            }
        });

    }

    private void sendCheckedUpdateBroadcast() {
        MessageEvent messageEvent = new MessageEvent(MessageEvent.MSG_ID_MSG_ID_GET_UPDATE_FIRMWARE);
        EventBusManager.postMsgEvent(messageEvent);
    }

    private void resetPollingAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // AlarmManager replaces the earlier alarm instead of adding another.
        PendingIntent appIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Example: at elapsed time T the first alarm is set for T plus 10 seconds plus 12 hours,
        // and it then repeats about every 12 hours. The timing is inexact, and the alarm can wake
        // the device.
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 10 * 1000;
        long delayTime = AlarmManager.INTERVAL_HOUR * 12;
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + delayTime, delayTime, appIntent);
    }

}
