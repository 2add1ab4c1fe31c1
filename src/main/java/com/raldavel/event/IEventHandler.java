package com.raldavel.event;

public interface IEventHandler<T>
{
    void process(Object sender, T e);
}
