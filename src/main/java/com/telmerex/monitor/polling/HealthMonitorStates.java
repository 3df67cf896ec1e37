package com.telmerex.monitor.polling;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The state of every health monitor, by the name of the service that it monitors.
 *
 */
public class HealthMonitorStates
{
	private final Map<String, HealthMonitorState> states = new HashMap<String, HealthMonitorState>();
	
	public void add( HealthMonitor monitor )
	{
		states.put( monitor.getService().getName(), new HealthMonitorState( monitor ) );
	}
	
	public Iterator<HealthMonitorState> iterator()
	{
		return states.values().iterator();
	}
	
	/**
	 * Returns null when no monitor watches the service.
	 */
	public HealthMonitorState getHealthMonitorState( String serviceName )
	{
		return states.get( serviceName );
	}
}
