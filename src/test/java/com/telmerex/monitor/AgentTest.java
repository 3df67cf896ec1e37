/*
 * Runs a real agent through AgentTestSupport and checks its behaviour as its clients see it: which
 * configurations keep it from starting, how heartbeats sent over UDP change the status that the
 * TCP status port reports, how unknown services are written to a registration file and loaded
 * again after a restart, when heartbeats from another address are refused, and how status requests
 * select services. Each test changes state only through heartbeats and requests, then polls with
 * waitUntil, because the agent handles events on its own thread.
 */
package com.telmerex.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class AgentTest extends AgentTestSupport
{
	/**
	 * One configured service whose 3 s timeout is short enough for NotResponding to show up within
	 * waitUntil's 15 s.
	 */
	private static final String DEPLOYER = "<Services><Service ServiceType=\"Deployer\" ServiceInstance=\"A\" TimeoutValue=\"3s\"/></Services>";

	@Test
	public void aConfigurationThatIsRejectedGivesNoAgent() throws Exception
	{
		// fails the schema: no WebService element
		writeConfiguration("<MonitoringAgentConfiguration><StartupPeriod StartupValue=\"8s\"/></MonitoringAgentConfiguration>");
		// getInstance gives null, not an exception, when the configuration cannot be used.
		assertNull(Agent.getInstance());
		// passes the schema, but the agent rejects the startup value
		writeConfiguration("<MonitoringAgentConfiguration><StartupPeriod StartupValue=\"8 seconds\"/>"
				+ "<HeartbeatMonitoring><Services/></HeartbeatMonitoring><ServiceHealthMonitorBindings/><ServiceHealthMonitors/>"
				+ "<WebService ListenerPort=\"" + statusPort + "\"/></MonitoringAgentConfiguration>");
		assertNull(Agent.getInstance());
	}

	@Test
	public void heartbeatsSetTheStatusUntilTheyStop() throws Exception
	{
		startAgent("", DEPLOYER, "", "");
		// Thread 12 reports Responding false, which makes the service Error although the heartbeat
		// itself arrived.
		sendHeartbeat("<Heartbeat ServiceType=\"Deployer\" ServiceInstance=\"A\" ProcessId=\"4711\" TimeoutValue=\"3s\">"
				+ "<Thread ThreadId=\"12\" ThreadName=\"worker-1\" Responding=\"false\"/>"
				+ "<Thread ThreadId=\"13\" ThreadName=\"worker-2\" Responding=\"true\"/></Heartbeat>");
		waitUntil(() -> requestStatus("<StatusRequest/>").contains("<Status>Error</Status>"));
		String reply = requestStatus("<StatusRequest/>");
		assertTrue(reply, reply.contains("<ProcessId>4711</ProcessId>"));
		// The thread count includes both threads, but the detail below lists only the thread that
		// is not responding.
		assertTrue(reply, reply.contains("<MonitoredThreadCount>2</MonitoredThreadCount>"));
		assertTrue(reply, reply.contains("<ThreadStatus><ThreadId>12</ThreadId><ThreadName>worker-1</ThreadName>"));
		assertFalse(reply, reply.contains("worker-2"));

		// a malformed heartbeat is ignored; the next good one turns the service OK
		sendHeartbeat("not a heartbeat");
		// Without thread elements this heartbeat has no non-responding threads, so the status
		// becomes OK.
		sendHeartbeat("<Heartbeat ServiceType=\"Deployer\" ServiceInstance=\"A\" TimeoutValue=\"3s\"/>");
		waitUntil(() -> requestStatus("<StatusRequest/>").contains("<Status>OK</Status>"));
		// No further heartbeat is sent, so once the 3 s timeout passes the service turns
		// NotResponding.
		waitUntil(() -> requestStatus("<StatusRequest/>").contains("<Status>NotResponding</Status>"));
	}

	@Test
	public void anUnknownServiceIsRegisteredAndMonitoredAfterARestart() throws Exception
	{
		File file = new File("registered.xml");
		// Removes a registration file left by an earlier run, so only this run's registration is
		// checked.
		file.delete();
		String registration = "<AutomaticServiceRegistration RegistrationFile=\"registered.xml\"/><Services/>";
		startAgent("", registration, "", "");
		sendHeartbeat("<Heartbeat ServiceType=\"Newcomer\" TimeoutValue=\"60s\"/>");
		waitUntil(() -> requestStatus("<StatusRequest/>").contains("<ServiceType>Newcomer</ServiceType>"));
		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The written entry holds only the type and timeout from the heartbeat, because the
		// heartbeat carried no instance.
		assertTrue(content, content.contains("<Service ServiceType=\"Newcomer\" TimeoutValue=\"60s\"/>"));

		stopAgent();
		// The second agent gets fresh ports from choosePorts.
		choosePorts();
		startAgent("", registration, "", "");
		String reply = requestStatus("<StatusRequest/>");
		// No heartbeat is sent after the restart, so Newcomer can only come from the registration
		// file.
		assertTrue(reply, reply.contains("<ServiceType>Newcomer</ServiceType>"));
	}

	@Test
	public void aRegistrationFileThatCannotBeReadIsKept() throws Exception
	{
		File file = new File("registered.xml");
		file.delete();
		startAgent("", "<AutomaticServiceRegistration RegistrationFile=\"registered.xml\"/><Services/>", "", "");
		byte[] broken = "<ServiceRegistration><Service ServiceType=\"Old\" TimeoutValue=\"60s\"/>".getBytes(StandardCharsets.UTF_8);
		// The file is written after the agent starts and has an unclosed root, so registering the
		// next service means reading a file that does not parse.
		Files.write(file.toPath(), broken);
		sendHeartbeat("<Heartbeat ServiceType=\"Newcomer\" TimeoutValue=\"60s\"/>");
		sendHeartbeat("<Heartbeat ServiceType=\"Second\" TimeoutValue=\"60s\"/>");
		// the dispatcher handles one event at a time, so Newcomer's registration is done by now
		waitUntil(() -> requestStatus("<StatusRequest/>").contains("<ServiceType>Second</ServiceType>"));
		// The unreadable file must be left byte for byte as it was, not replaced with a new
		// registration.
		assertEquals(new String(broken, StandardCharsets.UTF_8), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void remoteHeartbeatsAreRefusedUnlessEnabled() throws Exception
	{
		// Looks for an IPv4 address that is neither loopback nor the local host address; when
		// several match, the last one is kept.
		InetAddress remote = null;
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
		{
			for (InetAddress address : Collections.list(nif.getInetAddresses()))
			{
				if (address instanceof Inet4Address && !address.isLoopbackAddress() && !address.equals(InetAddress.getLocalHost()))
				{
					remote = address;
				}
			}
		}
		// Without such an address the test is skipped rather than failed.
		assumeTrue("this host has no second address", remote != null);

		startAgent("EnableRemoteHeartbeats=\"false\"", "<Services/>", "", "");
		// The datagram is bound to and sent to the remote address, so its source is not loopback.
		sendHeartbeat("<Heartbeat ServiceType=\"Remote\" TimeoutValue=\"60s\"/>", remote, remote);
		sendHeartbeat("<Heartbeat ServiceType=\"Local\" TimeoutValue=\"60s\"/>");
		waitUntil(() -> requestStatus("<StatusRequest/>").contains("<ServiceType>Local</ServiceType>"));
		// Remote was sent before Local, so its absence once Local is listed is taken as refusal.
		assertFalse(requestStatus("<StatusRequest/>").contains("Remote"));

		stopAgent();
		choosePorts();
		startAgent("EnableRemoteHeartbeats=\"true\"", "<Services/>", "", "");
		sendHeartbeat("<Heartbeat ServiceType=\"Remote\" TimeoutValue=\"60s\"/>", remote, remote);
		waitUntil(() -> requestStatus("<StatusRequest/>").contains("<ServiceType>Remote</ServiceType>"));
	}

	@Test
	public void theStatusPortSelectsServicesAndAnswersAMalformedRequestWithNothing() throws Exception
	{
		// Two instances of Deployer and one Publisher give the three rows that the requests below
		// select from.
		startAgent("", "<Services><Service ServiceType=\"Deployer\" ServiceInstance=\"A\" TimeoutValue=\"60s\"/>"
				+ "<Service ServiceType=\"Deployer\" ServiceInstance=\"B\" TimeoutValue=\"60s\"/>"
				+ "<Service ServiceType=\"Publisher\" TimeoutValue=\"60s\"/></Services>", "", "");
		String all = requestStatus("<StatusRequest/>");
		// Splitting on the tag gives one more piece than the number of occurrences, e.g. two rows
		// give three pieces, hence the minus one.
		assertEquals(all, 3, all.split("<ServiceStatus>").length - 1);
		String deployers = requestStatus("<StatusRequest><ServiceType>Deployer</ServiceType></StatusRequest>");
		assertEquals(deployers, 2, deployers.split("<ServiceStatus>").length - 1);
		assertFalse(deployers, deployers.contains("Publisher"));
		// Newlines between the elements must not stop the request from being understood.
		String one = requestStatus("<StatusRequest>\n<ServiceType>Deployer</ServiceType>\n<ServiceInstance>B</ServiceInstance>\n</StatusRequest>");
		assertEquals(one, 1, one.split("<ServiceStatus>").length - 1);
		// A service that never sent a heartbeat reports ProcessId -1 and Status Unknown.
		assertTrue(one, one.contains("<ServiceInstance>B</ServiceInstance><ProcessId>-1</ProcessId><Status>Unknown</Status>"));

		// A wrong root element and unclosed XML both get an empty reply, which requestStatus
		// returns as an empty string.
		assertEquals("", requestStatus("<StatusQuery/>"));
		assertEquals("", requestStatus("<StatusRequest>"));
	}
}
