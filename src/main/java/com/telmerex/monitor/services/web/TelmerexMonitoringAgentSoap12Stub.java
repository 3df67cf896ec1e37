package com.telmerex.monitor.services.web;

/**
 * Client stub for the Soap12 port: the same GetStatus call as the Soap port, over SOAP 1.2.
 */
public class TelmerexMonitoringAgentSoap12Stub extends TelmerexMonitoringAgentSoap_BindingStub {

    public TelmerexMonitoringAgentSoap12Stub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        super(endpointURL, service);
    }

    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        org.apache.axis.client.Call _call = super.createCall();
        _call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP12_CONSTANTS);
        return _call;
    }
}
