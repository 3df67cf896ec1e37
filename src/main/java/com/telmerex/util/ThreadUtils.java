package com.telmerex.util;

public class ThreadUtils
{
	/**
	 * Starts the runnable on a new daemon LoggingThread and returns that thread.
	 */
	public static Thread startDaemonThread(Runnable runnable)
	{
		Thread thread = new LoggingThread(runnable);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * Returns early when the thread is interrupted.
	 */
	public static void sleepSomeSeconds(int seconds)
	{
		sleepSomeMilliSeconds(seconds * 1000L);
	}

	/**
	 * Returns early when the thread is interrupted.
	 */
	public static void sleepSomeMilliSeconds(long milliSeconds)
	{
		try
		{
			Thread.sleep(milliSeconds);
		}
		catch (InterruptedException e)
		{
			// return early
		}
	}
}
