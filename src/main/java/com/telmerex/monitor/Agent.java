package com.telmerex.monitor;

import com.telmerex.configuration.Configurable;
import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.configuration.XMLConfigurationReader;
import com.telmerex.monitor.polling.HealthMonitor;
import com.telmerex.monitor.polling.HealthMonitorFactory;
import com.telmerex.monitor.polling.HealthMonitorStates;
import com.telmerex.monitor.services.agent.MessageHandler;
import com.telmerex.monitor.services.agent.Server;
import com.telmerex.monitor.services.agent.WebserviceMessageHandler;
import com.telmerex.monitor.snmp.SNMPFactory;
import com.telmerex.monitor.snmp.SNMPTrapSender;
import com.telmerex.util.LoggingThread;
import com.telmerex.util.ThreadUtils;
import com.telmerex.util.TimeUtils;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single agent instance. The constructor reads and applies the configuration; run() starts the
 * event dispatcher and the status server, then keeps its thread alive until stop().
 */
public class Agent implements Runnable
{	
	private static Logger log = LoggerFactory.getLogger(Agent.class);

	private static final String PRODUCT_NAME = "Telmerex Monitoring Agent";
	private static final String CONFIG_FILE_NAME = "cd_monitor_conf.xml";
	private static final String CONFIG_SCHEMA_NAME = "schemas/cd_monitor_conf.xsd";
	
	private static final String CONFIG_STARTUP_PERIOD = "StartupPeriod";
	private static final String CONFIG_STARTUP_VALUE = "StartupValue";

	private static final String CONFIG_HEARTBEATS = "HeartbeatMonitoring";
	private static final String CONFIG_SNMP = "SNMP";
	private static final String CONFIG_WEBSERVICE = "WebService";

	private static Agent instance = null;
	
	private long agentStartTime;
	private Configuration _configuration = null;
	private ServiceStatusStore statusStore;
	private HealthMonitorStates monitorStates;
	private EventDispatcher eventDispatcher;
	private SNMPTrapSender trapSender;
	private Server statusServer;
	private volatile boolean running = false;
	
	/**
	 * Constructor.
	 * 
	 * @throws ConfigurationException 
	 *     a ConfigurationException is thrown if the configuration file contains errors
	 */
	private Agent() throws ConfigurationException
	{
		loadConfiguration();
		this.configure(_configuration);
	}
	
	/**
	 * Returns null after logging when the configuration cannot be read or is invalid. Because
	 * instance stays null, a later call tries again.
	 */
	public static synchronized Agent getInstance()
	{
		if (instance == null)
		{
			try
			{
				instance = new Agent();
			}
			catch (ConfigurationException e)
			{
				log.error(LogCodes.ERROR + "Failed to get Agent instance", e);
			}
		}
		return instance;
	}
	
	/**
	 * Only clears the static reference. Threads started by this instance keep running, and the
	 * next getInstance() builds a new agent.
	 */
	public synchronized void flushInstance()
	{
		log.warn(LogCodes.WARNING+"FlushInstance called, Agent will need to be restarted!");
		instance = null;
	}	

	private void initialize()
	{
		this.agentStartTime = System.currentTimeMillis();		
		this.statusStore = new ServiceStatusStore();
		this.monitorStates = new HealthMonitorStates();
	}
	
		
	/**
	 * Returns the time when this agent was started, expressed as a number of milliseconds since the epoch.
	 * 
	 * @return the agent start time
	 */
	public long getStartTime()
	{
		return this.agentStartTime;
	}
	
	/**
	 * Returns the current status of a service, or <code>null</code> when this service is not monitored by the agent. 
	 * 
	 * @param serviceType
	 *    the type of the service
	 * @param serviceInstance
	 *    the instance of the service
	 * @return the current status of the specified service; this method returns <code>null</code> when this service is not monitored by the agent.
	 */
	public Status getServiceStatus(String serviceType, String serviceInstance)
	{
		if (this.statusStore == null)
		{
			return null;
		}
		ServiceStatus record = this.statusStore.getServiceRecord(serviceType, serviceInstance); 
		return (record != null) ? record.getStatus() : null;
	}
	
	/**
	 * Loads the agent configuration.
	 * 
	 * @throws ConfigurationException 
	 *     a ConfigurationException is thrown if the configuration file contains errors
	 */
	private Configuration loadConfiguration() throws ConfigurationException
	{
	 	log.info(LogCodes.INFO+"Loading configuration from "+CONFIG_FILE_NAME);
		
		XMLConfigurationReader reader = new XMLConfigurationReader();
		this._configuration = reader.readConfiguration(CONFIG_FILE_NAME, CONFIG_SCHEMA_NAME);
		return this._configuration;
	}
	
	/**
	 * Configures the Agent object.
	 * 
	 * <p>
	 * Refer to {@link Configurable} for more information about the use of the Configuration parameter object.
	 * </p>
	 * 
	 * @param config
	 *    the agent configuration
	 *    
	 * @throws ConfigurationException
	 *    a ConfigurationException is thrown if the configuration file contains errors
	 */
	public void configure(Configuration config) throws ConfigurationException
	{
		// Must come first: the status store and monitor states created here are passed to the
		// dispatcher, the health monitors, the SNMP sender and the web service handler below.
		this.initialize();
		
		// Retrieve the configuration for the startup period.
		Configuration startupConfig = config.getChild(CONFIG_STARTUP_PERIOD);
		String value = startupConfig.getAttribute(CONFIG_STARTUP_VALUE);
		// A negative result is rejected as an invalid startup value.
		long startupPeriod = TimeUtils.convertTimeToMs(value);
		if (startupPeriod < 0)
		{
			String message = "Illegal value for "+ CONFIG_STARTUP_VALUE+ ": "+value;
			throw new ConfigurationException(message); 
		}		

		// Configure the heartbeat monitoring part of the agent.
		// Note that this configuration part also contains a child configuration for the services that are to be monitored.
		Configuration heartbeatConfig = config.getChild(CONFIG_HEARTBEATS); 
		// The heartbeat services are added to the store here, before the health monitors are
		// registered. A polled service with the same name therefore keeps the heartbeat record.
		this.eventDispatcher = new EventDispatcher(this.statusStore, startupPeriod);
		this.eventDispatcher.configure(heartbeatConfig);
		
		// Configure the health monitoring part of the agent.
		this.configureHealthMonitors(config);
		this.eventDispatcher.registerHealthMonitors(monitorStates);

		// Configure the SNMP part of the agent.
		if (config.hasChild(CONFIG_SNMP))
		{
			Configuration snmpConfig = config.getChild(CONFIG_SNMP);
			try
			{
				// If the trap sender cannot be created, the error is only logged and the agent
				// runs without traps.
				this.trapSender = SNMPFactory.createSNMPTrapSender(snmpConfig);
				this.statusStore.addStatusListener(this.trapSender);
			}
			catch (IOException e)
			{
				String message = "Failed to create SNMP trap sender";
				log.error(LogCodes.ERROR+message, e);
			}
		}
		
		// Configure the Web Service part of the agent.
		Configuration webserviceConfig = config.getChild(CONFIG_WEBSERVICE);
		this.configureWebserviceMessageHandler(webserviceConfig);
	}
	
	/**
	 * Creates and configures the active local health monitors.
	 * 
	 * @param config
	 *    the configuration of the active local health monitors
	 *    
	 * @throws ConfigurationException
	 *    when the config object contains incorrect information
	 */
	private void configureHealthMonitors(Configuration config) throws ConfigurationException
	{
		Configuration bindings = config.getChild("ServiceHealthMonitorBindings");
		HealthMonitorFactory factory = new HealthMonitorFactory();
		factory.configure(bindings);
		
		List<Configuration> configs = config.getChild("ServiceHealthMonitors").getChildren();
		for (Configuration conf : configs)
		{
			String name = conf.getName();
			HealthMonitor monitor = factory.create(name);
			if (monitor instanceof Configurable)
			{
				((Configurable)monitor).configure(conf);
			}
			this.monitorStates.add(monitor);
		}
	}
	
	private void configureWebserviceMessageHandler(Configuration config) throws ConfigurationException
	{
		int port = config.getAttributeAsInt("ListenerPort");
		MessageHandler handler = new WebserviceMessageHandler(this.statusStore);
		this.statusServer = new Server(port, handler, -1, -1, -1);
	}
	
	
	public String getConfigFileName()
	{
		return CONFIG_FILE_NAME;
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	/**
	 * Starts run() on its own thread and returns at once.
	 */
	public void start()
	{
		Thread thread = new LoggingThread(this);
		this.running = true;
		thread.start();
	}
	
	/**
	 * Ends the loop in run() within about two seconds and stops the dispatcher and the status
	 * server.
	 */
	public void stop()
	{
		log.info(LogCodes.INFO + "Stopping "+PRODUCT_NAME);
		this.running = false;
		this.eventDispatcher.stop();
		this.statusServer.stop();
	}

	public void run()
	{
		log.info(LogCodes.INFO + "Starting "+PRODUCT_NAME);
		// The dispatcher runs on a daemon thread, so by itself it does not keep the process alive;
		// the loop below does.
		ThreadUtils.startDaemonThread(this.eventDispatcher);
		this.statusServer.start();
		while (this.running)
		{
			ThreadUtils.sleepSomeSeconds(2);
		}
	}
	
	/**
	 * Starts the Agent, when it was started from the command line.
	 * 
	 * @param args
	 *    command line arguments (none expected)
	 */
	public static void main(String args[]) throws Throwable
	{
		try
		{
			Agent agent = Agent.getInstance();
			if (agent != null)
			{
				agent.start();
			}
		}
		catch (Throwable t)
		{
			log.error(LogCodes.ERROR + "Failed to get Agent instance", t);			
			throw t;
		}
	}
}
