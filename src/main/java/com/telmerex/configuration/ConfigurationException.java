package com.telmerex.configuration;

/**
 * Thrown when the configuration cannot be read or holds a value that the agent cannot use.
 */
public class ConfigurationException extends Exception
{
	public ConfigurationException(String message)
	{
		super(message);
	}
}
