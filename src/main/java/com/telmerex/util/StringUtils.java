package com.telmerex.util;

public class StringUtils
{
	/**
	 * Returns the string without leading and trailing white space; null gives "".
	 */
	public static String normalizeString(String value)
	{
		return (value == null) ? "" : value.trim();
	}
}
