package com.telmerex.monitor.services.agent;

/**
 * Handles the requests received on the server socket.
 */

public interface MessageHandler {

	/**
	 * Handles one incoming message and returns the response
	 * that is sent back to the client.
	 *
	 * @param message the message to be handled by MessageHandler
	 * @return the response to the message
	 * @throws Exception should be avoided but can be thrown
	 */

	public String handleMessage(Message message) throws Exception;
}
