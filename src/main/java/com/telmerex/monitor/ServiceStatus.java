package com.telmerex.monitor;

import com.telmerex.monitor.heartbeat.ThreadData;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Mutable state of one monitored service. Most accessors synchronize on the record itself.
 */
public class ServiceStatus 
{
	public static final int UNKNOWN_PROCESS_ID = -1;
	public static final int UNKNOWN_THREAD_ID = -1;
	public static final String UNKNOWN_THREAD_NAME = "";
	
	private final Service service;
	private int processId;
	private Status status;
	private long statusChangeTime;
	private int threadCount;
	private SortedMap threadInfo;
	private StatusListener listener;
	
	/**
	 * Contains the last time that the service has reported to the agent; initially the time
	 * when this record was created.
	 */
	private long lastReportTime;
	
	/**
	 * Only valid for heartbeat services.
	 */
	private long nextReportTime;
	
	/**
	 * Constructor
	 * 
	 * @param service
	 *    the service that must be monitored
	 */
	public ServiceStatus(Service service)
	{
		this.service = service;
		this.processId = UNKNOWN_PROCESS_ID;
		long now = System.currentTimeMillis();
		this.status = Status.UNKNOWN;
		this.statusChangeTime = now;
		// -1 means the thread count is not known. setStatus() restores this value when the service
		// stops responding.
		this.threadCount = -1;
		this.threadInfo = new TreeMap();
		this.lastReportTime = now;
		// Default deadline of one timeout from creation. scheduleInitialEvents() overrides it for
		// heartbeat services.
		this.nextReportTime = now + service.getTimeoutValue();
	}
	
	/* 
	 * ===========================================================
	 * SERVICE
	 * ===========================================================
	 */
	public Service getService()
	{
		return this.service;
	}

	/*
	 * ===========================================================
	 * PROCESS
	 * ===========================================================
	 */
	public synchronized int getProcessId()
	{
		return this.processId;
	}
	
	public synchronized void setProcessId(int processId)
	{
		this.processId = processId;
	}
	

	/*
	 * ===========================================================
	 * STATUS
	 * ===========================================================
	 */
	/**
	 * The agent will use this listener to inform interested parties about status changes.
	 * @param listener
	 */
	public void setStatusListener(StatusListener listener)
	{
		this.listener = listener;
	}
	/**
	 * Sets the current status of this service.
	 * 
	 * @param eventTime
	 *    the moment when the status change occurred, expressed as a number of milliseconds since the epoch
	 * @param newStatus
	 *    the current status of this service 
	 */
	public synchronized void setStatus(long eventTime, Status newStatus)
	{
		// Only a real change updates the change time and notifies the listener. Setting the same
		// status again does nothing.
		if (!this.status.equals(newStatus))
		{
			this.status = newStatus;
			this.statusChangeTime = eventTime;
			if (this.status.equals(Status.NOT_RESPONDING))
			{
				// A service that is not responding has no current thread data: the count becomes
				// -1 and the map is emptied.
				updateThreadInfo(-1, new ThreadData[0]);
			}
			
			if (this.listener != null)
			{
				// The listener is called while this record's lock is held.
				this.listener.statusChanged(this.service, this.status);
			}
		}
	}
	
	public synchronized Status getStatus()
	{
		return this.status;
	}
	
	public synchronized long getStatusChangeTime()
	{
		return this.statusChangeTime;
	}

	/*
	 * ===========================================================
	 * THREADS
	 * ===========================================================
	 */
	public synchronized int getThreadCount()
	{
		return this.threadCount;
	}	
	
	public synchronized ThreadStatus[] getThreadInfo()
	{
		ThreadStatus[] result = new ThreadStatus[this.threadInfo.size()];		
		int i = 0;
		for (Iterator iterator = this.threadInfo.values().iterator(); iterator.hasNext(); /**/)
		{
			ThreadStatus status = (ThreadStatus)iterator.next();
			// Returns copies, so callers cannot change the stored thread state.
			result[i++] = status.getCopy();
		}
		return result;		
	}
	
	public synchronized void updateThreadInfo(int threadCount, ThreadData[] threadData)
	{
		this.threadCount = threadCount;
		
		// Save the thread information that is received from the heartbeat
		// Note: when a thread is removed from the system, its data will be lost for ever
		SortedMap newThreadInfo = new TreeMap();
		for (int i=0; i<threadData.length; i++)
		{
			ThreadData data = threadData[i];
			// The key is the id and name joined by '#'. A thread that keeps its id but changes its
			// name becomes a new entry.
			String key = data.getThreadId() + "#" + data.getThreadName();
			ThreadStatus status = (ThreadStatus)this.threadInfo.get(key);
			if (status == null)
			{
				status = new ThreadStatus(data);
			}
			else
			{
				status.update(data);
			}
			newThreadInfo.put(key, status);
		}
		this.threadInfo = newThreadInfo;
	}
	
	/*
	 * ===========================================================
	 * HEARTBEAT INFORMATION
	 * ===========================================================
	 */
	/**
	 * The date/time of the last report that was received from the service.
	 */
	public synchronized long getLastReportTime()
	{
		return this.lastReportTime;
	}
	
	public synchronized void setLastReportTime(long lastReportTime)
	{
		this.lastReportTime = lastReportTime;
	}
	
	public synchronized boolean hasServiceTimedOut()
	{
		// The comparison is strict: at exactly the next report time the service has not yet timed
		// out.
		return System.currentTimeMillis() > this.nextReportTime;
	}
	
	public synchronized long getNextReportTime()
	{
		return this.nextReportTime;
	}
	
	public synchronized void setNextReportTime(long nextReportTime)
	{
		this.nextReportTime = nextReportTime;
	}
}
