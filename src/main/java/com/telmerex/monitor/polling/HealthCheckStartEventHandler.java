/*
 * Drives the polling loop. For each start event, if the state allows a check, it creates and
 * registers an action, starts its thread and schedules a timeout after the monitor's timeout. It
 * then always schedules the next start event after the poll interval, so polling continues even
 * when a check is refused.
 */
package com.telmerex.monitor.polling;

import com.telmerex.monitor.Event;
import com.telmerex.monitor.EventHandler;
import com.telmerex.monitor.EventQueue;
import com.telmerex.monitor.ServiceStatusStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthCheckStartEventHandler implements EventHandler
{
	private static Logger log = LoggerFactory.getLogger( HealthCheckStartEventHandler.class );
	
	private final HealthMonitorStates monitorStates;
	private final EventQueue queue;
	private final ServiceStatusStore store;
	
	
	
	public HealthCheckStartEventHandler( HealthMonitorStates monitorStates, EventQueue queue, ServiceStatusStore store )
	{
		this.monitorStates = monitorStates;
		this.queue = queue;
		this.store = store;
	}
	
	
	/* (non-Javadoc)
	 * @see com.telmerex.monitor.EventHandler#handleEvent(com.telmerex.monitor.Event)
	 */
	public void handleEvent( Event event )
	{
		HealthCheckStartEvent startEvent = (HealthCheckStartEvent ) event;
		
		// reference to the state 
		String serviceName = startEvent.getServiceName();		
		HealthMonitorState state = monitorStates.getHealthMonitorState( serviceName );
		
		if ( state == null )
		{
			String message = "No state for service " + serviceName;			
			log.error( "TMA-PO-30001 " + message );
			throw new IllegalStateException( message );
		}
		
		// When a check is refused, only a warning is logged; no action is created, but the next
		// round is still scheduled.
		if ( !state.isHealthCheckAllowed() )
		{
			log.warn( "TMA-PO-20000 Health check not allowed for service " + serviceName );
		}
		else
		{						
			// Create an action to perform the health check
			HealthMonitor monitor = state.getHealthMonitor();				
			HealthCheckAction action = new HealthCheckAction( store, queue, monitor );
			
			// register the action
			long actionId = action.getActionId();
			// Registration comes before start; otherwise a fast check could post its result before
			// registration, and the result handler would find no action and drop it.
			state.registerAction( action );
							
			// Start the action
			if ( log.isDebugEnabled() )
			{ 
				log.debug( "TMA-PO-00000 Starting health check for " + serviceName + " with id " + actionId );
			}
			action.start();														
											
			// Schedule a timeout event			
			HealthCheckTimeoutEvent.schedule( queue, monitor.getTimeoutValue(), serviceName, actionId );
		}

		// Schedule the next health check	
		HealthCheckStartEvent.schedule( queue, state.getPollInterval(), serviceName );
	}
	
		
}
