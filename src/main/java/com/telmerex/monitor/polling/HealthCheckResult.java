package com.telmerex.monitor.polling;

import com.telmerex.monitor.Status;

/**
 * The outcome of one health check: the status it found and a message describing it.
 *
 */
public class HealthCheckResult
{
	private final Status status;
	private final String message;
	
	public HealthCheckResult( Status status, String message )
	{
		this.status = status;
		this.message = message;
	}

	public Status getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}
}
