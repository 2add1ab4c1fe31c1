package com.raldavel.util;

import android.content.Context;
import android.util.Log;

/**
 * Library log to logcat under one tag. Messages below the level given to open (android.util.Log
 * priorities) are dropped, and nothing is written while the logger is disabled.
 */
public class Logger
{
    private static boolean enabled = false;
    private static String tag = "Logger";
    private static int level = Log.VERBOSE;

    public static void setEnabled(boolean enable)
    {
        enabled = enable;
    }

    /**
     * @param mode 0 (the only value in use) writes to logcat alone.
     */
    public static void open(Context context, String logTag, int logLevel, int mode)
    {
        tag = logTag;
        level = logLevel;
    }

    public static void debug(String msg)
    {
        write(Log.DEBUG, msg);
    }

    public static void info(String msg)
    {
        write(Log.INFO, msg);
    }

    public static void error(String msg)
    {
        write(Log.ERROR, msg);
    }

    public static void error(Throwable e)
    {
        write(Log.ERROR, Log.getStackTraceString(e));
    }

    private static void write(int priority, String msg)
    {
        if(enabled && priority >= level)
            Log.println(priority, tag, String.valueOf(msg));
    }
}
