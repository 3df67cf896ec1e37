/*
 * Keeps a file of known services as XML: a ServiceRegistration root holding Service elements with
 * type, optional instance and timeout attributes. Registration starts disabled unless the
 * constructor or configure enables it. A failed read or write switches it off, after which reads
 * return no services and registrations are skipped. readServicesFromFile rebuilds ServiceStatus
 * records from the file, and registerService rereads the file, appends one element and rewrites
 * the whole file.
 */
package com.telmerex.monitor.heartbeat.receiver;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.monitor.Service;
import com.telmerex.monitor.ServiceStatus;
import com.telmerex.util.TimeUtils;
import com.telmerex.util.xml.DOMUtil;
import com.telmerex.util.xml.DOMWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles registration of services.
 */
public class ServiceRegistration
{
    private final static Logger log = LoggerFactory.getLogger(ServiceRegistration.class);

    public static final String CONFIG_FILE_NAME = "RegistrationFile";

    public static final String ROOT_ELEMENT = "ServiceRegistration";
    public static final String SERVICE_ELEMENT = "Service";

    public static final String TYPE_ATTRIBUTE = "ServiceType";
    public static final String INSTANCE_ATTRIBUTE = "ServiceInstance";
    public static final String TIMEOUT_ATTRIBUTE = "TimeoutValue";

    /**
     * Shared result when nothing is read; having no elements, it cannot be altered by callers.
     */
    private static final ServiceStatus[] NO_SERVICES = new ServiceStatus[0];

    private boolean enabled;
    private String fileName;

    public ServiceRegistration(boolean enabled, String fileName)
    {
        this.enabled = enabled;
        this.fileName = fileName;
    }

    /**
     * Disabled, with an empty file name, until configure is called.
     */
    public ServiceRegistration()
    {
        this(false, "");
    }

    public void configure(Configuration config)
        throws ConfigurationException
    {
        // Enables registration even if the file does not exist yet; the first registerService call
        // creates it.
        fileName = config.getAttribute(CONFIG_FILE_NAME);
        enabled = true;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public String getFileName()
    {
        return fileName;
    }

    /**
     * Returns null both when the file is absent, which leaves registration enabled, and when
     * reading or parsing fails, which also disables it.
     */
    Document readDocumentFromFile()
    {
        Document result = null;

        File file = new File(fileName);
        if (file.exists())
        {
            try
            {
                // We use the javax.xml packages to read the document
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities from the registration file
                factory.setExpandEntityReferences(false);
                // A parser that lacks these features throws here; parsing then goes on with only
                // entity reference expansion turned off.
                try
                {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (ParserConfigurationException e)
                {
                    log.debug("TMA-AG-00000 XML parser does not support disabling external entities");
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                result = builder.parse(file);
            }
            catch (Exception e)
            {
                log.error("TMA-AG-30000 Error reading registration file. Registration is disabled");
                enabled = false;

            }
        }
        return result;
    }


    /**
     * Collects Service elements from anywhere in the document. Example: three elements, one whose
     * timeout converts to a negative value, give a temp array of 3 with count 2, so a new array of
     * 2 is returned; with none skipped, temp itself is returned.
     */
    ServiceStatus[] createServicesFromDocument(Document document)
    {
        ServiceStatus[] result = NO_SERVICES;

        NodeList list = document.getElementsByTagName(SERVICE_ELEMENT);
        ServiceStatus [] temp = new ServiceStatus[list.getLength()];

        int count = 0;
        for (int i = 0; i < list.getLength(); i++)
        {
            Node node = list.item(i);
            String serviceType = DOMUtil.getNodeAttribute(node, TYPE_ATTRIBUTE);
            String serviceInstance = DOMUtil.getNodeAttribute(node, INSTANCE_ATTRIBUTE);
            String valueString = DOMUtil.getNodeAttribute(node, TIMEOUT_ATTRIBUTE);

            long timeout = TimeUtils.convertTimeToMs(valueString);
            if (timeout < 0)
            {
                log.error("TMA-AG-30000 Ignored incorrect value: " + valueString);
            }
            else
            {
                Service service = new Service(serviceType, serviceInstance, timeout);
                temp[count] = new ServiceStatus(service);
                count++;
            }
        }

        if (count == temp.length)
        {
            result = temp;
        }
        else
        {
            result = new ServiceStatus[count];
            System.arraycopy(temp, 0, result, 0, count);

        }
        return result;
    }

    public ServiceStatus[] readServicesFromFile()
    {
        ServiceStatus[] result = NO_SERVICES;

        if (enabled)
        {
            Document document = readDocumentFromFile();
            if (document != null)
            {
                result = createServicesFromDocument(document);
            }
        }

        return result;
    }

    /**
     * Each call appends a new element without checking the file for the same service; the result
     * handler calls it once for each record it newly creates.
     */
    public void registerService(ServiceStatus status)
    {
        if (!enabled)
        {
            return;
        }
        Service service = status.getService();

        // Obtain the document
        Document document = readDocumentFromFile();
        // A file that exists but cannot be parsed has just disabled registration; it is kept as it is.
        if (!enabled)
        {
            return;
        }
        // The file is reread on every call, so rewriting it keeps the services already listed.
        Node node;
        // With no file yet, a new document gets the root element followed by a newline text node.
        if (document == null)
        {
            document = createDOMDocument();
            node = addElement(document, ROOT_ELEMENT);
            addTextNode(node, "\n");
        }
        else
        {
            NodeList list = document.getElementsByTagName(ROOT_ELEMENT);
            // Appends to the first root element found in the existing file.
            node = list.item(0);
        }

        Element element = addElement(node, SERVICE_ELEMENT);
        element.setAttribute(TYPE_ATTRIBUTE, service.getType());
        String serviceInstance = service.getInstance();
        // The instance attribute is left out when the instance is empty.
        if (serviceInstance.length() > 0)
        {
            element.setAttribute(INSTANCE_ATTRIBUTE, serviceInstance);
        }

        // convert timeout value to seconds
        long timeout = service.getTimeoutValue() / 1000;
        // Integer division drops the fraction, so 2500 ms is written as 2s.
        element.setAttribute(TIMEOUT_ATTRIBUTE, timeout + "s");

        // A newline after each element keeps one service per line in the written file.
        addTextNode(node, "\n");

        OutputStream stream = null;
        try
        {
            // The file is truncated and written again in full; a write error disables further
            // registration.
            stream = new FileOutputStream(fileName);
            DOMWriter writer = new DOMWriter();
            writer.setOutput(stream, "UTF8");
            writer.write(document);
        }
        catch (IOException e)
        {
            log.error("TMA-AG-30000 Error writing registration file. Registration is disabled");
            enabled = false;
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                    // ignored
                }
            }
        }
    }

    /**
     * Parser setup failures become unchecked exceptions, so callers need no checked handling.
     */
    private Document createDOMDocument()
    {
        Document document = null;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder parser = factory.newDocumentBuilder();
            document = parser.newDocument();
        }
        catch (ParserConfigurationException e)
        {
            String message = "Error while creating DOM document";
            throw new RuntimeException(message, e);
        }
        catch (FactoryConfigurationError e)
        {
            String message = "Error while creating DOM document";
            throw new RuntimeException(message, e);
        }
        return document;
    }

    /**
     * A Document has no owner document of its own, hence the special case; createElementNS with a
     * null namespace gives an element without a namespace.
     */
    private Element addElement(Node parent, String elementName)
    {
        Document ownerDocument;

        if (parent instanceof Document)
        {
            ownerDocument = (Document) parent;
        }
        else
        {
            ownerDocument = parent.getOwnerDocument();
        }
        Element newElement = ownerDocument.createElementNS(null, elementName);
        parent.appendChild(newElement);
        return newElement;
    }

    /**
     * Returns the parent, not the new text node. The parent must be an element inside a document,
     * since a Document itself has no owner document.
     */
    private Node addTextNode(Node parent, String text)
    {
        Node newTextNode = parent.getOwnerDocument().createTextNode(text);
        parent.appendChild(newTextNode);
        return parent;
    }
}
