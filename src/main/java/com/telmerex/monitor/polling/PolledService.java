package com.telmerex.monitor.polling;

import com.telmerex.monitor.Service;

/**
 * A service whose health the agent checks itself, every poll interval.
 *
 */
public class PolledService extends Service
{
	private final long pollInterval;
	
	/**
	 * @param timeoutValue
	 *    the time a health check may take, in milliseconds
	 * @param pollInterval
	 *    the time between health checks, in milliseconds
	 */
	public PolledService( String type, String instance, long timeoutValue, long pollInterval )
	{
		super( type, instance, timeoutValue );
		this.pollInterval = pollInterval;
	}

	public long getPollInterval()
	{
		return pollInterval;
	}
}
