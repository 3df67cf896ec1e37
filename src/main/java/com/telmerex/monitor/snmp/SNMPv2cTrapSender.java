/*
 * Sends SNMPv2c notifications, using a community string read from the Security child. The
 * configuration matches v1, but the event is identified by a trap OID carried as a variable
 * binding instead of by the v1 trap fields. Statuses without a trap OID produce nothing.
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
import org.snmp4j.Target;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;

class SNMPv2cTrapSender extends SNMPTrapSender
{
    private static Logger log = LoggerFactory.getLogger(SNMPv2cTrapSender.class);

    public static final String CONFIG_SECURITY = "Security";
    public static final String CONFIG_COMMUNITY = "Community";

    private String communityString;

    public SNMPv2cTrapSender() throws IOException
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
        target.setVersion(SnmpConstants.version2c);
        target.setCommunity(new OctetString(communityString));
        return target;
    }

    @Override
    protected PDU createPDU(Status newStatus)
    {
        OID trap = getTrapOID(newStatus);
        // A null OID means no trap is defined, and null is passed back so the base class skips
        // sending.
        if (trap == null)
        {
            return null;
        }

        PDU pdu = new PDU();

        pdu.setType(PDU.NOTIFICATION);
        long sysUpTime = getSysUpTime();
        // A v2 notification must begin with sysUpTime followed by snmpTrapOID, so these two are
        // added before the base class appends the message.
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(sysUpTime)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, trap));

        return pdu;
    }

    private OID getTrapOID(Status newStatus)
    {
        // OK maps to the enterprise OID plus ".0.1", and ERROR and NOT_RESPONDING share ".0.2", so
        // a receiver can only tell them apart by the message text.
        if (newStatus.equals(Status.OK))
        {
            return new OID(TELMEREX_ENTERPRISE_OID + ".0.1");
        }
        if (newStatus.equals(Status.ERROR))
        {
            return new OID(TELMEREX_ENTERPRISE_OID + ".0.2");
        }
        if (newStatus.equals(Status.NOT_RESPONDING))
        {
            return new OID(TELMEREX_ENTERPRISE_OID + ".0.2");
        }
        // Any other status is logged as an internal error and produces no notification.
        log.error(LogCodes.INTERNAL_ERROR + "No trap defined for status: " + newStatus);
        return null;
    }

}
