package com.telmerex.monitor;

/**
 * Events are ordered by event time through compareTo, which lets the queue hand out the earliest
 * event first.
 */
public interface Event extends Comparable 
{

	/**
	 * Returns the event type.
	 * 
	 * @return the event type
	 */
	public String getType();
	
	/**
	 * Returns the time when this event will occur, expressed as a number of milliseconds since the epoch.
	 * @return the event time
	 */
	public long getEventTime();
}
