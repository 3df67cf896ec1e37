/*
 * Links one health check run to its daemon thread, a unique id and the status store. start runs
 * the AsyncHealthMonitor on a daemon thread. stop marks the action and interrupts that thread.
 * reportStatus writes the check's status, or NOT_RESPONDING if no result exists, into the
 * service's record. start must be called before stop or isActive, because they use the thread it
 * creates.
 */
package com.telmerex.monitor.polling;

import com.telmerex.monitor.EventQueue;
import com.telmerex.monitor.Service;
import com.telmerex.monitor.ServiceStatus;
import com.telmerex.monitor.ServiceStatusStore;
import com.telmerex.monitor.Status;
import com.telmerex.util.ThreadUtils;

/**
 * An Action to obtain a HealthCheck result
 *
 */
public class HealthCheckAction
{
	private final long actionId;
	private final AsyncHealthMonitor asynchChecker;
	private final ServiceStatusStore statusStore;
	
	private Thread thread;
	/**
	 * The result handler reads this flag to drop results for an action that the timeout handler
	 * has stopped.
	 */
	private boolean stopping;
	
	public HealthCheckAction( ServiceStatusStore statusStore, EventQueue queue, HealthMonitor monitor )
	{
		this.statusStore = statusStore;
		// Ids come from a static counter shared by all actions, so events can name the one action
		// they belong to.
		this.actionId = createActionId();
		this.asynchChecker = new AsyncHealthMonitor( queue, monitor, actionId );		
	}
	
		
	public void start()
	{
		thread = ThreadUtils.startDaemonThread( asynchChecker );
	}
	
	
	public void stop()
	{
		stopping = true;
		if ( thread.isAlive( ) )
		{
			// Interrupting only requests a stop; the check may keep running if its blocking call
			// ignores the interrupt.
			thread.interrupt();
		}
	}
	
		
	public boolean isActive()
	{
		return thread.isAlive();
	}

	
	public boolean isResultAvailable()
	{
		return asynchChecker.isResultAvailable();
	}
	 
	
	public void reportStatus( long eventTime )
	{		
		// This default covers the timeout path, where the check never produced a result.
		Status status = Status.NOT_RESPONDING;		
		
		if ( isResultAvailable() )
		{
			HealthCheckResult result = asynchChecker.getResult();
			status = result.getStatus();			
		}					
			
		// reference to the service status record
		Service service = asynchChecker.getHealthChecker().getService();
		ServiceStatus record = statusStore.getServiceRecord( service.getName() );		
		
		// Update the status
		record.setStatus( eventTime, status );	
	}
	
	
	private static long actionIdCounter = 0;
	
	private static synchronized long createActionId()
	{
		// Synchronized so concurrent constructions get different ids; the first id is 1.
		actionIdCounter++;
		return actionIdCounter;
	}

	public long getActionId()
	{
		return actionId;
	}

	public boolean isStopping()
	{
		return stopping;
	}
	
	
}
