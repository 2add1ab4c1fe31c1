/*
 * Watches calls and the call log to report missed calls. onCallStateChanged remembers the last
 * ringing number. A ContentObserver on the call log recounts new missed calls on each change and,
 * when the count rises, posts a message to mHandler. The handler resolves the contact name, builds
 * the text and passes number, sender, content and count to NotificationController. stopCallService
 * unregisters the observer.
 */
package com.teldalia.zeround2.notification;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.teldalia.zeround2.R;
import com.teldalia.zeround2.Utility.Utils;
import com.mediatek.ctrl.notification.NotificationController;

import java.util.Timer;

public class CallService extends PhoneStateListener {

    private static final String TAG = "AppManager/CallService";
    private static final int MSG_NEED_UPDATE_MISSED_CALL = 100;

    private Context mContext = null;
    private int mLastState = TelephonyManager.CALL_STATE_IDLE;
    private String mIncomingNumber = null;
    private Timer mTimer = null;
    private MissedCallContentOberserver mMCOberserver = null;
    private ContentResolver mContentResolver = null;
    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs this object, so
     * missed-call reports and observer callbacks run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEED_UPDATE_MISSED_CALL:
                    // Uses the number from the most recent ringing state, which may belong to an
                    // earlier call if the call log changed for another reason.
                    String phoneNum = mIncomingNumber;
                    String sender = Utils.getContactName(mContext, phoneNum);
                    String content = getMessageContent(sender);
                    int missedCallCount = getMissedCallCount();
                    NotificationController.getInstance(mContext).sendCallMessage(mIncomingNumber, sender, content, missedCallCount);
                    break;
                default:
                    break;
            }
        }
    };

    public CallService(Context context) {
        Log.i(TAG, "CallService(), CallService created!");
        mContext = context;
        mContentResolver = context.getContentResolver();
        // mContext must already be set here, because the observer's field initializer queries the
        // missed-call count through it.
        mMCOberserver = new MissedCallContentOberserver(mHandler);
        try {
            // Registration failures are swallowed, so the object still exists but will never
            // report missed calls.
            mContentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, false, mMCOberserver);
        } catch (Exception ex) {

        }
    }

    public void stopCallService() {
        Log.i(TAG, "StopCallService(), CallService stoped!");
        // Releases the observer and resolver; the resolver field is null afterwards, so this
        // should be called only once.
        mContentResolver.unregisterContentObserver(mMCOberserver);
        mMCOberserver = null;
        mContentResolver = null;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.i(TAG, "onCallStateChanged(), incomingNumber" + incomingNumber);
        // Only a ringing state with a known number replaces mIncomingNumber; later idle or
        // off-hook states keep the last number.
        if (state == TelephonyManager.CALL_STATE_RINGING && incomingNumber != null) {
            mIncomingNumber = incomingNumber;
        }
        mLastState = state;
    }

    /**
     * Produces two lines, e.g. "<missed_call text>: Alice\r\nMissed Call Count:3". It queries the
     * count again, separately from the count passed alongside it.
     */
    private String getMessageContent(String sender) {
        StringBuilder content = new StringBuilder();
        content.append(mContext.getText(R.string.missed_call));
        content.append(": ");
        content.append(sender);
        content.append("\r\n");
        content.append("Missed Call Count:");
        content.append(getMissedCallCount());
        Log.i(TAG, "getMessageContent(), content=" + content);
        return content.toString();
    }

    private int getMissedCallCount() {
        StringBuilder queryStr = new StringBuilder();
        // Selection matches unseen missed calls: type equal to MISSED_TYPE and the new flag equal
        // to 1.
        queryStr.append(CallLog.Calls.TYPE).append(" = ").append(CallLog.Calls.MISSED_TYPE);
        queryStr.append(" AND ");
        queryStr.append(CallLog.Calls.NEW).append(" = 1");
        Log.i(TAG, "getMissedCallCount(), query string=" + queryStr);
        int missedCallCount = 0;
        // Without READ_CALL_LOG permission the count is 0, which the observer treats as no new
        // missed call.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return missedCallCount;
        }
        // Only _ID is projected because only the row count is used; a null cursor leaves the count
        // at 0.
        Cursor cur = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID}, queryStr.toString(), null,
                CallLog.Calls.DEFAULT_SORT_ORDER);
        if (cur != null) {
            missedCallCount = cur.getCount();
            cur.close();
        }
        Log.i(TAG, "getMissedCallCount(), missed call count=" + missedCallCount);
        return missedCallCount;
    }

    class MissedCallContentOberserver extends ContentObserver {

        /**
         * Baseline taken at construction, so calls already missed before registration do not
         * trigger a report.
         */
        private int mPreviousMissedCallCount = getMissedCallCount();
        private Handler mHandler = null;

        public MissedCallContentOberserver(Handler handler) {
            super(handler);
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i(TAG, "DataBase State Changed");
            int missedCallCount = getMissedCallCount();
            // Reports only on an increase: 2 to 3 posts a message, while 3 to 0 (calls marked
            // seen) just lowers the baseline.
            if (missedCallCount > mPreviousMissedCallCount) {
                mHandler.sendEmptyMessage(MSG_NEED_UPDATE_MISSED_CALL);
            }
            mPreviousMissedCallCount = missedCallCount;
        }
    }
}
