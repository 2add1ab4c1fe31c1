package com.teldalia.zeround2.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.wearable.WearableManager;
import com.teldalia.zeround2.Utility.FotaHelper;
import com.teldalia.zeround2.Utility.MySharedPreferences;
import com.teldalia.zeround2.Utility.Utils;
import com.teldalia.zeround2.evenbus.EventBusManager;
import com.teldalia.zeround2.evenbus.MessageEvent;
import com.teldalia.zeround2.notification.CallService;

/**
 * Background service that forwards incoming/missed calls and SMS to the watch while each switch
 * is on, and keeps the watch's device info for the firmware screens.
 */
public class ZeService extends Service {
    private static final String TAG = ZeService.class.getSimpleName();
    private static ZeService sInstance = null;

    public FotaHelper fotaHelper;

    private CallService mCallService = null;
    private SmsReceiver mSmsReceiver = null;

    /**
     * Null until the service has been created.
     */
    public static ZeService getInstance() {
        return sInstance;
    }

    public static boolean isZeServiceActive() {
        return sInstance != null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        fotaHelper = new FotaHelper(this);
        EventBusManager.register(this);
        if (WearableManager.getInstance().isAvailable()) {
            fotaHelper.genDevInfo();
        }
        if (MySharedPreferences.GetCallServiceStatus()) {
            startCallService();
        }
        if (MySharedPreferences.GetSMSServiceStatus()) {
            startSmsService();
        }
    }

    @Override
    public void onDestroy() {
        stopCallService();
        stopSmsService();
        EventBusManager.unregister(this);
        sInstance = null;
        super.onDestroy();
    }

    /**
     * The device info is read again on every connection.
     */
    public void onEventMainThread(MessageEvent event) {
        if (event.getMessageId() == MessageEvent.MSG_ID_DEV_CONNECTED) {
            fotaHelper.genDevInfo();
        }
    }

    public boolean getCallServiceStatus() {
        return mCallService != null;
    }

    public void startCallService() {
        if (mCallService != null) {
            return;
        }
        Log.i(TAG, "startCallService");
        mCallService = new CallService(this);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mCallService, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopCallService() {
        if (mCallService == null) {
            return;
        }
        Log.i(TAG, "stopCallService");
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mCallService, PhoneStateListener.LISTEN_NONE);
        mCallService.stopCallService();
        mCallService = null;
    }

    public boolean getSmsServiceStatus() {
        return mSmsReceiver != null;
    }

    public void startSmsService() {
        if (mSmsReceiver != null) {
            return;
        }
        Log.i(TAG, "startSmsService");
        mSmsReceiver = new SmsReceiver();
        registerReceiver(mSmsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    public void stopSmsService() {
        if (mSmsReceiver == null) {
            return;
        }
        Log.i(TAG, "stopSmsService");
        unregisterReceiver(mSmsReceiver);
        mSmsReceiver = null;
    }

    /**
     * Joins the parts of each received SMS and sends sender and text to the watch.
     */
    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages == null || messages.length == 0) {
                return;
            }
            String number = messages[0].getOriginatingAddress();
            StringBuilder content = new StringBuilder();
            for (SmsMessage message : messages) {
                content.append(message.getMessageBody());
            }
            String sender = Utils.getContactName(context, number);
            Log.i(TAG, "SMS received from " + number);
            NotificationController.getInstance(context).sendSmsMessage(number, sender, content.toString());
        }
    }
}
