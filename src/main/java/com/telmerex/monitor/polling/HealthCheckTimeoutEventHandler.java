/*
 * Handles overdue checks. If the action has already been deregistered, the event is ignored.
 * Otherwise it stops a thread that is still running and waits briefly. If the thread is still
 * alive, it schedules another timeout; if not, it reports the status and deregisters the action.
 * Because stop sets the stopping flag, the result handler ignores any late result, so this path
 * does the reporting.
 */
package com.telmerex.monitor.polling;

import com.telmerex.monitor.Event;
import com.telmerex.monitor.EventHandler;
import com.telmerex.monitor.EventQueue;
import com.telmerex.util.ThreadUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthCheckTimeoutEventHandler implements EventHandler
{
	private static Logger log = LoggerFactory.getLogger( HealthCheckTimeoutEventHandler.class );	
	
	/**
	 * The delay in milliseconds between repeated timeouts while a stopped thread is still alive.
	 */
	public static final long RESCHEDULE_INTERVAL = 5000L;
	
	private final HealthMonitorStates monitorStates;
	private final EventQueue queue;

	
	public HealthCheckTimeoutEventHandler( HealthMonitorStates monitorStates, EventQueue queue )
	{
		this.monitorStates = monitorStates;
		this.queue = queue;
	}
	
	
	/* (non-Javadoc)
	 * @see com.telmerex.monitor.EventHandler#handleEvent(com.telmerex.monitor.Event)
	 */
	public void handleEvent( Event event )
	{
		HealthCheckTimeoutEvent timeoutEvent = (HealthCheckTimeoutEvent ) event;
		
		// reference to the state 
		String serviceName = timeoutEvent.getServiceName();
		HealthMonitorState state = monitorStates.getHealthMonitorState( serviceName );
		
		if ( state == null )
		{
			String message = "No state for service " + serviceName;			
			log.error( "TMA-PO-30001 " + message );
			throw new IllegalStateException( message );
		}
		
		long actionId = timeoutEvent.getActionId();

		if ( log.isDebugEnabled() )
		{
			log.debug( "TMA-PO-00000 HealthCheckTimeoutEventHandler - Service " + serviceName + " with id " + actionId );			
		}		
					
		HealthCheckAction action = state.findAction( actionId );
		
		// No action means the result handler has already reported it.
		if ( action == null )
		{
			if ( log.isDebugEnabled() )
			{
				log.debug( "TMA-PO-00000 HealthCheckTimeoutEventHandler - Ignoring timeout for " +
						serviceName + " with id " + actionId );
			}
			return;
		}		
		
		if ( action.isActive() )
		{
			if ( log.isDebugEnabled() )
			{
				log.debug( "TMA-PO-00000 HealthCheckTimeoutEventHandler - Stopping action for " +
						serviceName + " with id " + actionId );
			}
			// Sets stopping before interrupting, so a result that arrives later is ignored.
			action.stop();
		
			// wait for the action to stop
			ThreadUtils.sleepSomeMilliSeconds( 50 );			
		}
		
		if ( action.isActive() )
		{
			// A check stuck in a call that ignores the interrupt is checked again every 5000 ms,
			// and no status is reported until its thread ends.
			HealthCheckTimeoutEvent.schedule( queue, RESCHEDULE_INTERVAL, serviceName, actionId );
		}
		else
		{
			if ( log.isDebugEnabled() )
			{
				log.debug( "TMA-PO-00000 HealthCheckTimeoutEventHandler - Updating status for " + serviceName + " with id " + actionId ); 
			}

			// Get the time that the timeout event was scheduled
			long eventTime = event.getEventTime();
										
			// Update the status							
			action.reportStatus( eventTime );										
			
			// remove the action from the map
			state.deregisterAction( action );					
		}
	}


	

	 						
}
