package com.telmerex.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs its target and logs whatever the target throws, so a failing thread does not end silently.
 */
public class LoggingThread extends Thread
{
	private static Logger log = LoggerFactory.getLogger(LoggingThread.class);

	private final Runnable target;

	public LoggingThread(Runnable target)
	{
		this.target = target;
	}

	public void run()
	{
		try
		{
			this.target.run();
		}
		catch (Throwable t)
		{
			log.error("TMA-AG-30000 Thread " + getName() + " ended with an error", t);
		}
	}
}
