/*
 * Holds one service's status as decoded from the agent's SOAP reply, and tells Axis how its fields
 * map to XML. The getters and setters are the bean properties that the Axis bean serializers fill
 * by field name. The static block builds the TypeDesc that ties each field to an unqualified
 * element name and an XML Schema type. ThreadStatus reuses xsd and addElement, and the binding
 * stub reads getTypeDesc when it registers type mappings, so an element name changed here changes
 * what both of them parse.
 */
package com.telmerex.monitor.services.web;

/**
 * Bean for the status of one service, as one ServiceStatus element of the agent's status reply
 * holds it. Child elements are unqualified, as the status port writes them.
 */
public class ServiceStatus  implements java.io.Serializable
{
	/**
	 * The namespace of the agent's types and operations; the binding stub and ThreadStatus both
	 * take it from here.
	 */
	static final java.lang.String NAMESPACE = "http://www.telmerex.com/ApplicationMonitoring/5.3/MonitoringAgent";

	private java.lang.String serviceType;
	private java.lang.String serviceInstance;
	private int processId;
	/**
	 * Status resolves to this package's Status class, whose type description the static block
	 * uses, not to the monitor enum.
	 */
	private Status status;
	private java.util.Calendar statusChangeTime;
	private java.util.Calendar lastReportTime;
	private int monitoredThreadCount;
	/**
	 * Every element is optional, so this stays null when the reply has no NonRespondingThreads
	 * element.
	 */
	private ThreadStatus[] nonRespondingThreads;

	public ServiceStatus()
	{
	}

	public java.lang.String getServiceType()
	{
		return serviceType;
	}

	public void setServiceType(java.lang.String serviceType)
	{
		this.serviceType = serviceType;
	}

	public java.lang.String getServiceInstance()
	{
		return serviceInstance;
	}

	public void setServiceInstance(java.lang.String serviceInstance)
	{
		this.serviceInstance = serviceInstance;
	}

	public int getProcessId()
	{
		return processId;
	}

	public void setProcessId(int processId)
	{
		this.processId = processId;
	}

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public java.util.Calendar getStatusChangeTime()
	{
		return statusChangeTime;
	}

	public void setStatusChangeTime(java.util.Calendar statusChangeTime)
	{
		this.statusChangeTime = statusChangeTime;
	}

	public java.util.Calendar getLastReportTime()
	{
		return lastReportTime;
	}

	public void setLastReportTime(java.util.Calendar lastReportTime)
	{
		this.lastReportTime = lastReportTime;
	}

	public int getMonitoredThreadCount()
	{
		return monitoredThreadCount;
	}

	public void setMonitoredThreadCount(int monitoredThreadCount)
	{
		this.monitoredThreadCount = monitoredThreadCount;
	}

	public ThreadStatus[] getNonRespondingThreads()
	{
		return nonRespondingThreads;
	}

	public void setNonRespondingThreads(ThreadStatus[] nonRespondingThreads)
	{
		this.nonRespondingThreads = nonRespondingThreads;
	}

	// Type metadata
	private static org.apache.axis.description.TypeDesc typeDesc =
			new org.apache.axis.description.TypeDesc(ServiceStatus.class, true);

	static {
		// The binding stub registers the bean under this QName, so the two have to agree.
		typeDesc.setXmlType(new javax.xml.namespace.QName(NAMESPACE, "ServiceStatus"));
		// Each call pairs a bean field name with an element's local name; the field name has to
		// match the property, or Axis cannot set the value.
		addElement(typeDesc, "serviceType", "ServiceType", xsd("string"));
		addElement(typeDesc, "serviceInstance", "ServiceInstance", xsd("string"));
		addElement(typeDesc, "processId", "ProcessId", xsd("int"));
		// The Status element takes its XML type from Status's own TypeDesc rather than from an XML
		// Schema built-in.
		addElement(typeDesc, "status", "Status", Status.getTypeDesc().getXmlType());
		addElement(typeDesc, "statusChangeTime", "StatusChangeTime", xsd("dateTime"));
		addElement(typeDesc, "lastReportTime", "LastReportTime", xsd("dateTime"));
		addElement(typeDesc, "monitoredThreadCount", "MonitoredThreadCount", xsd("int"));
		// A wrapped array: one ThreadStatus element for each thread inside NonRespondingThreads.
		addElement(typeDesc, "nonRespondingThreads", "NonRespondingThreads", new javax.xml.namespace.QName(NAMESPACE, "ThreadStatus"))
				.setItemQName(new javax.xml.namespace.QName("", "ThreadStatus"));
	}

	/**
	 * Builds a QName in the XML Schema namespace, so xsd("int") names the built-in int type.
	 */
	static javax.xml.namespace.QName xsd(java.lang.String type)
	{
		return new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", type);
	}

	/**
	 * Adds an optional, unqualified element to the type metadata.
	 */
	static org.apache.axis.description.ElementDesc addElement(org.apache.axis.description.TypeDesc typeDesc,
			java.lang.String fieldName, java.lang.String xmlName, javax.xml.namespace.QName xmlType)
	{
		org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
		elemField.setFieldName(fieldName);
		// The empty namespace makes the element unqualified, matching the status port's output.
		elemField.setXmlName(new javax.xml.namespace.QName("", xmlName));
		elemField.setXmlType(xmlType);
		// With minOccurs 0 a missing element leaves the field at its default: null for objects and
		// 0 for processId and monitoredThreadCount.
		elemField.setMinOccurs(0);
		elemField.setNillable(false);
		typeDesc.addFieldDesc(elemField);
		return elemField;
	}

	public static org.apache.axis.description.TypeDesc getTypeDesc() {
		return typeDesc;
	}
}
