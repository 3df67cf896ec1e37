/*
 * Holds fixed log-message prefixes; each joins the shared PREFIX with a five-digit code and a
 * trailing space, so callers append the message text directly, as in INFO + "Listening".
 */
package com.telmerex.monitor.services.agent;

public class LogCodes {

    public static final String PREFIX = "TMA-SV-";

    public static final String DEBUG = PREFIX + "00000 ";
    public static final String INFO = PREFIX + "10000 ";
    public static final String WARNING = PREFIX + "20000 ";
    public static final String ERROR = PREFIX + "30000 ";
    public static final String PROTOCOL_ERROR = PREFIX + "30202 ";
    public static final String PARSE_ERROR = PREFIX + "30203 ";
    public static final String NETWORK_ERROR = PREFIX + "40001 ";

}
