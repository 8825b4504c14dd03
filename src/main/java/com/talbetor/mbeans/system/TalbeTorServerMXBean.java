package com.talbetor.mbeans.system;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;

/**
 * Server attributes exposed through JMX and included in generated docs.
 */
@IncludeInDocs
public interface TalbeTorServerMXBean {

    public String getStartTime();

    public String getVersion();

    public int getPort();

    public MBeanNotificationInfo[] getNotificationInfo();

    /**
     * Not implemented in TalbeTorServerMBean itself, so the base class must provide it.
     */
    public String[] getNotificationInfoAsText();
}
