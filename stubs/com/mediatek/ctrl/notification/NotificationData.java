// Stand-in for the MediaTek SDK's NotificationData (device SDK, not rebuilt): one app notification for the watch.
package com.mediatek.ctrl.notification;

public class NotificationData {
    private String mPackageName;
    private String mAppName;
    private String mTitle;
    private String[] mTextList = new String[0];
    private long mWhen;

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String[] getTextList() {
        return mTextList;
    }

    public void setTextList(String[] textList) {
        mTextList = textList;
    }

    public long getWhen() {
        return mWhen;
    }

    public void setWhen(long when) {
        mWhen = when;
    }
}
