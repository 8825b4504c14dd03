/*
 * Declares the JMX interface for server administration that MBeanServerAdminMBean implements. Its
 * @ParamDesc annotations attach a name and a description to each operation parameter. Because it
 * is an @MXBean, the three newServer overloads become separate operations distinguished by their
 * parameter signatures. Data[] results reach clients as arrays of composite data.
 */
package com.talbetor.mbeans.mbeanservers;

import com.talbetor.jmx.ParamDesc;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface MBeanServerAdminMXBean {

    public String newServer(@ParamDesc(value = "name", description = "MBeanServer name") final String name,
                            @ParamDesc(value = "url", description = "JMX Service URL") final String url) throws
                                                                                                         OperationsException;

    public String newServer(@ParamDesc(value = "name", description = "MBeanServer name") final String name,
                            @ParamDesc(value = "url", description = "JMX Service URL") final String url,
                            @ParamDesc(value = "filter", description = "MBean filter") final String filter) throws
                                                                                                            OperationsException;

    /**
     * Parameter order is name, deleteExisting, url, filter, matching the implementation, so
     * clients invoking by signature must pass the boolean second.
     */
    public String newServer(@ParamDesc(value = "name", description = "MBeanServer name") final String name,
                            @ParamDesc(value = "deleteExisting", description = "Delete existing") final boolean deleteExisting,
                            @ParamDesc(value = "url", description = "JMX Service URL") final String url,
                            @ParamDesc(value = "filter", description = "MBean filter") final String filter) throws
                                                                                                            OperationsException;

    public boolean hasServer(@ParamDesc(value = "name",
                                        description = "MBeanServer name") final String mbeanServerName) throws
                                                                                                        OperationsException;

    public String deleteServer(@ParamDesc(value = "name",
                                          description = "MBeanServer name") final String mbeanServerName) throws OperationsException;

    /**
     * Varargs reach JMX as a single String[] parameter, so clients pass all the names as one
     * array.
     */
    public String deleteServers(@ParamDesc(value = "names",
                                           description = "MBeanServer names") final String... names) throws OperationsException;

    public MBeanServerAdminMBean.Data[] getMBeanServers();

    public String[] getMBeanServersAsText();

    /**
     * getNotificationInfo is implemented in MBeanServerAdminMBean; the text form is inherited,
     * since that class does not define it.
     */
    public MBeanNotificationInfo[] getNotificationInfo();

    public String[] getNotificationInfoAsText();

    /**
     * Exposed as an operation rather than an attribute, because its name lacks a get prefix.
     */
    public String mbeanServersAsJson();
}
