package com.raldavel.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on background threads.
 */
public class AsyncTaskService implements IAsyncTaskService
{
    private ExecutorService executor;

    @Override
    public void start()
    {
        executor = Executors.newCachedThreadPool();
    }

    @Override
    public void run(Runnable task)
    {
        executor.execute(task);
    }
}
