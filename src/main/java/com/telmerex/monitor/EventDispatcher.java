/*
 * Runs the agent's single event loop over one shared EventQueue and ServiceStatusStore.
 * configure() puts the services read from the configuration into the store, and
 * registerHealthMonitors() adds the polled services. run() then adds auto-registered services,
 * maps each event type string to a handler, seeds the queue with start, timeout and is-alive
 * events, and starts the heartbeat listener on a daemon thread. After that it dispatches each due
 * event until stop() clears the running flag. run() uses the registration, port and monitor states
 * set earlier, so both setup calls must come before it.
 */
package com.telmerex.monitor;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.monitor.heartbeat.receiver.HeartbeatListener;
import com.telmerex.monitor.heartbeat.receiver.HeartbeatResultEventHandler;
import com.telmerex.monitor.heartbeat.receiver.HeartbeatTimeoutEvent;
import com.telmerex.monitor.heartbeat.receiver.HeartbeatTimeoutEventHandler;
import com.telmerex.monitor.heartbeat.receiver.ServiceRegistration;
import com.telmerex.monitor.polling.HealthCheckResultEventHandler;
import com.telmerex.monitor.polling.HealthCheckStartEvent;
import com.telmerex.monitor.polling.HealthCheckStartEventHandler;
import com.telmerex.monitor.polling.HealthCheckTimeoutEventHandler;
import com.telmerex.monitor.polling.HealthMonitorState;
import com.telmerex.monitor.polling.HealthMonitorStates;
import com.telmerex.monitor.polling.PolledService;
import com.telmerex.util.ThreadUtils;
import com.telmerex.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventDispatcher implements Runnable
{
	private static Logger log = LoggerFactory.getLogger(EventDispatcher.class);

	/**
	 * When no event is due the loop sleeps this long, so an event that comes due or is offered
	 * during the sleep waits up to 2 seconds.
	 */
	private static final int SLEEP_TIME_IN_MS = 2000;
	private static final int IS_ALIVE_INTERVAL_IN_MS = 30000; /* 30 seconds */
	
	private final ServiceStatusStore statusStore;
	private HealthMonitorStates monitorStates;
	private ServiceRegistration registration;
	/**
	 * Maps the string returned by Event.getType() to the EventHandler for that type; it is filled
	 * once in run() before the loop starts.
	 */
	private final Map eventHandlers;
	private final EventQueue eventQueue;
	private HeartbeatListener listener;
	private Thread listenerThread;
	/**
	 * Volatile because stop() runs on another thread; it starts true, so run() loops until stop()
	 * is called.
	 */
	private volatile boolean running = true;
	/**
	 * In milliseconds; used both as the delay before the first health check and as the minimum
	 * wait for a first heartbeat.
	 */
	private long startupPeriod;
	private int port;
	private boolean remoteHeartbeats;
	
	/**
	 * Constructor.
	 * 
	 * @param statusStore
	 *    the store for the status information of all services
	 * @param startupPeriod
	 *    the amount of time between starting the agent and 
	 *    the moment when the agent should have received a heartbeat from each of the monitored services  
	 */
	public EventDispatcher(ServiceStatusStore statusStore, long startupPeriod)
	{
		this.statusStore = statusStore;		
		this.startupPeriod = startupPeriod;
		this.eventHandlers = new HashMap();
		this.eventQueue = new EventQueue();
	}
	
	/**
	 * Initializes the EventDispatcher with configuration information.
	 * 
	 * @param configuration
	 *    the configuration object used to initialize the EventDispatcher
	 * @throws ConfigurationException 
	 *    thrown when the configuration contains errors
	 */
	public void configure(Configuration configuration) throws ConfigurationException
	{
		List<Configuration> configs = configuration.getChild("Services").getChildrenByName("Service");
		
		// find() rejects a name with any character outside dash, underscore, digits, ASCII letters
		// and space anywhere in it; for example "db.main" fails on the '.'.
		Pattern invalidNameCharacterRegex = Pattern.compile("[^-_0-9a-zA-Z ]");
		for (Configuration config: configs)
		{
			String type = config.getAttribute("ServiceType");
			if (type != null && invalidNameCharacterRegex.matcher(type).find())
			{
				throw new ConfigurationException("Service type name must contain only ASCII letters, digits, spaces, underscores or dashes: " + type); 
			}
			// A missing instance becomes "", which passes the check and gives a service name that
			// is just the type.
			String instance = config.getAttribute("ServiceInstance", "");
			if (instance != null && invalidNameCharacterRegex.matcher(instance).find())
			{
				throw new ConfigurationException("Service instance name must contain only ASCII letters, digits, spaces, underscores or dashes: " + instance);
			}
			String value = config.getAttribute("TimeoutValue");
			// A negative result is treated as an unreadable or illegal timeout and stops
			// configuration.
			long timeoutInMs = TimeUtils.convertTimeToMs(value);
			if (timeoutInMs < 0)
			{
				String message = "Illegal value for TimeoutValue: "+value;
				throw new ConfigurationException(message); 
			}
			
			Service service = new Service(type, instance, timeoutInMs);
			ServiceStatus record = new ServiceStatus(service);
			// addServiceRecord returns false when the name is already stored; two entries of type
			// "db" with no instance are both named "db" and cause this exception.
			if (!this.statusStore.addServiceRecord(record))
			{
				throw new ConfigurationException("Service '"+service.getName()+"' is specified more than once");
			}
		}
		
		// Always created, even without the configuration child, because run() calls isEnabled() on
		// it unconditionally.
		this.registration = new ServiceRegistration();
		String configKey = "AutomaticServiceRegistration";
		if (configuration.hasChild(configKey))
		{
			this.registration.configure(configuration.getChild(configKey));
		}
		// Without the attributes the listener uses port 20131 and accepts only local heartbeats
		// (remote heartbeats default to false).
		this.port = configuration.getAttributeAsInt("ListenerPort", ConfigurationDefaults.HEARTBEAT_PORT);
		this.remoteHeartbeats = configuration.getBooleanValue("EnableRemoteHeartbeats", ConfigurationDefaults.ENABLE_REMOTE_HEARTBEATS);
	}
	
	public void registerHealthMonitors(HealthMonitorStates monitorStates)
	{
		// Kept for the health check handlers, which are only built later in run().
		this.monitorStates = monitorStates;
		
		// Ensure that all monitored services are also present in the status store.
		// The status store only accepts new entries, so that duplicates are automatically ignored. 
		for (Iterator iterator = monitorStates.iterator(); iterator.hasNext(); /**/)
		{
			HealthMonitorState state = (HealthMonitorState)iterator.next();
			Service service = state.getHealthMonitor().getService();
			ServiceStatus record = new ServiceStatus(service);
			this.statusStore.addServiceRecord(record);
		}
	}
	
	/**
	 * Registers an EventHandler for each supported event type.
	 */
	private void registerEventHandlers()
	{
		// Each key must equal the getType() value of its events; an event whose type has no key
		// here is logged as unknown and dropped.
		EventHandler handler = new IsAliveEventHandler(this.eventQueue, IS_ALIVE_INTERVAL_IN_MS);
		this.eventHandlers.put(IsAliveEvent.EVENT_TYPE, handler);
		
		handler = new HeartbeatResultEventHandler(this.statusStore, this.eventQueue, this.registration);
		this.eventHandlers.put("HeartbeatResultEvent", handler);

		handler = new HeartbeatTimeoutEventHandler(this.statusStore);
		this.eventHandlers.put("HeartbeatTimeoutEvent", handler);
		
		handler = new HealthCheckStartEventHandler(this.monitorStates, this.eventQueue, this.statusStore);
		this.eventHandlers.put("HealthCheckStartEvent", handler);
		
		handler = new HealthCheckResultEventHandler(this.monitorStates);
		this.eventHandlers.put("HealthCheckResultEvent", handler);

		handler = new HealthCheckTimeoutEventHandler(this.monitorStates, this.eventQueue);
		this.eventHandlers.put("HealthCheckTimeoutEvent", handler);
	}
	
	/**
	 * Schedules the initial events for each of the services that need to be monitored.
	 */
	private void scheduleInitialEvents()
	{
		// One timestamp for all passive services, so all their first deadlines count from the same
		// instant.
		long now = System.currentTimeMillis();
		for (Iterator iterator = this.statusStore.iterator(); iterator.hasNext(); /**/)
		{
			ServiceStatus record = (ServiceStatus)iterator.next();
			Service service = record.getService();
			String serviceName = service.getName();
			
			// The agent should start active health monitoring to poll polled services
			if (service instanceof PolledService)
			{
				// Polled services get their first health check once the startup period has passed.
				HealthCheckStartEvent.schedule(this.eventQueue, this.startupPeriod, serviceName);
			}
			// The agent should wait for passive heartbeats to arrive
			else
			{
				// Waits for the larger of the startup period and the service timeout: startup 8000
				// ms with timeout 5000 ms gives 8000 ms, while timeout 60000 ms gives 60000 ms.
				long delay = Math.max(this.startupPeriod, service.getTimeoutValue());
				long eventTime = now + delay;
				// Kept equal to the queued event time so that hasServiceTimedOut() on the record
				// agrees with the timeout event.
				record.setNextReportTime(eventTime);
				 
				this.eventQueue.offer(new HeartbeatTimeoutEvent(eventTime, serviceName));
	
				if (log.isDebugEnabled())
				{
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
					log.debug(LogCodes.DEBUG + "Scheduled initial TimeoutEvent for service '" + serviceName + "' at " + formatter.format(new Date(eventTime)));
				}
			}
		}
		// The first alive message comes 30 seconds after start; its handler queues each next one.
		IsAliveEvent.schedule(this.eventQueue, IS_ALIVE_INTERVAL_IN_MS);
	}

	
	/**
	 * Only clears the flag and stops a listener that is already running; the loop notices the flag
	 * after its current event or sleep, and run() stops the listener itself on exit.
	 */
	public void stop()
	{
		this.running = false;
		if ((this.listenerThread != null) && (this.listenerThread.isAlive()))
		{
			this.listener.stop();
		}
	}
	
	public void run()
	{
		log.info(LogCodes.INFO + "Event dispatcher has started");

		// Auto-registered services are added before the initial events are scheduled so that they
		// also get them; names already configured are kept and the file entry is ignored.
		if (this.registration.isEnabled())
		{
			ServiceStatus[] records = this.registration.readServicesFromFile();
			for (int i=0; i<records.length; i++)
			{
				if (!this.statusStore.addServiceRecord(records[i]))
				{
					log.debug(LogCodes.DEBUG + "Ignoring duplicate service " + records[i].getService().getName());
				}
			}
		}
		
		// Done here instead of in configure() because the health check handlers need
		// monitorStates, which is only set by registerHealthMonitors().
		this.registerEventHandlers();
		this.scheduleInitialEvents();

		// Created after the initial events are queued; it adds the heartbeats it receives to the
		// same queue.
		this.listener = new HeartbeatListener(this.eventQueue, this.port, this.remoteHeartbeats);
		this.listenerThread = ThreadUtils.startDaemonThread(this.listener);
		
		while (this.running)
		{
			// Returns null both when the queue is empty and when its earliest event is still in
			// the future.
			Event event = this.eventQueue.poll();
			if (event != null)
			{
				EventHandler handler = (EventHandler)this.eventHandlers.get(event.getType());
				if (handler == null)
				{
					log.error(LogCodes.UNKNOWN_EVENT + "Unknown event " + event.getType());
				}
				else
				{
					handler.handleEvent(event);
				}
			}
			else
			{
				log.debug(LogCodes.DEBUG + "No event to process");
				ThreadUtils.sleepSomeMilliSeconds(SLEEP_TIME_IN_MS);
			}
		}
		// A stop() that came before the listener existed could not stop it.
		this.listener.stop();
		log.info(LogCodes.INFO + "Event dispatcher has stopped");
	}

}
