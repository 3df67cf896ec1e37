/*
 * Reads the polling settings every monitor shares and validates them: service type and instance
 * names, poll interval and timeout. It then builds the PolledService from them. Subclasses call
 * this configure first and later read the service, interval and timeout through the getters.
 */
package com.telmerex.monitor.polling;

import com.telmerex.configuration.Configurable;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.util.TimeUtils;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultHealthMonitor implements HealthMonitor, Configurable
{
	private static Logger log = LoggerFactory.getLogger( DefaultHealthMonitor.class );
	
	public static final String CONFIG_TYPE = "ServiceType";				
	public static final String CONFIG_INSTANCE = "ServiceInstance";	
	public static final String CONFIG_INTERVAL = "PollInterval";
	public static final String CONFIG_TIMEOUT = "TimeoutInterval";

	private PolledService service;	
	private long pollInterval;
	private long timeoutValue;
					
	public void configure( Configuration config ) throws ConfigurationException
	{
		// Service names may contain only ASCII letters, digits, spaces,
		// underscores or dashes.
		Pattern invalidNameCharacterRegex = Pattern.compile("[^-_0-9a-zA-Z ]");

		String serviceType = config.getAttribute( CONFIG_TYPE  );
		// A null service type skips the check.
		if ( serviceType != null && invalidNameCharacterRegex.matcher(serviceType).find() )
		{
			throw new ConfigurationException( "Service type name must contain only ASCII letters, digits, spaces, underscores or dashes: " + serviceType );
		}

		// The instance name defaults to empty, which passes the check.
		String serviceInstance = config.getAttribute( CONFIG_INSTANCE, "" );

		if ( serviceInstance != null && invalidNameCharacterRegex.matcher(serviceInstance).find() )
		{
			throw new ConfigurationException( "Service instance name must contain only ASCII letters, digits, spaces, underscores or dashes: " + serviceInstance );
		}		
		
		String value = config.getAttribute( CONFIG_INTERVAL );
		pollInterval = TimeUtils.convertTimeToMs( value );			
		// Only a negative conversion result is rejected; zero passes.
		if( pollInterval < 0 )
		{
			String message = "Incorrect value for PollInterval: " + value;
			throw new ConfigurationException( message );
		}

		value = config.getAttribute( CONFIG_TIMEOUT );
		timeoutValue = TimeUtils.convertTimeToMs( value );			
		if( timeoutValue < 0 )
		{
			String message = "Incorrect value for TimeoutInterval: " + value;
			throw new ConfigurationException( message );		
		}			
		
		// Built only after every check has passed, so a configure that throws does not replace an
		// earlier service.
		service = new PolledService( serviceType, serviceInstance, timeoutValue, pollInterval );
		
	}	
	

	public PolledService getService()
	{
		return service;
	}

	public long getPollInterval()
	{
		return pollInterval;
	}

	public long getTimeoutValue()
	{
		return timeoutValue;
	}
		
			
}
