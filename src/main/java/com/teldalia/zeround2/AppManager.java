package com.teldalia.zeround2;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity stack holder.
 */
public class AppManager {
    private static AppManager instance;
    private static Stack<Activity> activityStack;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }
}
