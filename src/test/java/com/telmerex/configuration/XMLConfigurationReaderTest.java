/*
 * Checks how configuration files are read and validated against the monitoring schema, and how
 * time strings are turned into milliseconds. reasonFor runs the reader on a file that must be
 * rejected and returns the rejection message, which the first test matches against the failure
 * expected for a missing, malformed or schema-invalid file. The second test reads the example
 * configuration two directories above the working directory and walks its child elements. The
 * third test calls TimeUtils directly and needs no files.
 */
package com.telmerex.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telmerex.util.TimeUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class XMLConfigurationReaderTest
{
	private static final String SCHEMA = "schemas/cd_monitor_conf.xsd";

	/**
	 * Returns the ConfigurationException message for a file that the reader must refuse; any
	 * accepted file fails the test.
	 */
	private static String reasonFor(String fileName)
	{
		try
		{
			new XMLConfigurationReader().readConfiguration(fileName, SCHEMA);
			fail("accepted " + fileName);
			// fail always throws, so this return only satisfies Java's rule that every path of a
			// non-void method returns a value.
			return null;
		}
		catch (ConfigurationException e)
		{
			return e.getMessage();
		}
	}

	@Test
	public void aFileIsRejectedWithTheReason() throws Exception
	{
		// reasonFor is called twice so that the message also serves as the assertion text when the
		// check fails.
		assertTrue(reasonFor("no-such-file.xml"), reasonFor("no-such-file.xml").contains("does not exist"));
		// The root element is never closed, so the XML parser, not the schema, rejects this file.
		Files.write(new File("broken.xml").toPath(), "<MonitoringAgentConfiguration>".getBytes(StandardCharsets.UTF_8));
		assertTrue(reasonFor("broken.xml"), reasonFor("broken.xml").contains("XML document structures must start and end"));
		Files.write(new File("invalid.xml").toPath(), "<MonitoringAgentConfiguration><Unknown/></MonitoringAgentConfiguration>".getBytes(StandardCharsets.UTF_8));
		// The file is well-formed, so the rejection comes from schema validation, and its message
		// must name the unexpected element.
		assertTrue(reasonFor("invalid.xml"), reasonFor("invalid.xml").contains("Unknown"));
	}

	@Test
	public void theExampleConfigurationIsReadAsTheAgentReadsIt() throws Exception
	{
		// The path is relative to the working directory, so this test needs the example file two
		// levels up.
		Configuration root = new XMLConfigurationReader().readConfiguration("../../cd_monitor_conf.xml", SCHEMA);
		Configuration heartbeats = root.getChild("HeartbeatMonitoring");
		// The second argument is the default for a missing attribute, so 0 here would mean
		// ListenerPort was not read.
		assertEquals(20131, heartbeats.getAttributeAsInt("ListenerPort", 0));
		assertEquals(false, heartbeats.getBooleanValue("EnableRemoteHeartbeats", true));
		assertEquals(1, heartbeats.getChild("Services").getChildrenByName("Service").size());
		// An absent attribute comes back as null rather than as an empty string.
		assertNull(root.getChild("SNMP").getChild("Security").getAttribute("SecurityName"));
		assertEquals("HTTPHealthMonitor", root.getChild("ServiceHealthMonitors").getChildren().get(0).getName());
		try
		{
			// getChild throws for an element that is not there instead of returning null, and the
			// message names it.
			root.getChild("Missing");
			fail();
		}
		catch (ConfigurationException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Missing"));
		}
	}

	@Test
	public void timeValuesConvertToMilliseconds()
	{
		// A bare number is taken as milliseconds, ms is also milliseconds, and s, m and h scale
		// it, e.g. "2m" gives 2 × 60000 = 120000.
		assertEquals(250L, TimeUtils.convertTimeToMs("250"));
		assertEquals(250L, TimeUtils.convertTimeToMs("250ms"));
		assertEquals(30000L, TimeUtils.convertTimeToMs("30s"));
		assertEquals(120000L, TimeUtils.convertTimeToMs("2m"));
		assertEquals(3600000L, TimeUtils.convertTimeToMs("1h"));
		// Null, empty, negative and unknown-unit input all give -1 instead of throwing.
		assertEquals(-1L, TimeUtils.convertTimeToMs(null));
		assertEquals(-1L, TimeUtils.convertTimeToMs(""));
		assertEquals(-1L, TimeUtils.convertTimeToMs("-5s"));
		assertEquals(-1L, TimeUtils.convertTimeToMs("5d"));
	}
}
