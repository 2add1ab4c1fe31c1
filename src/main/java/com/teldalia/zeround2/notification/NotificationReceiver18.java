package com.teldalia.zeround2.notification;

import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.ctrl.notification.NotificationData;
import com.teldalia.zeround2.Utility.BlockList;
import com.teldalia.zeround2.Utility.IgnoreList;

import java.util.ArrayList;

/**
 * Notification listener that forwards other apps' notifications to the watch. Notifications of
 * one app arriving close together are merged by the delay queue.
 */
public class NotificationReceiver18 extends NotificationListenerService {
    private static final String TAG = "AppManager/NotificationReceiver18";
    private static final int DELAY_TIME = 2000;

    private static boolean sConnected = false;
    private static boolean sEnabled = true;

    private NotificationDelayQueue mDelayQueue;

    /**
     * True while the system has this listener bound.
     */
    public static boolean isServiceActive() {
        return sConnected;
    }

    /**
     * With false, posted notifications are no longer forwarded.
     */
    public static void enable(boolean enable) {
        sEnabled = enable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDelayQueue = new NotificationDelayQueue(DELAY_TIME, new NotificationDelayQueue.Callback() {
            @Override
            public void doDelaySend(NotificationData data) {
                NotificationController.getInstance(NotificationReceiver18.this).sendNotfications(data);
            }
        });
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        sConnected = true;
        sEnabled = true;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        sConnected = false;
    }

    @Override
    public void onDestroy() {
        sConnected = false;
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!sEnabled || sbn == null) {
            return;
        }
        String packageName = sbn.getPackageName();
        // The exclusion list holds the app's own package.
        if (IgnoreList.getInstance().getExclusionList().contains(packageName)
                || IgnoreList.getInstance().getIgnoreList().contains(packageName)
                || BlockList.getInstance().getBlockList().contains(packageName)) {
            return;
        }
        Notification notification = sbn.getNotification();
        if (notification == null) {
            return;
        }

        // Inbox-style notifications carry one line per message; others a single text.
        Bundle extras = notification.extras;
        CharSequence title = null;
        ArrayList<String> textList = new ArrayList<String>();
        if (extras != null) {
            title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            if (lines != null) {
                for (CharSequence line : lines) {
                    textList.add(line.toString());
                }
            } else if (text != null) {
                textList.add(text.toString());
            }
        }
        if (textList.isEmpty() && notification.tickerText != null) {
            textList.add(notification.tickerText.toString());
        }
        if (title == null && textList.isEmpty()) {
            return;
        }

        NotificationData data = new NotificationData();
        data.setPackageName(packageName);
        data.setAppName(getAppName(packageName));
        data.setTitle(title == null ? null : title.toString());
        data.setTextList(textList.toArray(new String[textList.size()]));
        data.setWhen(notification.when);
        Log.i(TAG, "onNotificationPosted(), package=" + packageName);
        mDelayQueue.addData(data);
    }

    private String getAppName(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
