package com.teldalia.zeround2.notification;

import android.os.Handler;
import android.os.Message;

import com.mediatek.ctrl.notification.NotificationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * a queue can be delayed send data
 *
 */
public class NotificationDelayQueue {
    private static final String TAG = NotificationDelayQueue.class.getSimpleName();
    private static final int DELAY_MESSAGE = 0;

    /**
     * Pending items per package, kept in arrival order.
     */
    private Map<String, List<QueueItem>> dataMap = new HashMap<String, List<QueueItem>>();
    private int delay; // delay time,wait for more data for the same package
    private Callback callback;
    private Handler handler = new MyHandler();

    public interface Callback {
        void doDelaySend(NotificationData data);
    }

    /**
     * delay is in milliseconds, as passed to sendEmptyMessageDelayed.
     */
    public NotificationDelayQueue(int delay, Callback callback) {
        this.delay = delay;
        this.callback = callback;
    }

    /**
     * One timer serves all packages. Data added while it is pending waits only for the rest of
     * that window, not a full delay.
     */
    public void addData(NotificationData data) {
        List<QueueItem> list = dataMap.get(data.getPackageName());
        if (list == null) {
            list = new ArrayList<QueueItem>();
        }
        list.add(new QueueItem(data));
        dataMap.put(data.getPackageName(), list);
        // it should delay because more data not send yet
        if (!handler.hasMessages(DELAY_MESSAGE)) {
            handler.sendEmptyMessageDelayed(DELAY_MESSAGE, delay);
        }
    }

    /**
     * Sends at most one notification per package per flush. When several are queued, the one with
     * the most text entries wins and ties keep the earliest.
     */
    private void sendMergeData(List<QueueItem> list) {
        if (!list.isEmpty()) {
            if (list.size() == 1) {
                callback.doDelaySend(list.get(0).data);
            } else { // if there are some data, need merge them to one.
                // choose the longest content one to show
                NotificationData data = list.get(0).data;
                for (final QueueItem item : list) {
                    if (data.getTextList().length < item.data.getTextList().length) {
                        data = item.data;
                    }
                }
                callback.doDelaySend(data);
            }
        }
    }

    /**
     * onMessage should be only call in one thread, it need synchronized here
     */
    private class MyHandler extends Handler {
        /**
         * Built without a Looper argument, so the queue must be created on a Looper thread, and
         * callback runs there.
         */
        @Override
        public void handleMessage(Message msg) {
            synchronized (this) {
                // Iterates a copy because entries are removed from dataMap inside the loop.
                Map<String, List<QueueItem>> copyMap = new HashMap<String, List<QueueItem>>(dataMap);
                for (Map.Entry<String, List<QueueItem>> item : copyMap.entrySet()) {
                    List<QueueItem> list = item.getValue();
                    List<QueueItem> mergeList = new ArrayList<QueueItem>();
                    QueueItem firstItem = list.get(0);
                    for (final QueueItem queueItem : list) {
                        // Items are in arrival order, so this difference is zero or negative while
                        // the clock runs forward. With a positive delay each list is drained
                        // whole.
                        if (firstItem.when - queueItem.when < delay) {
                            mergeList.add(queueItem);
                        }
                    }
                    list.removeAll(mergeList);
                    if (list.isEmpty()) { // if data has all been merged, remove
                        // the key
                        dataMap.remove(item.getKey());
                    }
                    sendMergeData(mergeList);
                }
                // Anything still queued gets another full delay before the next flush.
                if (!dataMap.isEmpty()) {// if there's still some data in delay
                    // queue, add delayed message
                    handler.sendEmptyMessageDelayed(DELAY_MESSAGE, delay);
                }
            }
        }
    }

    private static class QueueItem {
        NotificationData data;
        long when;

        QueueItem(NotificationData data) {
            this.data = data;
            when = System.currentTimeMillis();
        }
    }
}
