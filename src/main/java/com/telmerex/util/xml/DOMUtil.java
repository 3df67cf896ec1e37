package com.telmerex.util.xml;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DOMUtil
{
	/**
	 * Returns the value of the attribute, or null when the node has no such attribute.
	 */
	public static String getNodeAttribute(Node node, String name)
	{
		NamedNodeMap attributes = node.getAttributes();
		Node attribute = (attributes == null) ? null : attributes.getNamedItem(name);
		return (attribute == null) ? null : attribute.getNodeValue();
	}
}
