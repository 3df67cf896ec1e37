package com.telmerex.util.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser
{
	/**
	 * Parses an XML document held in a string.
	 * 
	 * @throws SAXException
	 *    when the text is not well-formed XML
	 */
	public XMLParseResult parse(String text) throws ParserConfigurationException, SAXException, IOException
	{
		InputSource source = new InputSource(new StringReader(text));
		return new XMLParseResult(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement());
	}
}
