package com.raldavel.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event source: handlers added here are called in turn each time the owner raises it.
 */
public class Event<T>
{
    private final List<IEventHandler<T>> handlers = new CopyOnWriteArrayList<IEventHandler<T>>();

    public void addEventHandler(IEventHandler<T> handler)
    {
        handlers.add(handler);
    }

    public void raise(Object sender, T e)
    {
        for(IEventHandler<T> h : handlers)
            h.process(sender, e);
    }
}
