/*
 * Handles finished health checks. It finds the service's state and the action by id, and if that
 * action is still registered and not stopping, it records the status at the event time and
 * deregisters the action. It shares HealthMonitorStates with the start and timeout handlers, so
 * whichever handler reaches an action first reports its status.
 */
package com.telmerex.monitor.polling;

import com.telmerex.monitor.Event;
import com.telmerex.monitor.EventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthCheckResultEventHandler implements EventHandler
{
	private static Logger log = LoggerFactory.getLogger( HealthCheckResultEventHandler.class );
	
	private final HealthMonitorStates monitorStates;	
	
	public HealthCheckResultEventHandler( HealthMonitorStates monitorStates )
	{
		this.monitorStates = monitorStates;
	}
	
	
	/* (non-Javadoc)
	 * @see com.telmerex.monitor.EventHandler#handleEvent(com.telmerex.monitor.Event)
	 */
	public void handleEvent( Event event )
	{
		// The cast assumes only result events are routed here; any other event type would throw
		// ClassCastException.
		HealthCheckResultEvent resultEvent = (HealthCheckResultEvent ) event;

		// reference to the state 
		String serviceName = resultEvent.getServiceName();		
		long actionId = resultEvent.getActionId();
		
		HealthMonitorState state = monitorStates.getHealthMonitorState( serviceName );
		
		// A service with no registered state is treated as an error and stops handling with an
		// exception.
		if ( state == null )
		{
			String message = "No state for service " + serviceName;			
			log.error( "TMA-PO-30001 " + message );
			throw new IllegalStateException( message );
		}
			
		// Find the matching action
		HealthCheckAction action = state.findAction( actionId );
			
		// Null means the timeout handler has already reported and deregistered the action;
		// stopping means the timeout handler has stopped it and will report itself.
		if ( action == null || action.isStopping() )
		{
			if ( log.isDebugEnabled() )
			{
				log.debug( "TMA-PO-00000 HealthCheckResultEventHandler - Ignoring result for " +
						serviceName + " with id " + actionId );
			}
			return;
		}

		if ( log.isDebugEnabled() )
		{
			log.debug( "TMA-PO-00000 HealthCheckResultEventHandler - Updating status for " + serviceName + " with id " + actionId ); 
		}

		// Get the time that the result event was scheduled
		long eventTime = resultEvent.getEventTime();										
			
		// Update the status
		action.reportStatus( eventTime );							
		
		// remove the action from the map
		state.deregisterAction( action );		
	}		
	
}
