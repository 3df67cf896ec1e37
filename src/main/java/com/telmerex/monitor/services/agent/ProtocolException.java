package com.telmerex.monitor.services.agent;

/**
 * Thrown when a request on the status port is not a valid status request.
 */

public class ProtocolException extends Exception {

	public ProtocolException(String message) {
		super(message);
	}
}
