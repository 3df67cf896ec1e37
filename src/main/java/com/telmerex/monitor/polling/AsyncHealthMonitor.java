/*
 * Runs one health check on its own thread and stores the result behind a lock. It then posts a
 * HealthCheckResultEvent with no delay, carrying the service name and action id, so the event
 * handler can match the result to its action. Other threads poll isResultAvailable and getResult.
 */
package com.telmerex.monitor.polling;

import com.telmerex.monitor.EventQueue;

/**
 * Performs a health check asynchronously
 *
 */
public class AsyncHealthMonitor implements Runnable
{
	private final EventQueue queue;
	private final HealthMonitor	monitor;
	private final long actionId;
	/**
	 * Null until run finishes the check; read and written only through the synchronized accessors.
	 */
	private HealthCheckResult result;	

	
	public AsyncHealthMonitor( EventQueue queue, HealthMonitor monitor, long actionId )
	{
		this.queue = queue;
		this.monitor = monitor;
		this.actionId = actionId;
	}
	
	
	public void run()
	{
		HealthCheckResult result = monitor.checkHealth();
		
		// Stored before the event is posted, so the result handler sees an available result when
		// it reports status.
		this.setResult( result );
		
		// Schedule an Event for the health check result
		String serviceName = monitor.getService().getName();
		// A zero delay gives the event the current time.
		HealthCheckResultEvent.schedule( queue, 0L, serviceName, actionId );				
	}
	
	
	private synchronized void setResult( HealthCheckResult result )
	{
		this.result = result;
	}
	
	public synchronized boolean isResultAvailable()
	{
		return ( result != null );
	}

	public synchronized HealthCheckResult getResult()
	{
		return this.result;
	}	
	

	public HealthMonitor getHealthChecker()
	{
		return monitor;		
	}

	
}
