/*
 * Serialises GATT actions so that at most one runs at a time. appendAction queues an action and
 * starts work when the queue is enabled and idle; notifyToWork runs actions until one starts
 * successfully, then waits. The caller must call doNextAction when that operation completes;
 * otherwise a 10 second timeout on the handler reports failure and moves on. Public methods and
 * the timeout runnable all synchronise on the queue instance.
 */
package com.ralledex.ble.sync;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.ralledex.ble.BleAccess;

import java.util.ArrayDeque;
import java.util.Queue;

public class BleSyncQueue {
    private static final String TAG = BleAccess.class.getSimpleName();
    Queue<BleSyncAction> queue = new ArrayDeque<BleSyncAction>();
    boolean isWorking = false;
    boolean isEnabled = false;
    /**
     * new Handler() binds to the constructing thread's Looper, so the queue must be created on a
     * thread that has one.
     */
    Handler handler = new Handler();

    BleSyncAction curAction;
    private long timeoutAt;

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (BleSyncQueue.this) {
                // Ignores stale runs: work already finished, or a newer action pushed timeoutAt
                // later.
                if (!isWorking || SystemClock.uptimeMillis() < timeoutAt) return;
                Log.w(TAG, "Action timeout!!!");

                curAction.onFail();
                setWorkFinish();
                notifyToWork();
            }
        }
    };

    public synchronized void appendAction(BleSyncAction action) {
        queue.add(action);
        Log.d(TAG, "appendAction count: " + queue.size());
        notifyToWork();
    }

    public synchronized void notifyToWork() {
        // While disabled, appended actions stay queued; enable alone does not start them, a later
        // appendAction or doNextAction does.
        if (!isEnabled) return; // disabled
        if (!isWorking) {
            while (true) {
                // Set before exec so that a listener calling appendAction from onFail on this
                // thread sees the queue busy and does not recurse.
                isWorking = true;
                BleSyncAction action = queue.poll();
                if (action == null) {
                    setWorkFinish();
                    break; // queue is empty
                }
                // A failed start clears isWorking, so the loop tries the next action; for a queue
                // of [bad, good], bad fails and then good starts and is waited on.
                if (action.exec() == false) {
                    setWorkFinish();
                } else {
                    setupTimeout(action);
                }
                // stop once an action is running; after a failed one, go on with the next
                if (isWorking) break;
            }
        }
    }

    public synchronized void setWorkFinish() {
        // Cancels the pending timeout so it cannot fail an action that has already completed.
        handler.removeCallbacks(timeoutRunnable);
        isWorking = false;
    }

    public synchronized void doNextAction() {
        Log.d(TAG, "doNextAction count: " + queue.size());
        setWorkFinish();
        notifyToWork();
        Log.d(TAG, "doNextAction finish count: " + queue.size());
    }

    public synchronized void enable() {
        isEnabled = true;
    }

    public synchronized void disable() {
        isEnabled = false;
    }

    private void setupTimeout(BleSyncAction action) {
        handler.removeCallbacks(timeoutRunnable);
        curAction = action;
        // Deadline in uptime milliseconds, the same clock that postAtTime uses.
        timeoutAt = SystemClock.uptimeMillis() + 10000;
        handler.postAtTime(timeoutRunnable, timeoutAt); // 10s timeout
    }
}
