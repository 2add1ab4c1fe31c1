// Stand-in for the MediaTek SDK's NotificationController (device SDK, not rebuilt): sends call, SMS and app notifications to the watch.
package com.mediatek.ctrl.notification;

import android.content.Context;

import com.mediatek.wearable.WearableManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is sent while the watch is not connected.
 */
public class NotificationController {
    private static NotificationController sInstance = null;

    // What the watch has received, in order
    private final List<NotificationData> mSentNotifications = new ArrayList<>();
    // Call and SMS messages the watch has received: {"call"|"sms", number, sender, content, missed call count}
    private final List<String[]> mSentMessages = new ArrayList<>();

    public static synchronized NotificationController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationController();
        }
        return sInstance;
    }

    public synchronized void sendCallMessage(String number, String sender, String content, int missedCallCount) {
        if (WearableManager.getInstance().isAvailable()) {
            mSentMessages.add(new String[]{"call", number, sender, content, String.valueOf(missedCallCount)});
        }
    }

    public synchronized void sendSmsMessage(String number, String sender, String content) {
        if (WearableManager.getInstance().isAvailable()) {
            mSentMessages.add(new String[]{"sms", number, sender, content, null});
        }
    }

    public synchronized void sendNotfications(NotificationData data) {
        if (WearableManager.getInstance().isAvailable()) {
            mSentNotifications.add(data);
        }
    }

    /** Stand-in: the app notifications the watch has received. */
    public synchronized List<NotificationData> getSentNotifications() {
        return new ArrayList<>(mSentNotifications);
    }

    /** Stand-in: the call and SMS messages the watch has received. */
    public synchronized List<String[]> getSentMessages() {
        return new ArrayList<>(mSentMessages);
    }
}
