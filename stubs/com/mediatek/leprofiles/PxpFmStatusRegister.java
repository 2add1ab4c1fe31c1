// Stand-in for the MediaTek SDK's proximity/find-me status register (device SDK, not rebuilt): the find-me alert and anti-lost settings of the watch.
package com.mediatek.leprofiles;

import com.mediatek.wearable.WearableManager;

/**
 * Find-me status: the alert level last sent to the watch (2 = alerting, 0 = stopped); it falls
 * back to 0 when the link is gone.
 */
public class PxpFmStatusRegister {
    private static PxpFmStatusRegister sInstance = null;

    private int mFindMeStatus = 0;
    private boolean mAlertEnabled = false;
    private boolean mDisconnectWarningEnabled = false;

    public static synchronized PxpFmStatusRegister getInstance() {
        if (sInstance == null) {
            sInstance = new PxpFmStatusRegister();
        }
        return sInstance;
    }

    public synchronized int getFindMeStatus() {
        if (!WearableManager.getInstance().isAvailable()) {
            mFindMeStatus = 0;
        }
        return mFindMeStatus;
    }

    /**
     * Sends the alert level to the watch; false when it is not connected.
     */
    public synchronized boolean findTarget(int level) {
        if (!WearableManager.getInstance().isAvailable()) {
            return false;
        }
        mFindMeStatus = level;
        return true;
    }

    public synchronized void setPxpParams(boolean alertEnabled, boolean disconnectWarningEnabled) {
        mAlertEnabled = alertEnabled;
        mDisconnectWarningEnabled = disconnectWarningEnabled;
    }

    public synchronized boolean isAlertEnabled() {
        return mAlertEnabled;
    }

    public synchronized boolean isDisconnectWarningEnabled() {
        return mDisconnectWarningEnabled;
    }
}
