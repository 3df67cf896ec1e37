/*
 * Builds the trap sender that matches the configured SNMP version and configures it before
 * returning it. A caller therefore gets a sender whose destination and security settings are
 * already in place. Any version string other than the three constants below is rejected.
 */
package com.telmerex.monitor.snmp;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;

import java.io.IOException;

public final class SNMPFactory
{
    public static final String CONFIG_VERSION = "Version";
    public static final String VERSION_1 = "SNMPv1";
    public static final String VERSION_2 = "SNMPv2c";
    public static final String VERSION_3 = "SNMPv3";

    public static SNMPTrapSender createSNMPTrapSender(Configuration config)
        throws ConfigurationException, IOException
    {
        SNMPTrapSender sender = null;
        // The value must equal one of the constants exactly, case included. Any other value, null
        // included, falls through to the exception.
        String version = config.getAttribute(CONFIG_VERSION);
        if (VERSION_1.equals(version))
        {
            sender = new SNMPv1TrapSender();
        }
        else if (VERSION_2.equals(version))
        {
            sender = new SNMPv2cTrapSender();
        }
        else if (VERSION_3.equals(version))
        {
            sender = new SNMPv3TrapSender();
        }
        else
        {
            throw new ConfigurationException("Unsupported SNMP version: " + version);
        }
        // The constructor has already opened the UDP transport. If configure throws, the sender is
        // discarded and never returned.
        sender.configure(config);
        return sender;
    }

}
