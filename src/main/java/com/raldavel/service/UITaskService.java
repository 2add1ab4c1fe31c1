package com.raldavel.service;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class UITaskService implements IUITaskService
{
    private Handler handler;

    @Override
    public void start()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run(Runnable task)
    {
        handler.post(task);
    }
}
