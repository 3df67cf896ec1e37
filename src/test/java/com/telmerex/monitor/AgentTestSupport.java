package com.telmerex.monitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

/**
 * Starts a real agent from a cd_monitor_conf.xml written into the working directory, and talks to
 * it the way its clients do: heartbeats over UDP and status requests over TCP.
 */
public abstract class AgentTestSupport
{
	protected Agent agent;
	protected int heartbeatPort;
	protected int statusPort;

	/**
	 * Writes a configuration with StartupPeriod 0s, the HTTPHealthMonitor binding and the given
	 * parts, then gets and starts the agent and waits until its status port answers.
	 */
	protected Agent startAgent(String heartbeatAttributes, String heartbeatChildren, String monitors, String snmp) throws Exception
	{
		writeConfiguration("<MonitoringAgentConfiguration>"
				+ "<StartupPeriod StartupValue=\"0s\"/>"
				+ "<HeartbeatMonitoring ListenerPort=\"" + heartbeatPort + "\" " + heartbeatAttributes + ">" + heartbeatChildren + "</HeartbeatMonitoring>"
				+ "<ServiceHealthMonitorBindings>"
				+ "<ServiceHealthMonitorBinding Name=\"HTTPHealthMonitor\" Class=\"com.telmerex.monitor.polling.HTTPHealthMonitor\"/>"
				+ "</ServiceHealthMonitorBindings>"
				+ "<ServiceHealthMonitors>" + monitors + "</ServiceHealthMonitors>"
				+ snmp
				+ "<WebService ListenerPort=\"" + statusPort + "\"/>"
				+ "</MonitoringAgentConfiguration>");
		agent = Agent.getInstance();
		assertNotNull("the agent did not start", agent);
		agent.start();
		waitUntil(() -> requestStatus("<StatusRequest/>").startsWith("<?xml"));
		return agent;
	}

	protected static void writeConfiguration(String xml) throws Exception
	{
		Files.write(new File("cd_monitor_conf.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	@Before
	public void choosePorts() throws Exception
	{
		heartbeatPort = freePort();
		statusPort = freePort();
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	@After
	public void stopAgent()
	{
		if (agent != null)
		{
			agent.stop();
			agent.flushInstance();
			agent = null;
		}
	}

	protected void sendHeartbeat(String xml) throws Exception
	{
		sendHeartbeat(xml, InetAddress.getLoopbackAddress(), InetAddress.getLoopbackAddress());
	}

	protected void sendHeartbeat(String xml, InetAddress from, InetAddress to) throws Exception
	{
		byte[] data = xml.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket(0, from))
		{
			socket.send(new DatagramPacket(data, data.length, to, heartbeatPort));
		}
	}

	/**
	 * Sends the request to the status port as the protocol wants it, ended by an empty line, and
	 * returns the reply without the empty line that ends it.
	 */
	protected String requestStatus(String request) throws Exception
	{
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), statusPort))
		{
			OutputStream output = socket.getOutputStream();
			output.write((request + "\n\n").getBytes(StandardCharsets.UTF_8));
			output.flush();
			InputStream input = socket.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = input.read(buffer)) > 0; )
			{
				reply.write(buffer, 0, n);
			}
			return new String(reply.toByteArray(), StandardCharsets.UTF_8).trim();
		}
	}

	/**
	 * Waits at most 15 s; the dispatcher may handle an event up to 2 s late.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end)
		{
			try
			{
				if (condition.call())
				{
					return;
				}
			}
			catch (Exception e)
			{
				// not yet
			}
			Thread.sleep(200);
		}
		fail("condition not met within 15 s");
	}
}
