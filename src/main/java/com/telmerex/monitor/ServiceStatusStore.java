package com.telmerex.monitor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the status of the registered services.
 */
public class ServiceStatusStore implements StatusListener
{
    private final static Logger log = LoggerFactory.getLogger(ServiceStatusStore.class);

    private StatusListener listener;

    /**
     * The status records. <String,ServiceStatus>.
     */
    private final Map serviceRecords = new HashMap();

    /**
     * Only one listener is held; a later call replaces the earlier one. With none set, status
     * changes are only logged.
     */
    public void addStatusListener(StatusListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns the <tt>ServiceStatus</tt> object for the specified service name.
     *
     * @param serviceName
     * the service name (type + instance)
     * @return the <tt>ServiceStatus</tt> object for the specified service name.
     */
    public ServiceStatus getServiceRecord(String serviceName)
    {
        return (ServiceStatus) serviceRecords.get(serviceName);
    }

    /**
     * Retrieves the <tt>ServiceStatus</tt> object for the specified type and instance.
     *
     * @param serviceType
     * the service type
     * @param serviceInstance
     * the service instance
     * @return the <tt>ServiceStatus</tt> object for the specified type and instance.
     */
    public ServiceStatus getServiceRecord(String serviceType, String serviceInstance)
    {
        String serviceName = Service.createServiceName(serviceType, serviceInstance);

        return getServiceRecord(serviceName);
    }

    /**
     * Stores the record under its service name. A duplicate name leaves the existing record in
     * place and returns false. Only records that are added get this store as their status
     * listener.
     */
    public boolean addServiceRecord(ServiceStatus record)
    {
        String name = record.getService().getName();
        if (serviceRecords.containsKey(name))
        {
            return false;
        }

        serviceRecords.put(name, record);
        record.setStatusListener(this);

        return true;
    }

    /**
     * Iterates the ServiceStatus values in no defined order, since they are kept in a HashMap.
     */
    public Iterator iterator()
    {
        return serviceRecords.values().iterator();
    }

    /**
     * Logs the change, then forwards it to the listener if one is set.
     */
    public void statusChanged(Service service, Status newStatus)
    {
        log.info(LogCodes.STATUS_CHANGED + "Status of service '" + service.getName() +"' changed to " + newStatus.toString());
        if (listener != null)
        {
            listener.statusChanged(service, newStatus);
        }
    }
}
