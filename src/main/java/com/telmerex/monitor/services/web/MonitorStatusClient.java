/*
 * Answers a GetStatus call by querying a status agent on the local machine over a plain TCP socket
 * and turning its XML reply into ServiceStatus beans. GetStatus picks the port, and
 * getStatusDocument sends the fixed request and parses the reply into a DOM. Each ServiceStatus
 * element is then written back to text by serializeElement, wrapped in a SOAP envelope and
 * deserialized by Axis through type mappings that GetStatus registers first.
 */
package com.telmerex.monitor.services.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.server.AxisServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MonitorStatusClient
{
	/**
	 * Encoded once at class load and sent on every connection: the empty StatusRequest element
	 * followed by a blank line.
	 */
	private static final byte[] commandData;
	
	static{
		try
		{
			commandData=("<StatusRequest />\r\n\r\n").getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			throw new RuntimeException("UTF-8 Support is missing");
		}
	}


	private static final String CONFIG_PORT="com.telmerex.monitor.agent.port";
	private static final int DEFAULT_STATUS_PORT=20132;

	//WSDD Interface Implementation
	public ServiceStatus[] GetStatus(MessageContext msgContext)
	{
		MessageContext messageContext = new MessageContext(msgContext.getAxisEngine());

		// Bean factories are registered under each class's XML type from its TypeDesc, so the
		// deserializer below can rebuild ServiceStatus, Status and ThreadStatus objects from XML.
		messageContext.getTypeMapping().register(
				ServiceStatus.class,
				ServiceStatus.getTypeDesc().getXmlType(),
				new BeanSerializerFactory(ServiceStatus.class, ServiceStatus.getTypeDesc().getXmlType()),
				new BeanDeserializerFactory(ServiceStatus.class, ServiceStatus.getTypeDesc().getXmlType()));

		messageContext.getTypeMapping().register(
				Status.class,
				Status.getTypeDesc().getXmlType(),
				new BeanSerializerFactory(Status.class, Status.getTypeDesc().getXmlType()),
				new BeanDeserializerFactory(Status.class, Status.getTypeDesc().getXmlType()));

		messageContext.getTypeMapping().register(
				ThreadStatus.class,
				ThreadStatus.getTypeDesc().getXmlType(),
				new BeanSerializerFactory(ThreadStatus.class, ThreadStatus.getTypeDesc().getXmlType()),
				new BeanDeserializerFactory(ThreadStatus.class, ThreadStatus.getTypeDesc().getXmlType()));

		ServiceStatus[] returnMe=null;

		try{
			int statusPort=DEFAULT_STATUS_PORT;
			Hashtable globalOptions=messageContext.getAxisEngine().getConfig().getGlobalOptions();
			// The option overrides DEFAULT_STATUS_PORT. A non-numeric value makes parseInt throw
			// NumberFormatException, which reaches the generic catch and leaves the result null.
			if(globalOptions.containsKey(CONFIG_PORT))
			{
				String port=globalOptions.get(CONFIG_PORT).toString();
				statusPort=Integer.parseInt(port);
			}
			Document statusXML=getStatusDocument(statusPort);
			// Finds ServiceStatus elements at any depth, in document order; with none, the result
			// is an empty array.
			NodeList serviceStatuses=statusXML.getElementsByTagName("ServiceStatus");
			returnMe=new ServiceStatus[serviceStatuses.getLength()];
			for(int c=0;c<serviceStatuses.getLength();c++)
			{
				Element serviceStatus=(Element)serviceStatuses.item(c);
				// Axis deserializes beans from a SOAP body, so each element is re-serialized and
				// placed inside an envelope before parsing.
				String serviceStatusXml=serializeElement(serviceStatus);
				//New deserializationcontext and parses the packet back up to Java objects:
				DeserializationContext dser = new DeserializationContext(
						new InputSource(new StringReader("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><soapenv:Body>" + serviceStatusXml + "  </soapenv:Body></soapenv:Envelope>")),
						messageContext,"response");
				dser.parse();
				SOAPBodyElement body = dser.getEnvelope().getFirstBody();

				returnMe[c]=(ServiceStatus) body.getValueAsType(ServiceStatus.getTypeDesc().getXmlType() ,ServiceStatus.class);
			}
		}
		catch(SAXException se)
		{
			se.printStackTrace();
		}
		catch(AxisFault af)
		{
			af.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Failures are only printed, and returnMe is returned as it stands: null if the failure
		// came before the array was made, otherwise an array whose slots from the failing element
		// onward stay null.
		return returnMe;
	}
	
	/**
	 * On TransformerException the trace is printed and the text written so far, possibly empty, is
	 * returned.
	 */
	private static String serializeElement(Element xml)
	{
		StringWriter sw=new StringWriter();
		try
		{
			TransformerFactory tFactory=TransformerFactory.newInstance();
			Transformer trans=tFactory.newTransformer();
			// The text is spliced into the middle of the envelope, where an XML declaration would
			// make the document malformed.
			trans.setOutputProperty("omit-xml-declaration", "yes");
			trans.transform(new DOMSource(xml), new StreamResult(sw));
		}
		catch(TransformerException te)
		{
			te.printStackTrace();
		}
		return sw.toString();
	}

	/**
	 * Socket and parse errors propagate to the caller. A parser configuration failure becomes a
	 * RuntimeException, which the generic catch in GetStatus still absorbs.
	 */
	private Document getStatusDocument(int statusPort)throws IOException,SAXException
	{
		Document rtn=null;

		DocumentBuilder db;
		try
		{            
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// The agent's reply must not pull in external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db = dbf.newDocumentBuilder();
		}
		catch(ParserConfigurationException pce)
		{
			throw new RuntimeException("Unable to obtain document builder",pce);
		}

		Socket statusSocket=new Socket("127.0.0.1",statusPort);
		try
		{
			OutputStream os=statusSocket.getOutputStream();
			os.write(commandData);
			os.flush();
			rtn=db.parse(new InputSource(statusSocket.getInputStream()));
		}
		finally
		{
			// The socket is closed whether or not parsing succeeded, and a close error is ignored
			// so it cannot replace the result or the exception already in flight.
			try
			{
				statusSocket.close();
			}
			catch(IOException ignore){}
		}
		return rtn;
	}


	/**
	 * Runs one query against a new standalone AxisServer engine and discards the result.
	 */
	public static void main(String[] args) throws Exception
	{
		MonitorStatusClient client=new MonitorStatusClient();
		client.GetStatus(new MessageContext(new AxisServer()));
	}
}
