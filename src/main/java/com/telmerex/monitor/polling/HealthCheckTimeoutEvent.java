/*
 * An event marking that the result for one action is overdue. It carries the service name and
 * action id. schedule sets its time to now plus the delay, and the timeout handler may schedule it
 * again for the same id.
 */
package com.telmerex.monitor.polling;

import com.telmerex.monitor.AbstractEvent;
import com.telmerex.monitor.EventQueue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A time out for an expected HealthCheckResultEvent.
 *
 */
public class HealthCheckTimeoutEvent extends AbstractEvent
{
	private static Logger log = LoggerFactory.getLogger( HealthCheckTimeoutEvent.class );	
	
	public static final String EVENT_TYPE = "HealthCheckTimeoutEvent";

	private final String serviceName;
	private final long actionId;
	

	public HealthCheckTimeoutEvent( long eventTime, String serviceName, long actionId )
	{
		super( eventTime );
		this.serviceName = serviceName;
		this.actionId = actionId;
	}

	public String getType()
	{
		return EVENT_TYPE;
	}
	

	public String getServiceName()
	{
		return serviceName;
	}


	public long getActionId()
	{
		return actionId;
	}


	public static void schedule( EventQueue queue, long delay, String serviceName, long actionId )
	{
		// The event time is in milliseconds since the epoch; for a 5000 ms delay it is due five
		// seconds from now.
		long eventTime = System.currentTimeMillis() + delay;		
				
		HealthCheckTimeoutEvent event = new HealthCheckTimeoutEvent( eventTime, serviceName, actionId );
		
		queue.offer( event );

		if ( log.isDebugEnabled() )
		{
			// Log when the timeout is scheduled
			SimpleDateFormat formatter = new SimpleDateFormat( "HH:mm:ss" );
			log.debug( "TMA-PO-00000 Scheduled HealthCheckTimeoutEvent for service " + serviceName + 
					" at " + formatter.format( new Date( eventTime ) )  );			
		}			
	}
	
	
}
