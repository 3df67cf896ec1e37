/*
 * Builds HeartbeatData straight from heartbeat XML bytes, with a fixed receive time of 1000 ms,
 * and checks which attributes are optional and what defaults they get. It also checks which
 * malformed messages must throw HeartbeatException. No agent or network is involved.
 */
package com.telmerex.monitor.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeartbeatDataTest
{
	private static final Logger log = LoggerFactory.getLogger(HeartbeatDataTest.class);

	private static HeartbeatData parse(String xml) throws HeartbeatException
	{
		// 1000 stands for the receive time; the thread defaults checked below derive from it.
		return new HeartbeatData(1000L, xml.getBytes(StandardCharsets.UTF_8), log);
	}

	@Test
	public void optionalValuesTakeTheirDefaults() throws Exception
	{
		// The first thread gives only Responding, so its id, name and report time must all
		// default.
		HeartbeatData data = parse("<Heartbeat ServiceType=\"Deployer\" TimeoutValue=\"2m\">"
				+ "<Thread Responding=\"false\"/><Thread ThreadId=\"7\" ThreadName=\"w\" Responding=\"true\" ReportTime=\"500\"/></Heartbeat>");
		assertEquals("", data.getServiceInstance());
		assertEquals(-1, data.getProcessId());
		// TimeoutValue "2m" converts to 2 × 60000 = 120000 ms.
		assertEquals(120000L, data.getTimeoutValue());
		assertEquals(2, data.getThreadCount());
		assertEquals(1, data.getNonRespondingThreadCount());
		ThreadData first = data.getThreadData()[0];
		assertEquals(-1, first.getThreadId());
		assertEquals("", first.getThreadName());
		assertFalse(first.isResponding());
		// A thread without ReportTime takes the heartbeat's receive time of 1000.
		assertEquals(1000L, first.getThreadReportTime());
		assertEquals(500L, data.getThreadData()[1].getThreadReportTime());
		// A thread's own ReportTime of 500 does not change the heartbeat's report time, which
		// stays 1000.
		assertEquals(1000L, data.getThreadData()[1].getReportTime());
	}

	@Test
	public void anythingElseIsRejected()
	{
		// Each message breaks one rule: not XML, wrong root, no ServiceType, no TimeoutValue, an
		// unreadable timeout or ProcessId, a Responding value that is not a boolean, or a
		// ReportTime that is not a number.
		String[] messages = {
			"Heartbeat",
			"<Alive ServiceType=\"Deployer\" TimeoutValue=\"30s\"/>",
			"<Heartbeat TimeoutValue=\"30s\"/>",
			"<Heartbeat ServiceType=\"Deployer\"/>",
			"<Heartbeat ServiceType=\"Deployer\" TimeoutValue=\"soon\"/>",
			"<Heartbeat ServiceType=\"Deployer\" TimeoutValue=\"30s\" ProcessId=\"x\"/>",
			"<Heartbeat ServiceType=\"Deployer\" TimeoutValue=\"30s\"><Thread Responding=\"maybe\"/></Heartbeat>",
			"<Heartbeat ServiceType=\"Deployer\" TimeoutValue=\"30s\"><Thread Responding=\"true\" ReportTime=\"now\"/></Heartbeat>"
		};
		for (String message : messages)
		{
			try
			{
				parse(message);
				// fail throws AssertionError, which the catch below does not take, so the loop
				// stops at the first message that is accepted.
				fail("accepted: " + message);
			}
			catch (HeartbeatException e)
			{
				// rejected, as it should be
			}
		}
	}
}
