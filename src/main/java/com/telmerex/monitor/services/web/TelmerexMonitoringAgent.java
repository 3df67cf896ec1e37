/*
 * Service interface for the monitoring agent with two ports, SOAP 1.2 and SOAP. For each port it
 * exposes the default endpoint address and a getter that returns the port-type stub, either at
 * that address or at a given URL.
 */
package com.telmerex.monitor.services.web;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface TelmerexMonitoringAgent extends Service {
    public java.lang.String getTelmerexMonitoringAgentSoap12Address();

    public TelmerexMonitoringAgentSoap_PortType getTelmerexMonitoringAgentSoap12() throws ServiceException;

    public TelmerexMonitoringAgentSoap_PortType getTelmerexMonitoringAgentSoap12(URL portAddress) throws ServiceException;

    public java.lang.String getTelmerexMonitoringAgentSoapAddress();

    public TelmerexMonitoringAgentSoap_PortType getTelmerexMonitoringAgentSoap() throws ServiceException;

    public TelmerexMonitoringAgentSoap_PortType getTelmerexMonitoringAgentSoap(URL portAddress) throws ServiceException;
}
