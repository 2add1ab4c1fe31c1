package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldalia.zeround2.ZeApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Packages whose notifications are not forwarded to the watch. Changes stay in memory until
 * saveIgnoreList writes them to the preferences.
 */
public class IgnoreList {
    private static final String IGNORE_LIST = "IGNORE_LIST";

    private static IgnoreList sInstance = null;
    private HashSet<String> mIgnoreList;
    private HashSet<String> mExclusionList;

    private IgnoreList() {
        Context context = ZeApplication.getInstance();
        SharedPreferences sp = context.getSharedPreferences(IGNORE_LIST, Context.MODE_PRIVATE);
        Set<String> saved = sp.getStringSet(IGNORE_LIST, null);
        mIgnoreList = saved == null ? new HashSet<String>() : new HashSet<String>(saved);
        // The app's own notifications never go to the watch and the app is never listed.
        mExclusionList = new HashSet<String>();
        mExclusionList.add(context.getPackageName());
    }

    public static synchronized IgnoreList getInstance() {
        if (sInstance == null) {
            sInstance = new IgnoreList();
        }
        return sInstance;
    }

    public HashSet<String> getIgnoreList() {
        return mIgnoreList;
    }

    public HashSet<String> getExclusionList() {
        return mExclusionList;
    }

    public void addIgnoreItem(String packageName) {
        mIgnoreList.add(packageName);
    }

    public void removeIgnoreItem(String packageName) {
        mIgnoreList.remove(packageName);
    }

    public void saveIgnoreList() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(IGNORE_LIST, Context.MODE_PRIVATE);
        sp.edit().putStringSet(IGNORE_LIST, new HashSet<String>(mIgnoreList)).apply();
    }
}
