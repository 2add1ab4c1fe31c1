/*
 * Keeps one EventBus behind static calls, created lazily by the first register call. Until
 * register has run once, unregister and both postMsgEvent overloads do nothing. The int overload
 * wraps the id in a new MessageEvent before posting.
 */
package com.teldalia.zeround2.evenbus;

import de.greenrobot.event.EventBus;

public class EventBusManager {
    private static EventBusManager m_MessageEventBus = null;
    private EventBus m_EventBuss;

    private EventBusManager() {
        if (m_EventBuss == null) {
            m_EventBuss = new EventBus();
        }
    }

    public static void register(Object subscriber) {
        if (m_MessageEventBus == null) {
            m_MessageEventBus = new EventBusManager();
        }
        m_MessageEventBus.m_EventBuss.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        if (m_MessageEventBus != null) {
            m_MessageEventBus.m_EventBuss.unregister(subscriber);
        }
    }

    public static void postMsgEvent(int nMSgId) {
        if (m_MessageEventBus != null) {
            m_MessageEventBus.m_EventBuss.post(new MessageEvent(nMSgId));
        }
    }

    public static void postMsgEvent(MessageEvent event) {
        // A null event is dropped instead of posted.
        if (m_MessageEventBus != null && event != null) {
            m_MessageEventBus.m_EventBuss.post(event);
        }
    }
}
