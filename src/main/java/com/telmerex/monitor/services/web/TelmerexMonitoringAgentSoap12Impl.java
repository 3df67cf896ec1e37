/*
 * Server-side SOAP 1.2 port: GetStatus delegates to a new MonitorStatusClient with the current
 * Axis message context.
 */
package com.telmerex.monitor.services.web;

import java.rmi.RemoteException;

import org.apache.axis.MessageContext;

public class TelmerexMonitoringAgentSoap12Impl implements TelmerexMonitoringAgentSoap_PortType
{
	public ServiceStatus[] GetStatus() throws RemoteException
	{
		return new MonitorStatusClient().GetStatus(MessageContext.getCurrentContext());
	}	
}
