package com.telmerex.util.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The root element of a parsed document.
 */
public class XMLParseResult
{
	private final Element root;

	public XMLParseResult(Element root)
	{
		this.root = root;
	}

	public String getName()
	{
		return this.root.getTagName();
	}

	/**
	 * Returns the text of the first child element with the given name, or null when there is none.
	 */
	public String getStringValue(String name)
	{
		for (Node node = this.root.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if ((node instanceof Element) && name.equals(node.getNodeName()))
			{
				return node.getTextContent();
			}
		}
		return null;
	}
}
