/*
 * Keeps a table from configured names to class names and builds a new health monitor of the bound
 * class on request. configure has to run before create, because create looks only in the bindings
 * that configure filled. create instantiates the class reflectively and checks that the result is
 * a HealthMonitor before returning it.
 */
package com.telmerex.monitor.polling;

import com.telmerex.configuration.Configurable;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates health monitors by the names that the ServiceHealthMonitorBinding elements bind to
 * classes.
 *
 */
public class HealthMonitorFactory implements Configurable
{
	public static final String CONFIG_BINDING = "ServiceHealthMonitorBinding";
	public static final String CONFIG_NAME = "Name";
	public static final String CONFIG_CLASS = "Class";
	
	private final Map<String, String> bindings = new HashMap<String, String>();
	
	public void configure( Configuration config ) throws ConfigurationException
	{
		for ( Configuration binding : config.getChildrenByName( CONFIG_BINDING ) )
		{
			// A later binding with the same Name replaces an earlier one, and a missing Class
			// attribute is stored as null, which create then reports as having no binding.
			bindings.put( binding.getAttribute( CONFIG_NAME ), binding.getAttribute( CONFIG_CLASS ) );
		}
	}
	
	/**
	 * Returns a new, not yet configured, instance of the class bound to the name.
	 */
	public HealthMonitor create( String name ) throws ConfigurationException
	{
		String className = bindings.get( name );
		if ( className == null )
		{
			throw new ConfigurationException( "No ServiceHealthMonitorBinding for " + name );
		}
		Object monitor;
		try
		{
			// A class that cannot be found or instantiated this way is reported as a
			// ConfigurationException that carries the cause's text.
			monitor = Class.forName( className ).newInstance();
		}
		catch ( Exception e )
		{
			throw new ConfigurationException( "Cannot create health monitor " + className + ": " + e );
		}
		if ( !( monitor instanceof HealthMonitor ) )
		{
			throw new ConfigurationException( "Class " + className + " is not a HealthMonitor" );
		}
		return (HealthMonitor) monitor;
	}
}
