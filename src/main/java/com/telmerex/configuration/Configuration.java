package com.telmerex.configuration;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of the configuration file, with its attributes and child elements.
 */
public class Configuration
{
	private final Element element;

	public Configuration(Element element)
	{
		this.element = element;
	}

	public String getName()
	{
		return this.element.getTagName();
	}

	/**
	 * Returns the first child element with the given name.
	 * 
	 * @throws ConfigurationException
	 *    when there is no such child
	 */
	public Configuration getChild(String name) throws ConfigurationException
	{
		List<Configuration> children = getChildrenByName(name);
		if (children.isEmpty())
		{
			throw new ConfigurationException("Element " + getName() + " has no child element " + name);
		}
		return children.get(0);
	}

	public boolean hasChild(String name)
	{
		return !getChildrenByName(name).isEmpty();
	}

	public List<Configuration> getChildren()
	{
		return getChildrenByName(null);
	}

	/**
	 * Returns the child elements with the given name in document order; a null name selects all
	 * of them.
	 */
	public List<Configuration> getChildrenByName(String name)
	{
		List<Configuration> result = new ArrayList<Configuration>();
		for (Node node = this.element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if ((node instanceof Element) && (name == null || name.equals(node.getNodeName())))
			{
				result.add(new Configuration((Element)node));
			}
		}
		return result;
	}

	public boolean hasAttribute(String name)
	{
		return this.element.hasAttribute(name);
	}

	/**
	 * Returns the attribute value, or null when the attribute is absent.
	 */
	public String getAttribute(String name)
	{
		return hasAttribute(name) ? this.element.getAttribute(name) : null;
	}

	public String getAttribute(String name, String defaultValue)
	{
		return hasAttribute(name) ? this.element.getAttribute(name) : defaultValue;
	}

	public int getAttributeAsInt(String name) throws ConfigurationException
	{
		String value = getAttribute(name);
		if (value == null)
		{
			throw new ConfigurationException("Element " + getName() + " has no attribute " + name);
		}
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new ConfigurationException("Illegal value for " + name + ": " + value);
		}
	}

	public int getAttributeAsInt(String name, int defaultValue) throws ConfigurationException
	{
		return hasAttribute(name) ? getAttributeAsInt(name) : defaultValue;
	}

	public boolean getBooleanValue(String name, boolean defaultValue)
	{
		return hasAttribute(name) ? Boolean.parseBoolean(getAttribute(name).trim()) : defaultValue;
	}
}
