/*
 * Tests the HTTP health monitor against a JDK HttpServer whose paths reply with success, a server
 * error, a slow reply or an authentication challenge. Most tests build the monitor from one
 * configuration element and call checkHealth once, without an agent; one test runs the monitor
 * inside a full agent and reads the result from the status port. The server is created and started
 * before each test and stopped after it, so every test begins with all paths available.
 */
package com.telmerex.monitor.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmerex.configuration.Configuration;
import com.telmerex.monitor.AgentTestSupport;
import com.telmerex.monitor.Status;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A JDK HttpServer on loopback plays the polled web server. Each path answers in its own way.
 */
public class HTTPHealthMonitorTest extends AgentTestSupport
{
	private HttpServer server;
	/**
	 * Filled on the server's handler thread and read on the test thread, hence the concurrent map.
	 */
	private final Map<String, List<String>> requestHeaders = new ConcurrentHashMap<String, List<String>>();

	@Before
	public void startServer() throws Exception
	{
		// Port 0 takes any free port, and a backlog of 0 leaves the queue length to the system
		// default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/healthy", exchange -> reply(exchange, 200, "all systems healthy"));
		// The body contains "health" but the code is 500, so a pattern match alone cannot make
		// this OK.
		server.createContext("/broken", exchange -> reply(exchange, 500, "healthy, but broken"));
		server.createContext("/slow", exchange -> {
			try
			{
				// Three seconds is longer than the 1 s TimeoutInterval in monitorElement, so the
				// monitor gives up first.
				Thread.sleep(3000);
			}
			catch (InterruptedException e)
			{
				// answer now
			}
			reply(exchange, 200, "healthy");
		});
		server.createContext("/secret", exchange -> {
			// Keeps the headers of the last request so the test can check that configured headers
			// were sent.
			requestHeaders.putAll(exchange.getRequestHeaders());
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String expected = "Basic " + java.util.Base64.getEncoder().encodeToString("monitor:s3cret".getBytes(StandardCharsets.UTF_8));
			// Anything other than the expected Basic credentials gets a 401 with a Basic
			// challenge.
			if (!expected.equals(authorization))
			{
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"status\"");
				reply(exchange, 401, "who are you?");
			}
			else
			{
				reply(exchange, 200, "healthy");
			}
		});
		server.start();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	private static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException
	{
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		// The exact body length is sent as the content length, and closing the body stream
		// completes the exchange.
		exchange.sendResponseHeaders(code, data.length);
		try (OutputStream output = exchange.getResponseBody())
		{
			output.write(data);
		}
	}

	private String url(String path)
	{
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	private static String monitorElement(String url, String children)
	{
		// Poll and timeout are both 1 s; only the timeout matters to a single checkHealth call.
		return "<HTTPHealthMonitor ServiceType=\"WebSite\" PollInterval=\"1s\" TimeoutInterval=\"1s\">"
				+ "<Request URL=\"" + url + "\"/>" + children + "</HTTPHealthMonitor>";
	}

	private static HealthCheckResult check(String url, String children) throws Exception
	{
		String xml = monitorElement(url, children);
		// The Configuration is built directly from the parsed element, so no schema is applied
		// here.
		Configuration config = new Configuration(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
		HTTPHealthMonitor monitor = new HTTPHealthMonitor();
		monitor.configure(config);
		return monitor.checkHealth();
	}

	@Test
	public void theAgentPollsAWebServer() throws Exception
	{
		// The backslash is escaped for Java, so the monitor sees health\w+, which matches
		// "healthy" in the reply body.
		startAgent("", "<Services/>", monitorElement(url("/healthy"), "<Response SuccessPattern=\"health\\w+\"/>"), "");
		// A monitored web server shows up with an empty ServiceInstance and ProcessId -1.
		waitUntil(() -> requestStatus("<StatusRequest/>").contains("<ServiceType>WebSite</ServiceType><ServiceInstance/><ProcessId>-1</ProcessId><Status>OK</Status>"));
	}

	@Test
	public void anErrorReplyOrAMissingPatternIsAnError() throws Exception
	{
		assertEquals(Status.ERROR, check(url("/broken"), "").getStatus());
		// The body is "all systems healthy", which the anchored pattern does not match, so the
		// code 200 is not enough.
		HealthCheckResult result = check(url("/healthy"), "<Response SuccessPattern=\"^ready$\"/>");
		assertEquals(Status.ERROR, result.getStatus());
		assertEquals("Health check failed: response did not match pattern", result.getMessage());
	}

	@Test
	public void aResponseWithoutAPatternAcceptsAnySuccessfulReply() throws Exception
	{
		assertEquals(Status.OK, check(url("/healthy"), "<Response/>").getStatus());
	}

	@Test
	public void aRefusedConnectionOrASlowReplyIsNotResponding() throws Exception
	{
		HealthCheckResult slow = check(url("/slow"), "");
		// The slow result is taken before the server stops; after that the same host and port
		// refuse the connection.
		server.stop(0);
		HealthCheckResult refused = check(url("/healthy"), "");
		assertEquals(Status.NOT_RESPONDING, slow.getStatus());
		assertEquals("Health check timed out", slow.getMessage());
		assertEquals(Status.NOT_RESPONDING, refused.getStatus());
	}

	@Test
	public void headersAndBasicAuthenticationAreSent() throws Exception
	{
		// Without an Authentication element the server replies 401, which counts as Error.
		assertEquals(Status.ERROR, check(url("/secret"), "").getStatus());
		HealthCheckResult result = check(url("/secret"), "<Header Name=\"X-Probe\" Value=\"agent\"/>"
				+ "<Authentication Scheme=\"Basic\" Username=\"monitor\" Password=\"s3cret\"/>");
		assertEquals(Status.OK, result.getStatus());
		// The JDK's Headers class stores a name with only its first letter in upper case, so
		// X-Probe is found under X-probe.
		assertEquals(Collections.singletonList("agent"), requestHeaders.get("X-probe"));
	}
}
