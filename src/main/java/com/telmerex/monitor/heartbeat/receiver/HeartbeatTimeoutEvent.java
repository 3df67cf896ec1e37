package com.telmerex.monitor.heartbeat.receiver;

import com.telmerex.monitor.AbstractEvent;

/**
 * This event is generated when a timeout occurs.
 */
public class HeartbeatTimeoutEvent extends AbstractEvent
{
    /**
     * The EVENT_TYPE of this event (see getType).
     */
    public static final String EVENT_TYPE = "HeartbeatTimeoutEvent";

    private final String serviceName;

    /**
     * The time is the deadline by which the service should have reported again. The name is the
     * service's key in the status store.
     */
    public HeartbeatTimeoutEvent(long time, String serviceName)
    {
        super(time);
        this.serviceName = serviceName;
    }


    public String getType()
    {
        return EVENT_TYPE;
    }

    public String getServiceName()
    {
        return serviceName;
    }
}
