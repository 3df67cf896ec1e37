/*
 * Checks the SNMP traps that a running agent sends when a heartbeat turns a service OK, using an
 * snmp4j receiver on loopback. The receiver's USM holds one user per SNMPv3 security level, and
 * each received PDU is put on a queue. trapFor starts an agent pointed at the receiver, sends one
 * heartbeat, takes the trap from the queue and stops the agent, so each test may call it more than
 * once. The v3 test also reads the engine boots file, which is deleted before each test and is
 * expected to count the agents started since then.
 */
package com.telmerex.monitor.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telmerex.monitor.AgentTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * An snmp4j receiver on loopback, with its own USM, takes the traps that a running agent sends
 * when a heartbeat turns a service OK.
 */
public class SNMPTrapSenderTest extends AgentTestSupport
{
	/**
	 * A service with no earlier heartbeat changes to OK, so the trap always carries this text.
	 */
	private static final String MESSAGE = "Status of service 'Deployer' changed to OK";

	private Snmp receiver;
	private int trapPort;
	/**
	 * Unbounded, so a trap received while nothing is polling is kept until it is taken.
	 */
	private final BlockingQueue<CommandResponderEvent> traps = new LinkedBlockingQueue<CommandResponderEvent>();

	@Before
	public void startReceiver() throws Exception
	{
		// A new local engine ID with engine boots 0 keeps this receiver apart from the agent's
		// engine.
		USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
		// The user names and passphrases must match the Security elements in the v3 test, or the
		// receiver cannot authenticate or decrypt the traps.
		usm.addUser(new OctetString("noauth"), new UsmUser(new OctetString("noauth"), null, null, null, null));
		usm.addUser(new OctetString("md5user"), new UsmUser(new OctetString("md5user"), AuthMD5.ID, new OctetString("md5-passphrase"), null, null));
		usm.addUser(new OctetString("desuser"), new UsmUser(new OctetString("desuser"), AuthSHA.ID, new OctetString("sha-passphrase"), PrivDES.ID, new OctetString("des-passphrase")));
		usm.addUser(new OctetString("aesuser"), new UsmUser(new OctetString("aesuser"), AuthSHA.ID, new OctetString("sha-passphrase"), PrivAES128.ID, new OctetString("aes-passphrase")));
		MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		// All three message models are registered, so one receiver accepts v1, v2c and v3 traps.
		dispatcher.addMessageProcessingModel(new MPv3(usm));
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		receiver = new Snmp(dispatcher, transport);
		receiver.addCommandResponder(event -> traps.add(event));
		receiver.listen();
		// The port is known only after listen binds the port-0 address; trapFor writes it into the
		// SNMP element.
		trapPort = transport.getListenAddress().getPort();
		// Removing the boots file makes the first agent in each test count its engine boots from
		// the start.
		new File("boots.xml").delete();
	}

	@After
	public void stopReceiver() throws Exception
	{
		receiver.close();
	}

	/**
	 * Starts an agent that sends its traps to the receiver, turns a service OK and returns the
	 * trap that this sends, after checking its message.
	 */
	private CommandResponderEvent trapFor(String version, String security) throws Exception
	{
		startAgent("", "<Services><Service ServiceType=\"Deployer\" TimeoutValue=\"60s\"/></Services>", "",
				"<SNMP Version=\"" + version + "\" Host=\"localhost\" Port=\"" + trapPort + "\">" + security
				+ "<Engine EngineBootsFile=\"boots.xml\"/></SNMP>");
		sendHeartbeat("<Heartbeat ServiceType=\"Deployer\" TimeoutValue=\"60s\"/>");
		// Waits at most 15 s; a null here means the agent sent no trap.
		CommandResponderEvent event = traps.poll(15, TimeUnit.SECONDS);
		assertNotNull("no trap received", event);
		// The agent is stopped before its trap is checked, so the next trapFor call can start a
		// new one.
		stopAgent();
		assertEquals(MESSAGE, event.getPDU().getVariable(new OID(SNMPTrapSender.TRAP_MESSAGE_OID)).toString());
		return event;
	}

	@Test
	public void version1SendsAnEnterpriseSpecificTrap() throws Exception
	{
		PDUv1 pdu = (PDUv1) trapFor("SNMPv1", "<Security Community=\"public\"/>").getPDU();
		assertEquals(PDU.V1TRAP, pdu.getType());
		assertEquals(new OID(SNMPTrapSender.TELMEREX_ENTERPRISE_OID), pdu.getEnterprise());
		// Specific trap 1 under the enterprise OID marks a status change.
		assertEquals(1, pdu.getSpecificTrap());
	}

	@Test
	public void version2cSendsANotification() throws Exception
	{
		PDU pdu = trapFor("SNMPv2c", "<Security Community=\"public\"/>").getPDU();
		assertEquals(PDU.NOTIFICATION, pdu.getType());
		// The notification OID is the enterprise OID followed by 0 and the specific trap number,
		// the usual form for a v1 enterprise-specific trap as a v2c notification.
		assertEquals(new OID(SNMPTrapSender.TELMEREX_ENTERPRISE_OID + ".0.1"), pdu.getVariable(SnmpConstants.snmpTrapOID));
	}

	@Test
	public void version3SendsWithEachSecurityLevelAndCountsEngineBoots() throws Exception
	{
		String[] securities = {
			"<Security SecurityName=\"noauth\"/>",
			"<Security SecurityName=\"md5user\" AuthProtocol=\"MD5\" AuthKey=\"md5-passphrase\"/>",
			"<Security SecurityName=\"desuser\" AuthProtocol=\"SHA\" AuthKey=\"sha-passphrase\" PrivProtocol=\"DES\" PrivKey=\"des-passphrase\"/>",
			"<Security SecurityName=\"aesuser\" AuthProtocol=\"SHA\" AuthKey=\"sha-passphrase\" PrivProtocol=\"AES\" PrivKey=\"aes-passphrase\"/>"
		};
		// The expected level for each entry in securities, in the same order: no authentication,
		// authentication only, then authentication with DES or AES privacy.
		int[] levels = { SecurityLevel.NOAUTH_NOPRIV, SecurityLevel.AUTH_NOPRIV, SecurityLevel.AUTH_PRIV, SecurityLevel.AUTH_PRIV };
		for (int i = 0; i < securities.length; i++)
		{
			// Drops anything left from the previous agent, so poll returns this agent's trap.
			traps.clear();
			// Each new agent gets fresh ports, as the previous one has just been stopped.
			choosePorts();
			assertEquals(securities[i], levels[i], trapFor("SNMPv3", securities[i]).getSecurityLevel());
			String boots = new String(Files.readAllBytes(new File("boots.xml").toPath()), StandardCharsets.UTF_8);
			// The boots file is deleted only before the test, so the count rises with every agent,
			// e.g. the third agent (i = 2) writes 3.
			assertTrue(boots, boots.contains("<EngineBoots>" + (i + 1) + "</EngineBoots>"));
		}
	}
}
