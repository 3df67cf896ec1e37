/*
 * Checks the SOAP GetStatus operation end to end. SimpleAxisServer hosts the service, and the
 * service reads its answer from an agent whose status port is fixed to the one the server
 * configuration names. getStatus builds a stub for either the SOAP 1.1 or the SOAP 1.2 port and
 * sorts the result by service type. The test compares both ports with one heartbeat's data, then
 * stops the agent and expects null from both.
 */
package com.telmerex.monitor.services.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmerex.monitor.AgentTestSupport;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs Axis's SimpleAxisServer with the shipped server-config.wsdd, whose global option points
 * GetStatus at status port 20132, and a running agent with that status port.
 */
public class GetStatusTest extends AgentTestSupport
{
	private SimpleAxisServer host;

	@Before
	public void startHost() throws Exception
	{
		// JUnit runs the superclass's @Before first, so this replaces the port that choosePorts
		// picked, before startAgent writes it into the configuration.
		statusPort = 20132;
		host = new SimpleAxisServer();
		// Port 0 on loopback lets the system choose; the URL in getStatus reads the chosen port
		// back.
		host.setServerSocket(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
		host.start(true);
	}

	@After
	public void stopHost()
	{
		host.stop();
	}

	private ServiceStatus[] getStatus(String port) throws Exception
	{
		TelmerexMonitoringAgentLocator locator = new TelmerexMonitoringAgentLocator();
		locator.setEndpointAddress(port, "http://localhost:" + host.getServerSocket().getLocalPort() + "/axis/services/" + port);
		// Port names ending in "12" get the SOAP 1.2 stub; every other name gets SOAP 1.1.
		TelmerexMonitoringAgentSoap_PortType stub = port.endsWith("12")
				? locator.getTelmerexMonitoringAgentSoap12() : locator.getTelmerexMonitoringAgentSoap();
		ServiceStatus[] result = stub.GetStatus();
		if (result != null)
		{
			// Sorting by type puts Deployer at index 0 and Publisher at index 1; a null result is
			// returned without sorting.
			Arrays.sort(result, Comparator.comparing(ServiceStatus::getServiceType));
		}
		return result;
	}

	@Test
	public void bothPortsReturnTheStatusOfEachService() throws Exception
	{
		startAgent("", "<Services><Service ServiceType=\"Deployer\" ServiceInstance=\"A\" TimeoutValue=\"60s\"/>"
				+ "<Service ServiceType=\"Publisher\" TimeoutValue=\"60s\"/></Services>", "", "");
		// Only worker-1 carries a ReportTime, which must come back unchanged as that thread's last
		// report time.
		sendHeartbeat("<Heartbeat ServiceType=\"Deployer\" ServiceInstance=\"A\" ProcessId=\"4711\" TimeoutValue=\"60s\">"
				+ "<Thread ThreadId=\"12\" ThreadName=\"worker-1\" Responding=\"false\" ReportTime=\"1765000000000\"/>"
				+ "<Thread ThreadId=\"13\" ThreadName=\"worker-2\" Responding=\"true\"/></Heartbeat>");
		waitUntil(() -> requestStatus("<StatusRequest/>").contains("<Status>Error</Status>"));
		// Read after the status turns Error, so every status change time must be at or after this
		// start time.
		long startTime = agent.getStartTime();

		for (String port : new String[] { "TelmerexMonitoringAgentSoap", "TelmerexMonitoringAgentSoap12" })
		{
			ServiceStatus[] status = getStatus(port);
			assertEquals(port, 2, status.length);
			ServiceStatus deployer = status[0];
			assertEquals("Deployer", deployer.getServiceType());
			assertEquals("A", deployer.getServiceInstance());
			assertEquals(4711, deployer.getProcessId());
			assertEquals(Status.Error, deployer.getStatus());
			assertTrue(deployer.getStatusChangeTime().getTimeInMillis() >= startTime);
			// The status changed when the heartbeat arrived, so the change time and the last
			// report time are the same value.
			assertEquals(deployer.getStatusChangeTime(), deployer.getLastReportTime());
			assertEquals(2, deployer.getMonitoredThreadCount());
			ThreadStatus thread = deployer.getNonRespondingThreads()[0];
			assertEquals(1, deployer.getNonRespondingThreads().length);
			assertEquals(12, thread.getThreadId());
			assertEquals("worker-1", thread.getThreadName());
			assertEquals(1765000000000L, thread.getLastReportTime().getTimeInMillis());
			assertEquals(deployer.getStatusChangeTime(), thread.getStatusChangeTime());

			ServiceStatus publisher = status[1];
			assertEquals("Publisher", publisher.getServiceType());
			assertEquals(Status.Unknown, publisher.getStatus());
			// A service with no heartbeat reports -1 for both the process id and the thread count,
			// and null instead of an empty thread array.
			assertEquals(-1, publisher.getProcessId());
			assertEquals(-1, publisher.getMonitoredThreadCount());
			assertNull(publisher.getNonRespondingThreads());
		}

		stopAgent();
		// With the agent stopped, GetStatus returns null on both ports rather than throwing.
		assertNull(getStatus("TelmerexMonitoringAgentSoap"));
		assertNull(getStatus("TelmerexMonitoringAgentSoap12"));
	}
}
