/*
 * Defines the text prefixes that the SNMP classes put in front of log messages. Each prefix ends
 * with a space, so message text can follow it directly.
 */
package com.telmerex.monitor.snmp;

/**
 * Log codes for SNMP
 */
public class LogCodes
{
    public static final String PREFIX = "TMA-SN-";

    public static final String DEBUG = PREFIX + "00000 ";
    public static final String INFO = PREFIX + "10000 ";
    public static final String WARNING = PREFIX + "20000 ";
    public static final String ERROR = PREFIX + "30000 ";
    public static final String FATAL = PREFIX + "40000 ";

    /**
     * These specific error codes share the 3xxxx range used by ERROR.
     */
    public static final String INTERNAL_ERROR = PREFIX + "30001 ";
    public static final String BOOTS_FILE_ERROR = PREFIX + "30002 ";

}
