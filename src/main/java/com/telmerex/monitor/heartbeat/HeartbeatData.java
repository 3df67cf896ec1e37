/*
 * Parses one heartbeat message into fixed service and thread values, and rejects anything that
 * breaks the format. The constructor does all the work in one pass. It parses the bytes with
 * DOCTYPE declarations refused and checks the root element name. It reads the service attributes
 * through getRequiredAttribute and getNumber and converts TimeoutValue with TimeUtils. It then
 * walks the direct Thread children in document order, building ThreadData entries and counting the
 * non-responding ones. Every HeartbeatException raised along the way, including the one wrapped
 * from the parser, is logged with the TMA-HB-20000 prefix before it is rethrown to the caller.
 */
package com.telmerex.monitor.heartbeat;

import com.telmerex.monitor.ServiceStatus;
import com.telmerex.util.TimeUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The content of one heartbeat: a UTF-8 XML document such as
 * <pre>
 * &lt;Heartbeat ServiceType="Deployer" ServiceInstance="A" ProcessId="4711" TimeoutValue="30s"&gt;
 *   &lt;Thread ThreadId="12" ThreadName="worker-1" Responding="false" ReportTime="1765000000000"/&gt;
 * &lt;/Heartbeat&gt;
 * </pre>
 * ServiceType and TimeoutValue are required. ServiceInstance defaults to "", ProcessId and
 * ThreadId to -1, ThreadName to "" and ReportTime to the receive time.
 */
public class HeartbeatData
{
    public static final String ROOT_ELEMENT = "Heartbeat";
    public static final String THREAD_ELEMENT = "Thread";

    private final String serviceType;
    private final String serviceInstance;
    private final int processId;
    private final long timeoutValue;
    private final ThreadData[] threadData;
    /**
     * Only the constructor changes this count, adding one for each Thread whose Responding is
     * "false", so it matches the non-responding entries in threadData.
     */
    private int nonRespondingThreadCount = 0;

    /**
     * @throws HeartbeatException
     *    when the message is not a valid heartbeat; the reason is logged to log
     */
    public HeartbeatData(long receiveTime, byte[] message, Logger log)
        throws HeartbeatException
    {
        // The outer try sends every HeartbeatException, including the wrapped parser failure,
        // through the single log statement below.
        try
        {
            Element root;
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // With DOCTYPE declarations refused, a message that declares entities or refers to
                // external ones fails to parse and is reported as not well-formed.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(message)).getDocumentElement();
            }
            catch (Exception e)
            {
                throw new HeartbeatException("Heartbeat is not well-formed XML: " + e.getMessage());
            }
            if (!ROOT_ELEMENT.equals(root.getTagName()))
            {
                throw new HeartbeatException("Root element must be " + ROOT_ELEMENT + ", not " + root.getTagName());
            }
            serviceType = getRequiredAttribute(root, "ServiceType");
            // getAttribute gives "" for a missing attribute, which is the documented default for
            // ServiceInstance.
            serviceInstance = root.getAttribute("ServiceInstance");
            // ProcessId="4711" gives 4711, and an absent attribute gives
            // ServiceStatus.UNKNOWN_PROCESS_ID.
            processId = (int)getNumber(root, "ProcessId", ServiceStatus.UNKNOWN_PROCESS_ID);
            String value = getRequiredAttribute(root, "TimeoutValue");
            // convertTimeToMs returns -1 for anything that is not digits with an optional ms, s, m
            // or h unit, so the check below catches a malformed value; "30s" becomes 30000.
            timeoutValue = TimeUtils.convertTimeToMs(value);
            if (timeoutValue < 0)
            {
                throw new HeartbeatException("Illegal value for TimeoutValue: " + value);
            }

            List<ThreadData> threads = new ArrayList<ThreadData>();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
            {
                // Only direct children named Thread count: text, comments and other elements are
                // skipped, and Thread elements nested deeper are not visited.
                if ((node instanceof Element) && THREAD_ELEMENT.equals(node.getNodeName()))
                {
                    Element thread = (Element) node;
                    value = thread.getAttribute("Responding");
                    // Responding is compared exactly, so "True", or a missing attribute that reads
                    // as "", fails the whole heartbeat instead of taking a default.
                    if (!value.equals("true") && !value.equals("false"))
                    {
                        throw new HeartbeatException("Illegal value for Responding: " + value);
                    }
                    boolean responding = value.equals("true");
                    if (!responding)
                    {
                        nonRespondingThreadCount++;
                    }
                    // Each entry keeps the thread's own ReportTime, or receiveTime when that
                    // attribute is absent, alongside receiveTime itself.
                    threads.add(new ThreadData((int)getNumber(thread, "ThreadId", ServiceStatus.UNKNOWN_THREAD_ID),
                                               thread.getAttribute("ThreadName"),
                                               responding,
                                               getNumber(thread, "ReportTime", receiveTime),
                                               receiveTime));
                }
            }
            // Entries stay in document order; a heartbeat with no Thread children gives a
            // zero-length array, not null.
            threadData = threads.toArray(new ThreadData[threads.size()]);
        }
        catch (HeartbeatException e)
        {
            // The message is logged here once, so callers that catch the rethrown exception need
            // not log it again.
            log.warn("TMA-HB-20000 " + e.getMessage());
            throw e;
        }
    }

    private static String getRequiredAttribute(Element element, String name)
        throws HeartbeatException
    {
        if (!element.hasAttribute(name))
        {
            throw new HeartbeatException("Attribute " + name + " is missing");
        }
        return element.getAttribute(name);
    }

    /**
     * The value is trimmed before parsing, so " 12 " gives 12; a present but empty or non-numeric
     * attribute fails the heartbeat rather than falling back to defaultValue.
     */
    private static long getNumber(Element element, String name, long defaultValue)
        throws HeartbeatException
    {
        if (!element.hasAttribute(name))
        {
            return defaultValue;
        }
        String value = element.getAttribute(name);
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new HeartbeatException("Illegal value for " + name + ": " + value);
        }
    }

    public String getServiceType()
    {
        return serviceType;
    }

    public String getServiceInstance()
    {
        return serviceInstance;
    }

    public int getProcessId()
    {
        return processId;
    }

    /**
     * Returns the timeout value in milliseconds.
     */
    public long getTimeoutValue()
    {
        return timeoutValue;
    }

    public int getThreadCount()
    {
        return threadData.length;
    }

    public int getNonRespondingThreadCount()
    {
        return nonRespondingThreadCount;
    }

    public ThreadData[] getThreadData()
    {
        return threadData;
    }
}
