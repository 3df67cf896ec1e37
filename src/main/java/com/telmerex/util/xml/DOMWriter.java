package com.telmerex.util.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a DOM node as XML text, as it is, without adding indentation.
 */
public class DOMWriter
{
	private Writer output;
	private String encoding = "UTF-8";

	/**
	 * @param encoding
	 *    a Java charset name, for example "UTF8"
	 */
	public void setOutput(OutputStream stream, String encoding)
	{
		Charset charset = Charset.forName(encoding);
		// The canonical name, such as "UTF-8", is the one written in the XML declaration.
		this.encoding = charset.name();
		this.output = new OutputStreamWriter(stream, charset);
	}

	public void setOutput(Writer writer)
	{
		this.output = writer;
	}

	/**
	 * Writes the node and flushes the output. A failure is thrown as an IllegalStateException.
	 */
	public void write(Node node)
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, this.encoding);
			transformer.transform(new DOMSource(node), new StreamResult(this.output));
			this.output.flush();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Error while writing XML: " + e.getMessage(), e);
		}
	}
}
