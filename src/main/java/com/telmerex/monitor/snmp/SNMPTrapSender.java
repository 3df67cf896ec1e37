/*
 * Turns service status changes into SNMP traps sent over UDP. This base class owns the Snmp
 * session, which the constructor opens, and the destination address, which configure sets. Each
 * subclass supplies the version-specific target and PDU. On each status change a fresh target and
 * PDU are built, a text binding describing the change is appended, and the result is sent, so
 * configure must run before the first notification.
 */
package com.telmerex.monitor.snmp;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.monitor.Agent;
import com.telmerex.monitor.Service;
import com.telmerex.monitor.Status;
import com.telmerex.monitor.StatusListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TransportIpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Base class for SNMP Trap Senders.
 */
public abstract class SNMPTrapSender implements StatusListener
{
    private static Logger log = LoggerFactory.getLogger(SNMPTrapSender.class);

    /**
     * Shared base OID: v1 puts it in the enterprise field, v2c and v3 append ".0.N" to form trap
     * OIDs, and the message binding sits under ".1.1".
     */
    public static String TELMEREX_ENTERPRISE_OID = "1.3.6.1.4.1.26933";
    public static String TRAP_MESSAGE_OID = TELMEREX_ENTERPRISE_OID + ".1.1";

    public static final String CONFIG_HOST = "Host";
    public static final String CONFIG_PORT = "Port";

    protected Snmp snmp;
    protected TransportIpAddress address;

    public SNMPTrapSender()
        throws IOException
    {
        // A failure to create the UDP transport is logged and rethrown, so no sender can exist
        // without a session.
        try
        {
            TransportMapping transport = new DefaultUdpTransportMapping();
            snmp = new Snmp(transport);
        }
        catch (IOException e)
        {
            log.error(LogCodes.ERROR + "Socket binding for SNMP failed");
            throw e;
        }
    }

    public void configure(Configuration config) throws ConfigurationException
    {
        String hostname = config.getAttribute(CONFIG_HOST);
        int port = config.getAttributeAsInt(CONFIG_PORT);
        // The host is resolved now, so an unknown host fails at configuration time rather than on
        // the first trap.
        address = createAddress(hostname, port);
    }

    private TransportIpAddress createAddress(String hostname, int port)
        throws ConfigurationException
    {
        if (log.isDebugEnabled())
        {
            log.debug(LogCodes.DEBUG + "Creating address from hostname " + hostname
                + " and port " + port);
        }

        TransportIpAddress address = null;
        try
        {
            // A resolution failure and a security manager refusal both become a
            // ConfigurationException that carries only the original message.
            InetAddress inetAddress = InetAddress.getByName(hostname);
            address = new UdpAddress(inetAddress, port);
        }
        catch (UnknownHostException e)
        {
            throw new ConfigurationException(e.getMessage());
        }
        catch (SecurityException e)
        {
            throw new ConfigurationException(e.getMessage());
        }
        return address;
    }


    /**
     * Sends an SNMP trap when the status of a service has changed.
     */
    public synchronized void statusChanged(Service service, Status newStatus)
    {
        // The method is synchronized, so concurrent status changes are sent one at a time through
        // the shared session.
        try
        {
            Target target = createTarget();
            target.setAddress(address);
            PDU pdu = createPDU(newStatus);
            // A null PDU means the subclass defines no trap for this status; that subclass has
            // already logged it, and nothing is sent.
            if (pdu != null)
            {
                String message = "Status of service '" + service.getName()
                    + "' changed to " + newStatus.toString();
                // The message is appended after the subclass's bindings, so in v2c and v3
                // sysUpTime and snmpTrapOID stay first.
                addMessageToPDU(pdu, message);
                snmp.send(pdu, target);
            }
        }
        catch (IOException e)
        {
            // Send failures are only logged and never reach the code that reported the status.
            log.error(LogCodes.ERROR + "IOException", e);
        }
    }

    private void addMessageToPDU(PDU pdu, String message)
    {
        OID oid = new OID(TRAP_MESSAGE_OID);
        Variable variable = new OctetString(message);
        pdu.add(new VariableBinding(oid, variable));
    }

    // agent uptime in hundredths of a second
    protected long getSysUpTime()
    {
        long agentStartTime = Agent.getInstance().getStartTime();
        // Milliseconds divided by 10 gives hundredths; for example, an agent started 12,345 ms ago
        // yields 1234.
        return (System.currentTimeMillis() - agentStartTime) / 10;
    }

    protected abstract Target createTarget();
    protected abstract PDU createPDU(Status newStatus);
}
