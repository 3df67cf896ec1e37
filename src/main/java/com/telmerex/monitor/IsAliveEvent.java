package com.telmerex.monitor;

/**
 * Periodic event. Handling it logs that the agent is alive and schedules the next one.
 */
public class IsAliveEvent extends AbstractEvent 
{
	public static final String EVENT_TYPE = "IsAliveEvent";
	
	/**
	 * Constructor.
	 * 
	 * @param time
	 *    the point in time that this object will be dispatched, expressed as a number of milliseconds since the epoch 
	 */
	public IsAliveEvent(long time) 
	{
		super(time);
	}

	public String getType()
	{
		return EVENT_TYPE;
	}
	
	/**
	 * Utility method for scheduling the next event of this type.
	 * 
	 * @param eventQueue
	 *    the event queue
	 * @param delay
	 *    the time from now after which the event should be dispatched, expressed as a number of milliseconds
	 */
	public static void schedule(EventQueue eventQueue, long delay)
	{
		// The delay counts from when this method runs, not from when the previous event was due,
		// so late handling shifts later events too.
		long eventTime = System.currentTimeMillis() + delay;
		IsAliveEvent event = new IsAliveEvent(eventTime);
		eventQueue.offer(event);
	}
}
