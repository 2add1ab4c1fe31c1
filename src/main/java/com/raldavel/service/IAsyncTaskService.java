package com.raldavel.service;

public interface IAsyncTaskService
{
    void start();

    void run(Runnable task);
}
