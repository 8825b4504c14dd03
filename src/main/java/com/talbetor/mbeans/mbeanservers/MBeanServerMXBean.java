/*
 * Declares the per-server JMX interface that MBeanServerMBean implements. Filter is the only
 * read-write attribute; the URL can change only through the updateServer operation, together with
 * a filter.
 */
package com.talbetor.mbeans.mbeanservers;

import com.talbetor.jmx.ParamDesc;
import com.talbetor.jmx.ReturnToParentParent;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface MBeanServerMXBean {

    /**
     * Only methods declared here reach JMX clients, so isLocal on the implementation is not
     * exposed.
     */
    public String getName();

    public String getUrl();

    public String getGroupName();

    public boolean isConnected();

    public boolean isBridged();

    public boolean isPersisted();

    public void setFilter(@ParamDesc(value = "filter",
                                     description = "MBean filter") final String filter) throws OperationsException;

    public String getFilter();

    public String getHostName();

    public String getDescription();

    /**
     * Takes a confirmation string whose description asks for yes; the check itself and the
     * deletion happen in the implementation.
     */
    @ReturnToParentParent
    public String deleteServer(@ParamDesc(value = "confirmation",
                                          description = "Type \"yes\" to confirm action.") final String confirmation) throws
                                                                                                                      OperationsException;

    /**
     * The getter name makes this a read-only attribute, NotificationListenerCount.
     */
    public int getNotificationListenerCount();

    public MBeanNotificationInfo[] getNotificationInfo();

    public String[] getNotificationInfoAsText();

    public String updateServer(@ParamDesc(value = "url", description = "JMX Service URL") final String url,
                               @ParamDesc(value = "filter", description = "MBean filter") final String filter) throws
                                                                                                               OperationsException;

    public String asJson();
}
