/*
 * Prefixes placed in front of log messages: the shared PREFIX, a five-digit code and a space, so
 * an info line reads "TMA-AG-10000 Starting ...". The level codes end in 0000 and the specific
 * codes use the other values.
 */
package com.telmerex.monitor;

public class LogCodes
{
	public static final String PREFIX = "TMA-AG-";
	
	public static final String DEBUG   = PREFIX+"00000 ";
	public static final String INFO    = PREFIX+"10000 ";
	public static final String WARNING = PREFIX+"20000 ";
	public static final String ERROR   = PREFIX+"30000 ";
	public static final String FATAL   = PREFIX+"40000 ";

	public static final String DUPLICATED_SERVICE = PREFIX+"20001 ";
	public static final String UNKNOWN_EVENT      = PREFIX+"30001 ";
	public static final String CONFIG_ERROR		  = PREFIX+"40001 ";
	public static final String STATUS_CHANGED     = PREFIX+"99999 ";
}
