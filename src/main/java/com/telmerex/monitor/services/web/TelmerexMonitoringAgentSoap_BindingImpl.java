/*
 * Server-side SOAP port: each GetStatus call builds a new MonitorStatusClient and passes it the
 * current Axis context.
 */
package com.telmerex.monitor.services.web;

import org.apache.axis.MessageContext;

public class TelmerexMonitoringAgentSoap_BindingImpl implements com.telmerex.monitor.services.web.TelmerexMonitoringAgentSoap_PortType
{
	public ServiceStatus[] GetStatus() throws java.rmi.RemoteException
	{
		return new MonitorStatusClient().GetStatus(MessageContext.getCurrentContext());
	}
}
