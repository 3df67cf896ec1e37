package com.telmerex.monitor;

import com.telmerex.util.StringUtils;

public class Service 
{
	
	private final String type;
	private final String instance;
	private final String name;
	private final long timeoutValue;	
	
	/**
	 * Constructor
	 * 
	 * @param type
	 *    the type of the service
	 * @param instance
	 *    the instance of the service
	 * @param timeoutValue
	 *    the maximum time allowed between subsequent heartbeats from this service instance, expressed in milliseconds
	 */
	public Service(String type, String instance, long timeoutValue)
	{
		// The name is built from the normalized values, not from the raw arguments.
		this.type = StringUtils.normalizeString(type);
		this.instance = StringUtils.normalizeString(instance);
		this.timeoutValue = timeoutValue;
		
		this.name = createServiceName(this.type, this.instance);
	}
	
	public String getType()
	{
		return this.type;
	}
	
	public String getInstance()
	{
		return this.instance;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public long getTimeoutValue()
	{
		return this.timeoutValue;
	}
	
	public static String createServiceName(String serviceType, String serviceInstance)
	{
		// A null or empty instance gives the type alone. Type "Deployer" with instance "" gives
		// "Deployer"; with instance "A" it gives "Deployer#A".
		if ((serviceInstance == null) || (serviceInstance.length() == 0))
		{
			return serviceType;
		}
		else
		{
			return serviceType + "#" + serviceInstance;
		}
	}

}
