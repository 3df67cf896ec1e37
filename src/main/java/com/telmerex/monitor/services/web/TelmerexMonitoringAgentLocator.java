/*
 * Axis client service that hands out stubs for the agent's two ports, SOAP 1.2 and SOAP, each with
 * its own address field and WSDD port name field. The no-argument port getters build a URL from
 * the address field and pass it to the URL overloads, which create the stub and name its port.
 * setEndpointAddress updates an address field by port name, so it must run before a getter for the
 * new address to take effect. getPort selects a port by QName or by interface for generic JAX-RPC
 * callers.
 */
package com.telmerex.monitor.services.web;

public class TelmerexMonitoringAgentLocator extends org.apache.axis.client.Service implements TelmerexMonitoringAgent {

    public TelmerexMonitoringAgentLocator() {
    }


    /**
     * Passes an engine configuration to the Axis Service base class; the default constructor
     * leaves that choice to the base class.
     */
    public TelmerexMonitoringAgentLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    /**
     * Lets the base class build the service from a WSDL location and service QName; the address
     * fields still keep their default values.
     */
    public TelmerexMonitoringAgentLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for TelmerexMonitoringAgentSoap12
    private java.lang.String TelmerexMonitoringAgentSoap12_address = "http://localhost/TelmerexMonitoringAgent.asmx";

    public java.lang.String getTelmerexMonitoringAgentSoap12Address() {
        return TelmerexMonitoringAgentSoap12_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String TelmerexMonitoringAgentSoap12WSDDServiceName = "TelmerexMonitoringAgentSoap12";

    public java.lang.String getTelmerexMonitoringAgentSoap12WSDDServiceName() {
        return TelmerexMonitoringAgentSoap12WSDDServiceName;
    }

    public void setTelmerexMonitoringAgentSoap12WSDDServiceName(java.lang.String name) {
        TelmerexMonitoringAgentSoap12WSDDServiceName = name;
    }

    /**
     * Throws ServiceException wrapping MalformedURLException when the stored address is not a
     * valid URL, for example after it is set to a string without a scheme.
     */
    public TelmerexMonitoringAgentSoap_PortType getTelmerexMonitoringAgentSoap12() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(TelmerexMonitoringAgentSoap12_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getTelmerexMonitoringAgentSoap12(endpoint);
    }

    /**
     * Creates a new stub on each call and gives it the current WSDD port name. If the stub
     * constructor throws AxisFault, the caller receives null rather than an exception, so callers
     * must check for null.
     */
    public TelmerexMonitoringAgentSoap_PortType getTelmerexMonitoringAgentSoap12(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            TelmerexMonitoringAgentSoap12Stub _stub = new TelmerexMonitoringAgentSoap12Stub(portAddress, this);
            _stub.setPortName(getTelmerexMonitoringAgentSoap12WSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    /**
     * Affects only later calls to the no-argument getter and to getPort, which read this field
     * each time.
     */
    public void setTelmerexMonitoringAgentSoap12EndpointAddress(java.lang.String address) {
        TelmerexMonitoringAgentSoap12_address = address;
    }

    // Use to get a proxy class for TelmerexMonitoringAgentSoap
    private java.lang.String TelmerexMonitoringAgentSoap_address = "http://localhost/TelmerexMonitoringAgent.asmx";

    public java.lang.String getTelmerexMonitoringAgentSoapAddress() {
        return TelmerexMonitoringAgentSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String TelmerexMonitoringAgentSoapWSDDServiceName = "TelmerexMonitoringAgentSoap";

    public java.lang.String getTelmerexMonitoringAgentSoapWSDDServiceName() {
        return TelmerexMonitoringAgentSoapWSDDServiceName;
    }

    public void setTelmerexMonitoringAgentSoapWSDDServiceName(java.lang.String name) {
        TelmerexMonitoringAgentSoapWSDDServiceName = name;
    }

    /**
     * Same as the SOAP 1.2 getter, but reads the SOAP port's address field.
     */
    public TelmerexMonitoringAgentSoap_PortType getTelmerexMonitoringAgentSoap() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(TelmerexMonitoringAgentSoap_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getTelmerexMonitoringAgentSoap(endpoint);
    }

    /**
     * Returns a binding stub named with the SOAP port's WSDD name, or null on AxisFault.
     */
    public TelmerexMonitoringAgentSoap_PortType getTelmerexMonitoringAgentSoap(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            TelmerexMonitoringAgentSoap_BindingStub _stub = new TelmerexMonitoringAgentSoap_BindingStub(portAddress, this);
            _stub.setPortName(getTelmerexMonitoringAgentSoapWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setTelmerexMonitoringAgentSoapEndpointAddress(java.lang.String address) {
        TelmerexMonitoringAgentSoap_address = address;
    }


    // Use to get a proxy class for TelmerexMonitoringAgentSoap12
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // An interface equal to the port type or extending it yields a SOAP 1.2 stub at the
        // current SOAP 1.2 address. Any failure, including a malformed address, is rethrown as
        // ServiceException, and a non-matching interface reaches the final throw.
        try {
            if (com.telmerex.monitor.services.web.TelmerexMonitoringAgentSoap_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                TelmerexMonitoringAgentSoap12Stub _stub = new TelmerexMonitoringAgentSoap12Stub(new java.net.URL(TelmerexMonitoringAgentSoap12_address), this);
                _stub.setPortName(getTelmerexMonitoringAgentSoap12WSDDServiceName());
                return _stub;
            }
            if (com.telmerex.monitor.services.web.TelmerexMonitoringAgentSoap_PortType.class.isAssignableFrom(serviceEndpointInterface)) {
                TelmerexMonitoringAgentSoap_BindingStub _stub = new TelmerexMonitoringAgentSoap_BindingStub(new java.net.URL(TelmerexMonitoringAgentSoap_address), this);
                _stub.setPortName(getTelmerexMonitoringAgentSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        // Only the local part of the QName is compared, so the namespace is ignored: any QName
        // with local part TelmerexMonitoringAgentSoap gives the SOAP stub at the stored address.
        java.lang.String inputPortName = portName.getLocalPart();
        if ("TelmerexMonitoringAgentSoap12".equals(inputPortName)) {
            return getTelmerexMonitoringAgentSoap12();
        }
        else if ("TelmerexMonitoringAgentSoap".equals(inputPortName)) {
            return getTelmerexMonitoringAgentSoap();
        }
        else  {
            // For an unknown port name, the stub is chosen by interface and then given the
            // requested QName as its port name.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://www.telmerex.com/ApplicationMonitoring/5.3/MonitoringAgent", "TelmerexMonitoringAgent");
    }

    /**
     * Filled on the first getPorts call and reused afterwards; holds the QNames of both ports.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://www.telmerex.com/ApplicationMonitoring/5.3/MonitoringAgent", "TelmerexMonitoringAgentSoap12"));
            ports.add(new javax.xml.namespace.QName("http://www.telmerex.com/ApplicationMonitoring/5.3/MonitoringAgent", "TelmerexMonitoringAgentSoap"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Matches the plain port name exactly; any other name, including null, throws ServiceException.
if ("TelmerexMonitoringAgentSoap12".equals(portName)) {
            setTelmerexMonitoringAgentSoap12EndpointAddress(address);
        }
        else 
if ("TelmerexMonitoringAgentSoap".equals(portName)) {
            setTelmerexMonitoringAgentSoapEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Only the local part is used, so a port with the same local name in another namespace is
        // accepted.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
