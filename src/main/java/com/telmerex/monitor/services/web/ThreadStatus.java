/*
 * Holds one thread's status from a ServiceStatus reply and gives Axis its XML mapping. The static
 * block reuses ServiceStatus.xsd and addElement, so every element is optional and unqualified, and
 * its type QName matches the item type that ServiceStatus declares for NonRespondingThreads.
 */
package com.telmerex.monitor.services.web;

/**
 * Bean for one non-responding thread of a ServiceStatus. Child elements are unqualified, as the
 * agent's status port writes them.
 */
public class ThreadStatus  implements java.io.Serializable
{
	/**
	 * Starting at -1 means a reply without a ThreadId element leaves -1 rather than 0.
	 */
	private int threadId = -1;
	private java.lang.String threadName;
	private java.util.Calendar statusChangeTime;
	private java.util.Calendar lastReportTime;

	public ThreadStatus()
	{
	}

	public int getThreadId()
	{
		return threadId;
	}

	public void setThreadId(int threadId)
	{
		this.threadId = threadId;
	}

	public java.lang.String getThreadName()
	{
		return threadName;
	}

	public void setThreadName(java.lang.String threadName)
	{
		this.threadName = threadName;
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

	// Type metadata
	private static org.apache.axis.description.TypeDesc typeDesc =
			new org.apache.axis.description.TypeDesc(ThreadStatus.class, true);

	static {
		// The binding stub registers this bean under this QName, and ServiceStatus uses the same
		// QName for the NonRespondingThreads items.
		typeDesc.setXmlType(new javax.xml.namespace.QName(ServiceStatus.NAMESPACE, "ThreadStatus"));
		// The element names here, such as ThreadId, must match the reply exactly, since Axis
		// matches them by local name only.
		ServiceStatus.addElement(typeDesc, "threadId", "ThreadId", ServiceStatus.xsd("int"));
		ServiceStatus.addElement(typeDesc, "threadName", "ThreadName", ServiceStatus.xsd("string"));
		ServiceStatus.addElement(typeDesc, "statusChangeTime", "StatusChangeTime", ServiceStatus.xsd("dateTime"));
		ServiceStatus.addElement(typeDesc, "lastReportTime", "LastReportTime", ServiceStatus.xsd("dateTime"));
	}

	public static org.apache.axis.description.TypeDesc getTypeDesc() {
		return typeDesc;
	}
}
