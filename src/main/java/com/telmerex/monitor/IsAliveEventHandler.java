/*
 * Logs an alive message for each IsAliveEvent and queues the next one interval milliseconds later,
 * so the events keep recurring while the dispatcher loop runs.
 */
package com.telmerex.monitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsAliveEventHandler implements EventHandler 
{
	private static Logger log = LoggerFactory.getLogger(IsAliveEventHandler.class);

	private final EventQueue eventQueue;
	private final long interval;
	
	public IsAliveEventHandler(EventQueue eventQueue, long intervalInMs)
	{
		this.eventQueue = eventQueue;
		this.interval = intervalInMs;
	}


	public void handleEvent(Event event) 
	{
		log.info(LogCodes.INFO + "Monitoring agent is alive");
		IsAliveEvent.schedule(this.eventQueue, this.interval);
	}

}
