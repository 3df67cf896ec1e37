package com.telmerex.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils
{
	private static final Pattern TIME_VALUE = Pattern.compile("(\\d+)(ms|s|m|h)?");

	/**
	 * Converts a time value such as "500", "500ms", "30s", "5m" or "1h" to milliseconds. Digits
	 * without a unit are milliseconds.
	 * 
	 * @return the number of milliseconds, or -1 when the value is null, empty or not a time value
	 */
	public static long convertTimeToMs(String value)
	{
		if (value == null)
		{
			return -1;
		}
		Matcher matcher = TIME_VALUE.matcher(value.trim());
		if (!matcher.matches())
		{
			return -1;
		}
		long factor = 1;
		String unit = matcher.group(2);
		if ("s".equals(unit))
		{
			factor = 1000L;
		}
		else if ("m".equals(unit))
		{
			factor = 60 * 1000L;
		}
		else if ("h".equals(unit))
		{
			factor = 60 * 60 * 1000L;
		}
		try
		{
			return Long.parseLong(matcher.group(1)) * factor;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Returns a new formatter for xsd:dateTime values in UTC, such as 2026-01-31T12:00:00.000Z.
	 */
	public static DateFormat getDateTimeFormatter()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter;
	}
}
