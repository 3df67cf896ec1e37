/*
 * Turns each received heartbeat into status updates. The raw bytes are parsed, and the first
 * heartbeat of a type and instance creates and stores a record; when registration is enabled, that
 * record is also written to the registration file. Each heartbeat then updates the record's
 * process and thread data and sets OK or ERROR. It also queues a timeout event for the time the
 * next heartbeat is due.
 */
package com.telmerex.monitor.heartbeat.receiver;

import com.telmerex.monitor.Event;
import com.telmerex.monitor.EventHandler;
import com.telmerex.monitor.EventQueue;
import com.telmerex.monitor.Service;
import com.telmerex.monitor.ServiceStatus;
import com.telmerex.monitor.ServiceStatusStore;
import com.telmerex.monitor.Status;
import com.telmerex.monitor.heartbeat.HeartbeatData;
import com.telmerex.monitor.heartbeat.HeartbeatException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes heartbeats.
 */
public class HeartbeatResultEventHandler implements EventHandler
{
    private final static Logger log = LoggerFactory.getLogger(HeartbeatResultEventHandler.class);

    private final ServiceStatusStore statusStore;
    private final EventQueue eventQueue;
    private final ServiceRegistration registration;


    public HeartbeatResultEventHandler(ServiceStatusStore statusStore,
                       EventQueue queue,
                       ServiceRegistration registration)
    {
        this.statusStore = statusStore;
        this.eventQueue = queue;
        this.registration = registration;
    }

    public void handleEvent(Event event)
    {
        // The handler must receive only HeartbeatResultEvents, because any other event fails this
        // cast.
        HeartbeatResultEvent heartbeatEvent = (HeartbeatResultEvent) event;
        log.debug("TMA-HB-00000 Processing HeartbeatResultEvent");

        long eventTime = heartbeatEvent.getEventTime();
        byte[] message = heartbeatEvent.getHeartbeatMessage();
        try
        {
            // Malformed data throws HeartbeatException, which is handled below by logging and
            // dropping the heartbeat without touching any record.
            HeartbeatData data = new HeartbeatData(eventTime, message, log);
            String type = data.getServiceType();
            String instance = data.getServiceInstance();

            // Obtain or create a service record for this service
            ServiceStatus record = statusStore.getServiceRecord(type, instance);
            if (record == null)
            {
                long timeoutValue = data.getTimeoutValue();
                Service service = new Service(type, instance, timeoutValue);
                record = new ServiceStatus(service);
                statusStore.addServiceRecord(record);
                if (registration.isEnabled())
                {
                    registration.registerService(record);
                }
            }

            record.setProcessId(data.getProcessId());
            record.updateThreadInfo(data.getThreadCount(), data.getThreadData());

            // Zero or a negative count gives OK; any positive count gives ERROR.
            if (data.getNonRespondingThreadCount() <= 0)
            {
                record.setStatus(eventTime, Status.OK);
            }
            else
            {
                record.setStatus(eventTime, Status.ERROR);
            }

            // Schedule the heartbeat timeout
            record.setLastReportTime(eventTime);
            Service service = record.getService();
            String serviceName = service.getName();
            // The longer of the record's timeout and the one in this heartbeat wins. Example:
            // record 30000 ms, heartbeat 10000 ms, received at 5000, so the next report time and
            // the timeout event are both at 35000.
            long timeoutInterval = Math.max(service.getTimeoutValue(), data.getTimeoutValue());
            eventTime += timeoutInterval;
            record.setNextReportTime(eventTime);
            HeartbeatTimeoutEvent scheduledEvent = new HeartbeatTimeoutEvent(eventTime, serviceName);
            // Earlier timeout events stay queued. The timeout handler checks the record, so the
            // record decides whether a stale one has any effect.
            eventQueue.offer(scheduledEvent);
        }
        catch (HeartbeatException e)
        {
            // The heartbeat is incorrect: ignore it
            log.error("TMA-HB-30203 Heartbeat with incorrect data ignored");
        }
    }
}
