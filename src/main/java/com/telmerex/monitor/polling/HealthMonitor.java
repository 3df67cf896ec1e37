package com.telmerex.monitor.polling;

/**
 * Monitors the health of a specific service.
 *
 */
public interface HealthMonitor
{
	/**
	 * Check the health of the service
	 * 
	 * @return Result of health check
	 */
	public HealthCheckResult checkHealth();

	/**
	 * Returns the monitored service
	 *
	 * @return
	 */
	public abstract PolledService getService();

	/**
	 * Returns the polling interval in milliseconds
	 *
	 * @return
	 */
	public abstract long getPollInterval();

	/**
	 * Returns the timeout value 
	 *
	 * @return Timeout value (in milliseconds)
	 */
	public abstract long getTimeoutValue();
	
}
