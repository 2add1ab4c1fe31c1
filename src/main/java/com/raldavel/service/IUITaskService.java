package com.raldavel.service;

public interface IUITaskService
{
    void start();

    void run(Runnable task);
}
