/*
 * An event that starts one polling round for a service. schedule builds it with a time equal to
 * now plus the delay and offers it to the queue. When debug logging is on, it also logs the
 * planned time as HH:mm:ss.
 */
package com.telmerex.monitor.polling;

import com.telmerex.monitor.AbstractEvent;
import com.telmerex.monitor.Event;
import com.telmerex.monitor.EventQueue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An event which schedules a health check action
 *
 */
public class HealthCheckStartEvent extends AbstractEvent
{
	private static Logger log = LoggerFactory.getLogger( HealthCheckStartEvent.class );	
	
	public static final String EVENT_TYPE = "HealthCheckStartEvent";


	private final String serviceName;


	public HealthCheckStartEvent( long eventTime, String serviceName )
	{
		super( eventTime );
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


	public static void schedule( EventQueue queue, long delay, String serviceName )
	{
		long eventTime = System.currentTimeMillis() + delay;				
		
		Event event = new HealthCheckStartEvent( eventTime, serviceName );
		
		queue.offer( event );
		
		if ( log.isDebugEnabled() )
		{		
			// Log when the health check is scheduled
			SimpleDateFormat formatter = new SimpleDateFormat( "HH:mm:ss" );	
			log.debug( "TMA-PO-00000 Scheduled HealthCheckStartEvent for service " + serviceName + 
					" at " + formatter.format( new Date( eventTime ) )  );					
		}
	}						
		
}
