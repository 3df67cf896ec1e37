package com.telmerex.configuration;

import java.io.File;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;

/**
 * Reads an XML configuration file and validates it against a schema found on the classpath.
 */
public class XMLConfigurationReader
{
	/**
	 * Returns the root element of the file once it has passed the schema.
	 * 
	 * @throws ConfigurationException
	 *    when the file is missing, is not well-formed or does not pass the schema; the message
	 *    carries the reason
	 */
	public Configuration readConfiguration(String fileName, String schemaName) throws ConfigurationException
	{
		File file = new File(fileName);
		if (!file.isFile())
		{
			throw new ConfigurationException("Configuration file " + file.getAbsolutePath() + " does not exist");
		}
		URL schemaUrl = getClass().getClassLoader().getResource(schemaName);
		if (schemaUrl == null)
		{
			throw new ConfigurationException("Schema " + schemaName + " not found on the classpath");
		}
		try
		{
			Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaUrl);
			schema.newValidator().validate(new StreamSource(file));
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			return new Configuration(document.getDocumentElement());
		}
		catch (Exception e)
		{
			throw new ConfigurationException("Invalid configuration file " + fileName + ": " + e.getMessage());
		}
	}
}
