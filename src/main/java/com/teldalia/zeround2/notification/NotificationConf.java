/*
 * Holds on/off switches for a fixed list of packages. load keeps only the listed packages that the
 * PackageManager finds installed, with label, icon and stored switch, in list order. save writes
 * each switch back keyed by package name, plus the entry count. getSize and getItem give indexed
 * access over the installed entries, and getPackageSet returns their names whatever their switch
 * state.
 */
package com.teldalia.zeround2.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Save notification switch status information.
 *
 */
public class NotificationConf {

    private static final String NAME = "NOTIFICATION_CONF_NAME";
    private static final String LEN = "NOTIFICATION_CONF_LEN";

    /**
     * The order here sets the order of getItem indexes; entries for packages that are not
     * installed are skipped.
     */
    public static final String[] packageList = {
            "com.viber.voip",
            "com.snapchat.android",
            "com.google.android.gm",
            "com.skype.raider",
            "com.ubercab",
            "jp.naver.line.android",
            "com.linkedin.android",
            "com.whatsapp",
            "com.facebook.orca", // messenger
            "com.google.android.talk", // google_talk
            "com.instagram.android",
            "com.tencent.mm", // wechat
            "com.tencent.mobileqq",
            "com.twitter.android",
            "com.facebook.katana", // facebook
    };

    private Context mContext;
    /**
     * Holds only packages that resolved during load, so an index here does not match an index in
     * packageList.
     */
    private List<AppInfo> packageStatus = new ArrayList<AppInfo>();

    /**
     * Loading in the constructor means the list is filled as soon as the object exists.
     */
    public NotificationConf(Context c) {
        mContext = c;
        load();
    }

    /**
     * Includes every installed listed package, whether its switch is on or off.
     */
    public Set<String> getPackageSet() {
        Set<String> ret = new HashSet<String>();
        for (final AppInfo appInfo : packageStatus) {
            ret.add(appInfo.pkgName);
        }
        return ret;
    }

    public void save() {
        // Mode 0 is MODE_PRIVATE; each package's switch is stored under its own name, which is the
        // key load reads back.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(NAME, 0).edit();
        editor.putInt(LEN, packageStatus.size());
        for (int i = 0; i < packageStatus.size(); i++) {
            final AppInfo appInfo = packageStatus.get(i);
            final String packageName = appInfo.pkgName;
            final boolean status = appInfo.getStatus();
            editor.putBoolean(packageName, status);
        }
        // commit writes synchronously and blocks until the preferences are stored.
        editor.commit();
    }

    public int getSize() {
        return packageStatus.size();
    }

    public AppInfo getItem(int i) {
        return packageStatus.get(i);
    }

    public void load() {
        PackageManager pkgManager = mContext.getPackageManager();
        SharedPreferences sp = mContext.getSharedPreferences(NAME, 0);
        for (int i = 0; i < packageList.length; i++) {
            final String pkgName = packageList[i];
            ApplicationInfo appInfo;
            try {
                // A package that is not installed throws NameNotFoundException and is left out of
                // the list.
                appInfo = pkgManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                Drawable d = appInfo.loadIcon(pkgManager);
                final String title = appInfo.loadLabel(pkgManager).toString();
                final AppInfo data = new AppInfo(title, d, pkgName);
                // A package with no stored value starts switched on, overriding the AppInfo
                // constructor's false default.
                final boolean status = sp.getBoolean(pkgName, true);
                data.setStatus(status);
                packageStatus.add(data);
            } catch (PackageManager.NameNotFoundException e) {
                // not found in package manager
            }
        }
    }

    /**
     * notify APP info
     */
    public static class AppInfo {
        public final String title;
        public final Drawable icon;
        public final String pkgName;
        /**
         * Changes through changeStatus or setStatus stay in memory until save is called.
         */
        private boolean status; // package open status

        public AppInfo(String title, Drawable d, String pkgName) {
            this.pkgName = pkgName;
            this.icon = d;
            this.title = title;
            this.status = false; // if not set, default is false.
        }

        public boolean getStatus() {
            return status;
        }

        public void changeStatus() {
            // Flips the switch, for example true to false; it is persisted only by a later save.
            status = !status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }
}
