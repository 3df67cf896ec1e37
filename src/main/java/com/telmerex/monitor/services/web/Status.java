/*
 * Type-safe enumeration of four status values that Axis maps to and from the Status XML type. Each
 * constant registers itself in a static table under its string value, and fromValue looks values
 * up there. The two factory methods hand Axis an enum serializer and deserializer for this type.
 */
package com.telmerex.monitor.services.web;

import java.io.ObjectStreamException;

public class Status  implements java.io.Serializable
{
	private String _value_;
	/**
	 * Must be declared before the constants, because static initializers run in textual order and
	 * the constructors would otherwise put into a null table.
	 */
	private static java.util.HashMap _table_ = new java.util.HashMap();

	// Constructor
	protected Status(String value)
	{
		_value_ = value;
		_table_.put(_value_,this);
	}

	public static final String _Unknown = "Unknown";
	public static final String _OK = "OK";
	public static final String _Error = "Error";
	public static final String _NotResponding = "NotResponding";
	public static final Status Unknown = new Status(_Unknown);
	public static final Status OK = new Status(_OK);
	public static final Status Error = new Status(_Error);
	public static final Status NotResponding = new Status(_NotResponding);
	public String getValue()
	{
		return _value_;
	}
	
	/**
	 * Returns the registered instance for the exact string: for example, "OK" gives OK. An
	 * unregistered value throws IllegalArgumentException.
	 */
	public static Status fromValue(String value)
			throws IllegalArgumentException
	{
		Status enumeration = (Status)
		_table_.get(value);
		if(enumeration == null )
			throw new IllegalArgumentException();
		return enumeration;
	}
	public static Status fromString(String value)
			throws IllegalArgumentException
	{
		return fromValue(value);
	}
	/**
	 * Identity comparison works because fromValue and readResolve hand back the registered
	 * instance for a value.
	 */
	public boolean equals(Object obj){
		return (obj == this);
	}
	public int hashCode()
	{
		return toString().hashCode();
	}
	public String toString()
	{
		return _value_;
	}
	/**
	 * Replaces a deserialized copy with the registered constant, so identity equality still holds
	 * after Java serialization.
	 */
	public Object readResolve()
			throws ObjectStreamException
	{
		return fromValue(_value_);
	}
	public static org.apache.axis.encoding.Serializer getSerializer(
	String mechType,
	Class _javaType,
	javax.xml.namespace.QName _xmlType)
	{
		return
		new org.apache.axis.encoding.ser.EnumSerializer(
		_javaType, _xmlType);
	}
	public static org.apache.axis.encoding.Deserializer getDeserializer(
	String mechType,
	Class _javaType,
	javax.xml.namespace.QName _xmlType)
	{
		return
		new org.apache.axis.encoding.ser.EnumDeserializer(
		_javaType, _xmlType);
	}
	// Type metadata
	private static org.apache.axis.description.TypeDesc typeDesc =
			new org.apache.axis.description.TypeDesc(Status.class);
	
	static {
		typeDesc.setXmlType(new javax.xml.namespace.QName("http://www.telmerex.com/ApplicationMonitoring/5.3/MonitoringAgent", "Status"));
	}
	public static org.apache.axis.description.TypeDesc getTypeDesc() {
		return typeDesc;
	}
}
