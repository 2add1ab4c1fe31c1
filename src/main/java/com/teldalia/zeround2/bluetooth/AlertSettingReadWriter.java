package com.teldalia.zeround2.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the anti-lost switches ("alert_set_preference", "disconnect_warning_preference") that
 * LocalPxpFmpController pushes to the watch. Both are on until set, like the AntiLost pref.
 */
public class AlertSettingReadWriter {
    private static final String ALERT_SETTING = "AlertSetting";

    public static void setSwtichPreferenceEnabled(Context context, String key, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(ALERT_SETTING, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, enabled).apply();
    }

    public static boolean getSwtichPreferenceEnabled(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(ALERT_SETTING, Context.MODE_PRIVATE);
        return sp.getBoolean(key, true);
    }
}
