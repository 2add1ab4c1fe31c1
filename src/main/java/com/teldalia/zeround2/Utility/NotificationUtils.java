/*
 * Checks and manages this app's notification listener access. isServiceEnabled looks for the app's
 * package among the enabled listener packages. openSetting sends the user to the system's
 * listener-access screen. toggleNotificationListenerService disables and then re-enables the
 * NotificationReceiver18 component, but only when access is already granted.
 */
package com.teldalia.zeround2.Utility;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationManagerCompat;

import com.teldalia.zeround2.notification.NotificationReceiver18;

import java.util.Set;

public class NotificationUtils {
    private final static String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";


    public static  boolean isServiceEnabled(Context context) {
        final Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        return packageNames.contains(context.getPackageName());
    }

    /**
     * Launches the settings screen from the given Activity; the result is not observed here.
     */
    public static void openSetting(Activity activity){
        Intent intent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
        activity.startActivity(intent);
    }

    public static void toggleNotificationListenerService(Context context) {
        if(isServiceEnabled(context)) {
            PackageManager pm = context.getPackageManager();
            // DONT_KILL_APP keeps the process running across both state changes. The disable comes
            // before the enable, so the component ends up enabled.
            pm.setComponentEnabledSetting(new ComponentName(context, NotificationReceiver18.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, NotificationReceiver18.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        }
    }
}
