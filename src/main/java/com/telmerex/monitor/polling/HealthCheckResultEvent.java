/*
 * An event marking that an asynchronous health check has finished. It names the service and the
 * action id so the handler can find the registered action. schedule stamps it with the current
 * time plus the delay and offers it to the queue.
 */
package com.telmerex.monitor.polling;

import com.telmerex.monitor.AbstractEvent;
import com.telmerex.monitor.EventQueue;

/**
 * The result of a Health Check
 *
 */
public class HealthCheckResultEvent extends AbstractEvent
{	
	public static final String EVENT_TYPE = "HealthCheckResultEvent";

	private final String serviceName;
	private final long actionId;
	
	public HealthCheckResultEvent( long eventTime, String serviceName, long actionId )
	{
		super( eventTime );
		this.serviceName = serviceName;
		this.actionId = actionId;
	}


	public String getServiceName()
	{
		return serviceName;
	}

	public long getActionId()
	{
		return actionId;
	}

	public String getType()
	{
		return EVENT_TYPE;
	}		
	
	public static void schedule( EventQueue queue, long delay, String serviceName, long actionId )
	{
		// The event time is in milliseconds since the epoch, matching System.currentTimeMillis.
		long eventTime = System.currentTimeMillis() + delay;
		HealthCheckResultEvent event = new HealthCheckResultEvent( eventTime, serviceName, actionId );
		queue.offer( event );					
	}
			
	
}
