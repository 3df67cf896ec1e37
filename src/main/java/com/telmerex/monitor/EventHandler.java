package com.telmerex.monitor;

/**
 * Called only from the dispatcher thread, one event at a time, with events of the type it was
 * registered for.
 */
public interface EventHandler 
{
	/**
	 * Handles an event of the correct type.
	 * 
	 * @param event
	 *    the event that needs to be handled
	 */
	public void handleEvent(Event event);	
}
