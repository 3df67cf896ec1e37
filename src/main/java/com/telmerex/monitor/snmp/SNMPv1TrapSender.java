/*
 * Sends SNMPv1 traps, using a community string read from the Security child as the only
 * credential. Each status maps to an enterprise-specific trap number placed in the v1 trap fields.
 * Statuses without a number produce no trap.
 */
package com.telmerex.monitor.snmp;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.monitor.Status;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

/**
 * SNMPv1 implementation of trap sender.
 */
class SNMPv1TrapSender extends SNMPTrapSender
{
    private static Logger log = LoggerFactory.getLogger(SNMPv1TrapSender.class);

    public static final String CONFIG_SECURITY = "Security";
    public static final String CONFIG_COMMUNITY = "Community";

    private String communityString;

    public SNMPv1TrapSender() throws IOException
    {
    }

    @Override
    public void configure(Configuration config) throws ConfigurationException
    {
        super.configure(config);

        // configure security
        Configuration community = config.getChild(CONFIG_SECURITY);
        // Only the text is kept; each call to createTarget wraps it in a new OctetString.
        communityString = community.getAttribute(CONFIG_COMMUNITY);
    }

    @Override
    protected Target createTarget()
    {
        CommunityTarget target = new CommunityTarget();
        target.setVersion(SnmpConstants.version1);
        target.setCommunity(new OctetString(communityString));
        return target;
    }

    @Override
    protected PDU createPDU(Status newStatus)
    {
        int trapNumber = getTrapNumber(newStatus);
        // Zero marks a status with no trap; the base class skips sending when it receives null.
        if (trapNumber == 0)
        {
            return null;
        }

        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        // With the generic type set to enterprise-specific, receivers identify the event by the
        // enterprise OID plus the specific number. For example, an ERROR status sends number 2.
        pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
        pdu.setSpecificTrap(trapNumber);
        OID enterprise = new OID(TELMEREX_ENTERPRISE_OID);
        pdu.setEnterprise(enterprise);
        // The v1 timestamp is the agent uptime in hundredths of a second.
        pdu.setTimestamp(getSysUpTime());
        return pdu;
    }

    private int getTrapNumber(Status newStatus)
    {
        // OK maps to 1, and both ERROR and NOT_RESPONDING map to 2, so those two differ only in
        // the appended message.
        if (newStatus.equals(Status.OK))
        {
            return 1;
        }
        if (newStatus.equals(Status.ERROR))
        {
            return 2;
        }
        if (newStatus.equals(Status.NOT_RESPONDING))
        {
            return 2;
        }
        // Any other status is logged as an internal error and yields 0.
        log.error(LogCodes.INTERNAL_ERROR + "No trap defined for status: " + newStatus);
        return 0;
    }

}
