package com.telmerex.configuration;

/**
 * An object that takes its settings from one element of the configuration file.
 */
public interface Configurable
{
	public void configure(Configuration config) throws ConfigurationException;
}
