/*
 * Calls the agent's GetStatus operation through Axis and returns the status of each service as a
 * ServiceStatus bean. The static block describes the operation once: it takes no parameters and
 * has a wrapped literal reply whose GetStatusResult element holds ServiceStatus items. createCall
 * prepares each Call for the cached endpoint and, on the first call, registers the bean, enum and
 * array type mappings. GetStatus then sets the SOAP action and the operation name before invoking.
 * A subclass can override createCall to adjust every call, as the SOAP 1.2 stub does.
 */
package com.telmerex.monitor.services.web;

/**
 * Client stub for the Soap port: calls GetStatus over SOAP 1.1, document/literal wrapped.
 */
public class TelmerexMonitoringAgentSoap_BindingStub extends org.apache.axis.client.Stub implements TelmerexMonitoringAgentSoap_PortType {
    static final java.lang.String NAMESPACE = ServiceStatus.NAMESPACE;

    /**
     * Shared by every stub instance and call; it is built in the static block and afterwards only
     * read.
     */
    static org.apache.axis.description.OperationDesc _operation;

    static {
        _operation = new org.apache.axis.description.OperationDesc();
        _operation.setName("GetStatus");
        _operation.setReturnType(new javax.xml.namespace.QName(NAMESPACE, "ArrayOfServiceStatus"));
        _operation.setReturnClass(ServiceStatus[].class);
        _operation.setReturnQName(new javax.xml.namespace.QName(NAMESPACE, "GetStatusResult"));
        // The reply items are ServiceStatus elements qualified with NAMESPACE, unlike the
        // unqualified child elements inside each bean.
        _operation.getReturnParamDesc().setItemQName(new javax.xml.namespace.QName(NAMESPACE, "ServiceStatus"));
        _operation.setStyle(org.apache.axis.constants.Style.WRAPPED);
        _operation.setUse(org.apache.axis.constants.Use.LITERAL);
    }

    public TelmerexMonitoringAgentSoap_BindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // When no service is passed, a new Axis Service is created for this stub, and its registry
        // holds the mappings registered in createCall.
        super.service = (service == null) ? new org.apache.axis.client.Service() : service;
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Registers the type mappings of the beans on the first call; they are kept in the type
     * mapping registry of the service.
     */
    protected org.apache.axis.client.Call createCall() throws java.rmi.RemoteException {
        try {
            org.apache.axis.client.Call _call = super._createCall();
            _call.setTargetEndpointAddress(super.cachedEndpoint);
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            // Locking the stub keeps two threads from both taking the first-call branch and
            // registering the mappings twice.
            synchronized (this) {
                if (firstCall()) {
                    // must set encoding style before registering serializers
                    _call.setEncodingStyle(null);
                    _call.registerTypeMapping(ServiceStatus.class, ServiceStatus.getTypeDesc().getXmlType(),
                            org.apache.axis.encoding.ser.BeanSerializerFactory.class, org.apache.axis.encoding.ser.BeanDeserializerFactory.class, false);
                    _call.registerTypeMapping(ThreadStatus.class, ThreadStatus.getTypeDesc().getXmlType(),
                            org.apache.axis.encoding.ser.BeanSerializerFactory.class, org.apache.axis.encoding.ser.BeanDeserializerFactory.class, false);
                    _call.registerTypeMapping(Status.class, Status.getTypeDesc().getXmlType(),
                            org.apache.axis.encoding.ser.EnumSerializerFactory.class, org.apache.axis.encoding.ser.EnumDeserializerFactory.class, false);
                    // This mapping turns GetStatusResult into ServiceStatus[]: its items are typed
                    // as ServiceStatus and named by the item QName set in the static block.
                    _call.registerTypeMapping(ServiceStatus[].class, _operation.getReturnType(),
                            new org.apache.axis.encoding.ser.ArraySerializerFactory(ServiceStatus.getTypeDesc().getXmlType(), _operation.getReturnParamDesc().getItemQName()),
                            new org.apache.axis.encoding.ser.ArrayDeserializerFactory(), false);
                }
            }
            return _call;
        }
        catch (java.lang.Throwable _t) {
            // Any failure, errors included, reaches the caller as an AxisFault, which is a
            // RemoteException.
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", _t);
        }
    }

    public ServiceStatus[] GetStatus() throws java.rmi.RemoteException {
        // Without an endpoint URL the call fails before any Call object is built.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        org.apache.axis.client.Call _call = createCall();
        _call.setOperation(_operation);
        _call.setUseSOAPAction(true);
        // The SOAP action is NAMESPACE followed by "/GetStatus".
        _call.setSOAPActionURI(NAMESPACE + "/GetStatus");
        _call.setEncodingStyle(null);
        // No xsi:type attributes are sent and multi-ref serialization is turned off, as literal
        // use requires.
        _call.setProperty(org.apache.axis.client.Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setOperationName(new javax.xml.namespace.QName(NAMESPACE, "GetStatus"));

        // The argument array is empty because GetStatus takes no parameters.
        java.lang.Object _resp = _call.invoke(new java.lang.Object[] {});
        if (_resp instanceof java.rmi.RemoteException) {
            throw (java.rmi.RemoteException)_resp;
        }
        // Whatever Axis deserialized is converted to ServiceStatus[] before it is returned.
        return (ServiceStatus[]) org.apache.axis.utils.JavaUtils.convert(_resp, ServiceStatus[].class);
    }
}
