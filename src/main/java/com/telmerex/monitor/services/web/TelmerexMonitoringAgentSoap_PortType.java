/*
 * Remote contract with one operation, GetStatus, which returns ServiceStatus objects.
 */
package com.telmerex.monitor.services.web;

public interface TelmerexMonitoringAgentSoap_PortType extends java.rmi.Remote {
    public ServiceStatus[] GetStatus() throws java.rmi.RemoteException;
}
