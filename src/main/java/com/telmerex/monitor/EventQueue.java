/*
 * Guards a PriorityQueue of events with the object lock so that poll() only removes the earliest
 * event, and only once its time has come.
 */
package com.telmerex.monitor;

public class EventQueue 
{
	private final PriorityQueue queue;
	
	public EventQueue()
	{
		this.queue = new PriorityQueue();
	}
	
	public synchronized void offer(Event event)
	{
		this.queue.insert(event);
	}
	
	public synchronized Event poll()
	{
		Event result = (Event)this.queue.peek();
		if (result != null)
		{
			long time = result.getEventTime();
			long now = System.currentTimeMillis();
			// Every other event is at least as late as the head, so a future head means nothing is
			// due yet.
			if (time > now)
			{
				result = null;
			}
			else
			{
				result = (Event)this.queue.remove();
			}
		}
		return result;
	}
}
