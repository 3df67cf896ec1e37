package com.telmerex.monitor.services.agent;

/**
 * Incoming messages to the monitoring service. These
 * are command requests.
 */

public class Message {

	/**
	 * A command formatted as an XML document
	 */

	private String command;

	/**
	 * Constructor for one command
	 * @param command the command formatted as XML document
	 */

	public Message(String command) {

		// Rejecting null here means getCommand never returns null. An empty command is still
		// accepted.
		if (command == null) {
			throw new IllegalArgumentException("Command argument may not be null");
		}

		this.command = command;
	}

	/**
	 * Returns the command
	 * @return the command
	 */

	public String getCommand() {
		return this.command;
	}
}
