package com.telmerex.monitor;

/**
 * This class defines some constants that act as default values for the configuration of 
 * various aspects of the monitoring agent.
 *
 */
public class ConfigurationDefaults
{
	/**
	 * The default startup period, i.e. the amount of time between starting the agent and
	 * the moment when the agent should have received a heartbeat from each of the monitored services. 
	 */
	public static final int STARTUP_PERIOD_IN_SEC = 8;
	
	/**
	 * The delay time (in seconds) before the Agent will start doing health checks on the monitored services.
	 */
	public static final int POLLING_START = 3;
	
	/**
	 * The default port number for the heartbeat listener.
	 */
	public static final int HEARTBEAT_PORT = 20131;
	
	/**
	 * The default value for the automatic service registration.
	 */
	public static final boolean AUTOMATIC_SERVICE_REGISTRATION = true;
	
	/**
	 * The filename for the automatic service registration file.
	 */
	public static final String SERVICE_REGISTRATION_FILE = "RegisteredServices.txt";
	
	/**
	 * The default value for enabling remote heartbeats
	 */
	public static final boolean ENABLE_REMOTE_HEARTBEATS = false;
	
	/**
	 * The default frequency for polling a service (in seconds).
	 */
	public static final int DEFAULT_POLL_INTERVAL = 120;
	
	/**
	 * The default timeout time for the connection while performing a health check (in seconds).
	 */
	public static final int DEFAULT_TIMEOUT_TIME = 20;
	
	/** 
	 * The time that the polling processor waits before trying to run again.  
	 */
	public static final long POLLING_PROCESSOR_SLEEP = 1000; // 1 second
	
	/**
	 * The default port for the status server. 
	 */
	public static final int AGENT_SERVICE_PORT = 20132;
}
