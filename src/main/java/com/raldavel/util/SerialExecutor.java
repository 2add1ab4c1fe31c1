package com.raldavel.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs its tasks one at a time, in order, on a background thread.
 */
public class SerialExecutor
{
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    public void execute(Runnable task)
    {
        executor.execute(task);
    }

    /**
     * Drops the tasks that have not started yet. The executor stays usable.
     */
    public void stop()
    {
        executor.getQueue().clear();
    }
}
