/*
 * Answers status queries: handleMessage parses the XML command into a ServiceSelector, walks every
 * ServiceStatus in the store, and for each one the selector accepts appends a ServiceStatus
 * element, with its non-responding threads, under a StatusResponse root. The tree is built through
 * the addElement helpers and serialized with DOMWriter into the returned string. One date
 * formatter from TimeUtils is fetched per request and shared by all timestamp fields. A malformed
 * request surfaces as a ProtocolException from parseStatusRequest.
 */
package com.telmerex.monitor.services.agent;

import com.telmerex.monitor.Service;
import com.telmerex.monitor.ServiceStatus;
import com.telmerex.monitor.ServiceStatusStore;
import com.telmerex.monitor.Status;
import com.telmerex.monitor.ThreadStatus;
import com.telmerex.util.TimeUtils;
import com.telmerex.util.xml.DOMWriter;
import com.telmerex.util.xml.XMLParseResult;
import com.telmerex.util.xml.XMLParser;

import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebserviceMessageHandler implements MessageHandler {

    private static Logger log = LoggerFactory
        .getLogger(WebserviceMessageHandler.class);

    public final static String REQUEST_ELEMENT_NAME = "StatusRequest";

    public final static String RESPONSE_ELEMENT_NAME = "StatusResponse";

    private final ServiceStatusStore store;

    /**
     * Filter taken from a request, where a null type or instance matches any service. A request
     * naming neither reports all services, and one naming only ServiceType SOAP reports every SOAP
     * instance.
     */
    static class ServiceSelector {

        private final String serviceType;

        private final String serviceInst;

        public ServiceSelector(String serviceType, String serviceInst) {

            this.serviceType = serviceType;
            this.serviceInst = serviceInst;
        }

        /**
         * Each criterion that is set must match exactly (case-sensitive equals), and a service
         * failing either one is skipped.
         */
        boolean mustReport(ServiceStatus info) {

            Service service = info.getService();

            if (this.serviceType != null) {
                if (!service.getType().equals(this.serviceType)) {
                    return false;
                }
            }

            if (this.serviceInst != null) {
                if (!service.getInstance().equals(this.serviceInst)) {
                    return false;
                }
            }

            return true;
        }
    }

    public WebserviceMessageHandler(ServiceStatusStore store) {

        this.store = store;
    }

    /*
     * <StatusRequest>
     *
     *  <ServiceType>SOAP</ServiceType>
     *  <ServiceInstance>SOAP</ServiceInstance>
     *
     * </StatusRequest>
     */

    ServiceSelector parseStatusRequest(String request) throws ProtocolException {

        try {
            XMLParser parser = new XMLParser();

            XMLParseResult result = parser.parse(request);

            // Check whether the root element is indeed a status request

            String name = result.getName();

            // Exact, case-sensitive match on the root element name; any other root is rejected
            // before the options are read.
            if (!name.equals(REQUEST_ELEMENT_NAME)) {
                String message =
                    "Root element must be " + REQUEST_ELEMENT_NAME;

                log.error(LogCodes.ERROR + message);

                throw new ProtocolException(message);
            }

            // Now go check the options

            String serviceType = result.getStringValue("ServiceType");
            String serviceInst = result.getStringValue("ServiceInstance");

            return new ServiceSelector(serviceType, serviceInst);
        }
        catch (Exception e) {
            // Also catches the ProtocolException thrown above, so every parse or root-name failure
            // leaves here as a ProtocolException whose text starts with "Error while parsing
            // request: ".
            String message =
                "Error while parsing request: " + e.getMessage();

            log.error(LogCodes.ERROR + message);

            throw new ProtocolException(message);
        }
    }

    public String handleMessage(Message message) throws ProtocolException {

        DateFormat utcFormatter = TimeUtils.getDateTimeFormatter();

        String request = message.getCommand();

        // Parse the request into the selection of services to report on

        ServiceSelector selector = parseStatusRequest(request);

        // Create a document structure to start collecting the response
        // information

        Document doc = createDOMDocument();

        // The response root hangs directly off the document; this element, not the document, is
        // what gets serialized at the end.
        Element node = addElement(doc, RESPONSE_ELEMENT_NAME);

        // Now iterate over all the service status and handle these one
        // by one

        Iterator iterator = this.store.iterator();

        while (iterator.hasNext()) {
            ServiceStatus info = (ServiceStatus) iterator.next();

            // Services the selector rejects add nothing; if none match, the reply is an empty
            // StatusResponse element.
            if (selector.mustReport(info)) {
                addServiceInfo(node, info, utcFormatter);
            }
        }

        // Return the string value of the response

        return convertDocumentToString(node);
    }

    private void addServiceInfo(Node parent, ServiceStatus info,
            DateFormat utcFormatter) {

        Service service = info.getService();

        Element node = addElement(parent, "ServiceStatus");

        addElement(node, "ServiceType", service.getType());

        addElement(node, "ServiceInstance", service.getInstance());

        int processId = info.getProcessId();

        // Numbers become decimal text by string concatenation, so process id 4711 gives "4711".
        addElement(node, "ProcessId", "" + processId);

        Status status = info.getStatus();

        addElement(node, "Status", status.toString());

        String utc = utcFormatter.format(new Date(info.getStatusChangeTime()));

        addElement(node, "StatusChangeTime", utc);

        utc = utcFormatter.format(new Date(info.getLastReportTime()));

        addElement(node, "LastReportTime", utc);

        int threadCount = info.getThreadCount();

        // The count is written even when negative, so -1 appears as MonitoredThreadCount -1 with
        // no NonRespondingThreads element following.
        addElement(node, "MonitoredThreadCount", "" + threadCount);

        // A negative thread count means there is no thread information
        // to report

        if (threadCount >= 0) {
            ThreadStatus[] threadInfo = info.getThreadInfo();

            // node now points at NonRespondingThreads, so each thread entry is nested inside it;
            // with a count of 0 it stays empty.
            node = addElement(node, "NonRespondingThreads");

            // Reads only the first threadCount entries of the array, which must hold at least that
            // many. With a count of 3 and only index 1 not responding, exactly one ThreadStatus
            // child is added.
            for (int index = 0; index < threadCount; ++index) {
                addThreadInfo(node, threadInfo[index], utcFormatter);
            }
        }
    }

    private void addThreadInfo(Node parent, ThreadStatus status,
            DateFormat utcFormatter) {

        // Responding threads produce no element, so the list holds only threads that are not
        // responding.
        if (!status.isResponding()) {
            Node node = addElement(parent, "ThreadStatus");

            int threadId = status.getThreadId();

            // Id and name are left out when they equal the store's unknown markers; the name must
            // be non-null, since equals is called on it.
            if (threadId != ServiceStatus.UNKNOWN_THREAD_ID) {
                addElement(node, "ThreadId", "" + threadId);
            }

            String threadName = status.getThreadName();

            if (!threadName.equals(ServiceStatus.UNKNOWN_THREAD_NAME)) {
                addElement(node, "ThreadName", threadName);
            }

            String utc = utcFormatter.format(new Date(status.getStatusChangeTime()));

            addElement(node, "StatusChangeTime", utc);

            utc = utcFormatter.format(new Date(status.getLastReportTime()));

            addElement(node, "LastReportTime", utc);
        }
    }

    private Document createDOMDocument() {

         try {
             return DocumentBuilderFactory.newInstance()
                     .newDocumentBuilder().newDocument();
         }
         catch (ParserConfigurationException e) {
             // Re-throw it
             String message = "Error while creating DOM document";

             log.error(LogCodes.ERROR + message, e);

             // Both configuration failures are logged and rethrown as an unchecked
             // RuntimeException; ServerConnectionThread.handleCommand catches it and sends an
             // empty reply.
             throw new RuntimeException(message, e);
         }
         catch (FactoryConfigurationError e) {
             // Re-throw it
             String message = "Error while creating DOM document";

             log.error(LogCodes.ERROR + message, e);

             throw new RuntimeException(message, e);
         }
    }

    private Element addElement(Node parent, String elementName) {

        Document ownerDocument;

        // In DOM, getOwnerDocument returns null for a Document, so the document itself creates the
        // element when it is the parent.
        if (parent instanceof Document) {
            ownerDocument = (Document) parent;
        }
        else {
            ownerDocument = parent.getOwnerDocument();
        }

        // A null namespace URI creates the element in no namespace.
        Element newElement = ownerDocument
                .createElementNS(null, elementName);

        parent.appendChild(newElement);

        return newElement;
    }

    private Node addTextNode(Node parent, String text) {

        // The parent must be a node inside a document; for a Document parent getOwnerDocument
        // would return null.
        Node newTextNode = parent.getOwnerDocument().createTextNode(text);

        parent.appendChild(newTextNode);

        // Returns the parent rather than the text node, which lets the three-argument addElement
        // cast the result back to the Element it just created.
        return parent;
    }

    private Element addElement(Node parent, String elementName, String textNode) {

        // Creates the named child, fills it with text and returns that child, so ("ProcessId",
        // "4711") yields <ProcessId>4711</ProcessId> under parent.
        return (Element) addTextNode(addElement(parent, elementName), textNode);
    }

    private String convertDocumentToString(Node node) {

        StringWriter stringWriter = new StringWriter();

        DOMWriter domWriter = new DOMWriter();

        domWriter.setOutput(stringWriter);
        // Writes the given node and its subtree into the in-memory writer, whose contents become
        // the reply body.
        domWriter.write(node);

        return stringWriter.toString();
    }
}
