/*
 * Sends SNMPv3 notifications through the user-based security model. configure reads the security
 * name and the optional authentication and privacy settings into a UsmUser. It then builds a USM
 * with a fresh local engine ID and an engine boots count that is incremented and persisted in an
 * XML file on every configure. Finally it registers that USM in the shared SecurityModels
 * instance. createTarget derives the security level from which settings were configured, and
 * createPDU builds the notification in the same way as v2c, inside a ScopedPDU.
 */
package com.telmerex.monitor.snmp;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.monitor.Status;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SNMP version 3.
 */
class SNMPv3TrapSender extends SNMPTrapSender
{
    private static Logger log = LoggerFactory.getLogger(SNMPv3TrapSender.class);

    public static final String CONFIG_SECURITY = "Security";
    public static final String CONFIG_SECURITY_NAME = "SecurityName";
    public static final String CONFIG_AUTHENTICATION_PROTOCOL = "AuthProtocol";
    public static final String CONFIG_AUTHENTICATION_PASSPHRASE = "AuthKey";
    public static final String CONFIG_PRIVACY_PROTOCOL = "PrivProtocol";
    public static final String CONFIG_PRIVACY_PASSPHRASE = "PrivKey";
    public static final String CONFIG_ENGINE = "Engine";
    public static final String CONFIG_BOOTS_FILE = "EngineBootsFile";

    public static final String DEFAULT_BOOTS_FILE = "MonitoringAgentBoots.xml";

    private OctetString securityName;

    /**
     * Set by configure: each flag is true only when its protocol attribute is present.
     */
    private boolean useAuthentication = false;
    private boolean usePrivacy = false;

    /**
     * These stay null when the matching feature is unused; UsmUser receives the nulls as they are.
     */
    private OID authProtocol;
    private OID privProtocol;

    private OctetString authPassphrase;
    private OctetString privPassphrase;

    /**
     * Defaults to DEFAULT_BOOTS_FILE, which is a relative path and therefore resolved against the
     * working directory.
     */
    private String engineBootsFile;
    private UsmUser usmUser;

    public SNMPv3TrapSender() throws IOException
    {
    }

    @Override
    public void configure(Configuration config) throws ConfigurationException
    {
        super.configure(config);

        // configure security
        if (!config.hasChild(CONFIG_SECURITY))
        {
            String message = "Configuration must contain element " + CONFIG_SECURITY;
            throw new ConfigurationException(message);
        }
        Configuration security = config.getChild(CONFIG_SECURITY);
        String value = security.getAttribute(CONFIG_SECURITY_NAME);
        securityName = new OctetString(value);

        // prepare authentication
        useAuthentication = security.hasAttribute(CONFIG_AUTHENTICATION_PROTOCOL);
        if (useAuthentication)
        {
            value = security.getAttribute(CONFIG_AUTHENTICATION_PROTOCOL);
            authProtocol = getAuthProtocol(value);

            value = security.getAttribute(CONFIG_AUTHENTICATION_PASSPHRASE);
            authPassphrase = new OctetString(value);
            // The limit counts bytes of the OctetString, so a passphrase of seven characters is
            // rejected while eight is accepted.
            if (authPassphrase.length() < 8)
            {
                String message = "Minimum length of " + CONFIG_AUTHENTICATION_PASSPHRASE + " is 8 bytes";
                throw new ConfigurationException(message);
            }
        }
        else
        {
            authProtocol = null;
            authPassphrase = null;
        }

        // prepare privacy
        usePrivacy = security.hasAttribute(CONFIG_PRIVACY_PROTOCOL);
        if (usePrivacy)
        {
            value = security.getAttribute(CONFIG_PRIVACY_PROTOCOL);
            privProtocol = getPrivProtocol(value);

            value = security.getAttribute(CONFIG_PRIVACY_PASSPHRASE);
            privPassphrase = new OctetString(value);
            // The same byte-length limit applies: at least 8 bytes.
            if (privPassphrase.length() < 8)
            {
                String message = "Minimum length of " + CONFIG_PRIVACY_PASSPHRASE + " is 8 bytes";
                throw new ConfigurationException(message);
            }
        }
        else
        {
            privProtocol = null;
            privPassphrase = null;
        }

        try
        {
            // The UsmUser constructor's IllegalArgumentException is converted so that every
            // configuration problem surfaces as a ConfigurationException.
            usmUser = new UsmUser(securityName,
                                  authProtocol, authPassphrase, privProtocol, privPassphrase);
        }
        catch (IllegalArgumentException e)
        {
            String message = "Incorrect security configuration: " + e.getMessage();
            throw new ConfigurationException(message);
        }

        // configure engine
        Configuration engine = config.getChild(CONFIG_ENGINE);
        engineBootsFile = engine.getAttribute(CONFIG_BOOTS_FILE, DEFAULT_BOOTS_FILE);
        // This must follow the UsmUser creation and the boots-file lookup, because
        // setSecurityModel uses both.
        setSecurityModel();
    }

    private OID getAuthProtocol(String value) throws ConfigurationException
    {
        log.info(LogCodes.INFO + "Using authentication protocol " + value);

        // Protocol names are compared case-sensitively; only "MD5" and "SHA" are accepted.
        if (value.equals("MD5"))
        {
            return AuthMD5.ID;
        }
        if (value.equals("SHA"))
        {
            return AuthSHA.ID;
        }
        throw new ConfigurationException("Unsupported authentication protocol " + value);
    }

    private OID getPrivProtocol(String value) throws ConfigurationException
    {
        log.info(LogCodes.INFO + "Using privacy protocol " + value);

        if (value.equals("DES"))
        {
            return PrivDES.ID;
        }
        // "AES" is an alias for AES128; the other accepted names are DES, AES192 and AES256.
        if (value.equals("AES") || value.equals("AES128"))
        {
            return PrivAES128.ID;
        }
        if (value.equals("AES192"))
        {
            return PrivAES192.ID;
        }
        if (value.equals("AES256"))
        {
            return PrivAES256.ID;
        }
        throw new ConfigurationException("Unsupported privacy protocol " + value);
    }

    private void setSecurityModel()
    {
        // A new local engine ID is generated on every configure call, and the USM built from it is
        // registered globally below.
        byte[] id = MPv3.createLocalEngineID();
        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(id), 0);
        int engineBoots = readEngineBoots(engineBootsFile);
        // Each configure counts as one boot. For example, a file holding 4 gives 5, and 5 is
        // written back; a missing or unreadable file gives 0, so the count becomes 1.
        engineBoots++;
        storeEngineBoots(engineBootsFile, engineBoots);
        usm.setEngineBoots(engineBoots);
        // The user is registered under its own security name, which is the name the target sends.
        usm.addUser(new OctetString(securityName), usmUser);
        // Registration happens in the process-wide SecurityModels instance rather than on this
        // sender's Snmp session.
        SecurityModels.getInstance().addSecurityModel(usm);
    }

    int readEngineBoots(String bootsFile)
    {
        int engineBoots = 0;
        File file = new File(bootsFile);
        if (!file.exists())
        {
            // A missing file is only a warning: counting restarts from 0, and storeEngineBoots
            // then creates the file.
            log.warn(LogCodes.WARNING + "Engine boots file " + bootsFile + " does not exist");
        }
        else
        {
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // reject DTDs so the file cannot pull in external entities
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(file);

                NodeList list = document.getElementsByTagName("EngineBoots");
                // Only the first EngineBoots element is read. If it is missing, is empty or the
                // parse fails, the resulting exception is caught below and the count stays 0.
                Node node = list.item(0);
                String value = node.getFirstChild().getNodeValue();
                try
                {
                    // A non-numeric value is logged and leaves the count at 0.
                    engineBoots = Integer.parseInt(value);
                }
                catch (NumberFormatException e)
                {
                    log.error(LogCodes.BOOTS_FILE_ERROR + "Incorrect format of file " + bootsFile);
                }
            }
            catch (Exception e)
            {
                log.error(LogCodes.BOOTS_FILE_ERROR + "Error reading engine boots file", e);
            }
        }
        log.info(LogCodes.INFO + "Number of engine boots = " + engineBoots);
        return engineBoots;
    }

    void storeEngineBoots(String bootsFile, int engineBoots)
    {
        PrintWriter output = null;
        try
        {
            // The file is rewritten in full each time, using the same element name that
            // readEngineBoots looks for.
            output = new PrintWriter(new FileWriter(bootsFile));
            output.println("<MonitoringAgent>");
            output.print("\t<EngineBoots>");
            output.print(engineBoots);
            output.println("</EngineBoots>");
            output.println("</MonitoringAgent>");
        }
        catch (IOException e)
        {
            // A write failure is only logged; the incremented count is still used in memory.
            log.error(LogCodes.BOOTS_FILE_ERROR + "Error writing file " + bootsFile, e);
        }
        finally
        {
            if (output != null)
            {
                output.close();
            }
        }
    }

    @Override
    protected Target createTarget()
    {
        UserTarget target = new UserTarget();
        target.setVersion(SnmpConstants.version3);
        target.setAddress(address);
        target.setSecurityName(new OctetString(securityName));

        // The security level follows the configured settings: without authentication it is
        // NOAUTH_NOPRIV even if privacy was configured; authentication alone gives AUTH_NOPRIV;
        // authentication with privacy gives AUTH_PRIV.
        if (!useAuthentication)
        {
            target.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
        }
        else if (!usePrivacy)
        {
            target.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
        }
        else
        {
            target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
        }

        return target;
    }

    @Override
    protected PDU createPDU(Status newStatus)
    {
        OID trap = getTrapOID(newStatus);
        if (trap == null)
        {
            return null;
        }
        
        // Version 3 needs a ScopedPDU, but its bindings match v2c: sysUpTime first, then
        // snmpTrapOID, with the message appended later by the base class.
        ScopedPDU pdu = new ScopedPDU();

        pdu.setType(PDU.NOTIFICATION);
        long sysUpTime = getSysUpTime();
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(sysUpTime)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, trap));

        return pdu;
    }

    private OID getTrapOID(Status newStatus)
    {
        // The mapping matches v2c: OK gives ".0.1", while ERROR and NOT_RESPONDING share ".0.2".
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
        // Any other status is logged as an internal error, and returning null suppresses the
        // notification.
        log.error(LogCodes.INTERNAL_ERROR + "No trap defined for status: " + newStatus);
        return null;
    }

}
