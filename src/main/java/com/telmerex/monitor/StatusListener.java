/*
 * Callback receiving a service together with the status it changed to.
 */
package com.telmerex.monitor;

public interface StatusListener
{
    public void statusChanged(Service service, Status newStatus);
}
