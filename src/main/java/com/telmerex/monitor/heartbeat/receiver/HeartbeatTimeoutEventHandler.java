/*
 * Handles a scheduled heartbeat deadline. It looks up the named service's record and, when the
 * record reports that it has timed out, sets the status to NOT_RESPONDING at the event's scheduled
 * time rather than the time of handling.
 */
package com.telmerex.monitor.heartbeat.receiver;

import com.telmerex.monitor.Event;
import com.telmerex.monitor.EventHandler;
import com.telmerex.monitor.ServiceStatus;
import com.telmerex.monitor.ServiceStatusStore;
import com.telmerex.monitor.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeartbeatTimeoutEventHandler implements EventHandler
{
    private final static Logger log = LoggerFactory.getLogger(HeartbeatTimeoutEventHandler.class);

    private final ServiceStatusStore statusStore;

    public HeartbeatTimeoutEventHandler(ServiceStatusStore statusStore)
    {
        this.statusStore = statusStore;
    }


    public void handleEvent(Event event)
    {
        HeartbeatTimeoutEvent timeoutEvent = (HeartbeatTimeoutEvent)event;
        String serviceName = timeoutEvent.getServiceName();
        log.debug("TMA-HB-00000 HeartbeatTimeoutEvent for service " + serviceName);

        // The result handler stores the record before it queues a timeout for that name, so this
        // lookup is expected to find it.
        ServiceStatus record = statusStore.getServiceRecord(serviceName);

        if (record.hasServiceTimedOut())
        {
            log.debug("TMA-HB-00000 Service " + serviceName + " has timed out");
            long eventTime = timeoutEvent.getEventTime();
            record.setStatus(eventTime, Status.NOT_RESPONDING);
        }
    }
}
