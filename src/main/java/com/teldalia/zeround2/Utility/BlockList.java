package com.teldalia.zeround2.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldalia.zeround2.ZeApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Packages blocked from forwarding to the watch. Changes stay in memory until saveBlockList
 * writes them to the preferences.
 */
public class BlockList {
    private static final String BLOCK_LIST = "BLOCK_LIST";

    private static BlockList sInstance = null;
    private HashSet<CharSequence> mBlockList;

    private BlockList() {
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(BLOCK_LIST, Context.MODE_PRIVATE);
        Set<String> saved = sp.getStringSet(BLOCK_LIST, null);
        mBlockList = saved == null ? new HashSet<CharSequence>() : new HashSet<CharSequence>(saved);
    }

    public static synchronized BlockList getInstance() {
        if (sInstance == null) {
            sInstance = new BlockList();
        }
        return sInstance;
    }

    public HashSet<CharSequence> getBlockList() {
        return mBlockList;
    }

    public void removeBlockItem(CharSequence packageName) {
        mBlockList.remove(packageName);
    }

    public void saveBlockList() {
        HashSet<String> set = new HashSet<String>();
        for (CharSequence item : mBlockList) {
            set.add(item.toString());
        }
        SharedPreferences sp = ZeApplication.getInstance().getSharedPreferences(BLOCK_LIST, Context.MODE_PRIVATE);
        sp.edit().putStringSet(BLOCK_LIST, set).apply();
    }
}
