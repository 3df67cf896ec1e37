package com.telmerex.monitor.polling;

import java.util.HashMap;
import java.util.Map;

/**
 * A health monitor with the actions that are running for it. Only the dispatcher thread uses it.
 *
 */
public class HealthMonitorState
{
	private final HealthMonitor monitor;
	private final Map<Long, HealthCheckAction> actions = new HashMap<Long, HealthCheckAction>();
	
	public HealthMonitorState( HealthMonitor monitor )
	{
		this.monitor = monitor;
	}

	public HealthMonitor getHealthMonitor()
	{
		return monitor;
	}

	public long getPollInterval()
	{
		return monitor.getPollInterval();
	}
	
	public void registerAction( HealthCheckAction action )
	{
		actions.put( action.getActionId(), action );
	}
	
	/**
	 * Returns null once the action has been deregistered.
	 */
	public HealthCheckAction findAction( long actionId )
	{
		return actions.get( actionId );
	}
	
	public void deregisterAction( HealthCheckAction action )
	{
		actions.remove( action.getActionId() );
	}
	
	/**
	 * A new check is allowed only when no earlier action is still registered, so the checks of one
	 * service never overlap.
	 */
	public boolean isHealthCheckAllowed()
	{
		return actions.isEmpty();
	}
}
