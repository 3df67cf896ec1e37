package com.telmerex.monitor.heartbeat;

/**
 * Thrown when a heartbeat message cannot be understood.
 */
public class HeartbeatException extends Exception
{
    public HeartbeatException(String message)
    {
        super(message);
    }
}
