package com.telmerex.monitor;

public abstract class AbstractEvent implements Event
{
	protected long eventTime;
	
	/**
	 * Constructor.
	 * 
	 * @param time
	 *    the event time, expressed as a number of milliseconds since the epoch.
	 */
	public AbstractEvent(long time)
	{
		eventTime = time;
	}
	
	/**
	 * Returns the time when this event will occur, expressed as a number of milliseconds since the epoch.
	 * @return the event time
	 */
	public long getEventTime()
	{
		return eventTime;
	}
	
	/** 
	 * Compares this event with another event. The result is
	 * <ul>
	 *    <li>0: both events occur at the same point in time</li>
	 *    <li>&lt; 0: this event occurs before the other event</li>
	 *    <li>&gt; 0: this event occurs after the other event</li>
	 * </ul>
	 */
	public int compareTo(Object object)
	{
		// Compares the values rather than subtracting them, so a difference too large for an int
		// cannot flip the sign.
		long t1 = getEventTime();
		// Throws ClassCastException when the argument is not an Event.
		long t2 = ((Event)object).getEventTime();
		if (t1 < t2)
		{
			return -1;
		}
		else if (t1 > t2)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
}
