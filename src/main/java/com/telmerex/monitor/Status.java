package com.telmerex.monitor;

/**
 * The status of a monitored service. toString() gives the value that the status port reports,
 * which services.web.Status reads back.
 */
public enum Status
{
	UNKNOWN("Unknown"),
	OK("OK"),
	ERROR("Error"),
	NOT_RESPONDING("NotResponding");

	private final String value;

	private Status(String value)
	{
		this.value = value;
	}

	public String toString()
	{
		return this.value;
	}
}
