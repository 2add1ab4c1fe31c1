package com.teldalia.zeround2.bluetooth;

import android.content.Context;
import android.util.Log;

import com.mediatek.leprofiles.PxpFmStatusRegister;

/**
 * Static wrapper over the MediaTek proximity (anti-lost) and find-me profiles.
 */
public class LocalPxpFmpController {
    private static final String TAG = LocalPxpFmpController.class.getSimpleName();

    /**
     * Called once by the application, so the stored anti-lost switches apply from the start.
     */
    public static void initPxpFmpFunctions(Context context) {
        updatePxpParams(context);
    }

    public static void updatePxpParams(Context context) {
        boolean alert = AlertSettingReadWriter.getSwtichPreferenceEnabled(context, "alert_set_preference");
        boolean warning = AlertSettingReadWriter.getSwtichPreferenceEnabled(context, "disconnect_warning_preference");
        PxpFmStatusRegister.getInstance().setPxpParams(alert, warning);
    }

    /**
     * level 2 makes the watch alert, 0 stops it.
     */
    public static void findTargetDevice(int level) {
        boolean sent = PxpFmStatusRegister.getInstance().findTarget(level);
        Log.d(TAG, "findTargetDevice " + level + " sent " + sent);
    }
}
