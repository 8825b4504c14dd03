/*
 * JMX interface for a user group's log that adds the group name, the domain and notification info,
 * both structured and as text, to the common logging operations.
 */
package com.talbetor.mbeans.logging;

import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@IncludeInDocs
@MXBean
public interface UserGroupLoggingMXBean
    extends LoggingMXBean {

    public String getGroupName();

    public String getGroupDomainName();

    public MBeanNotificationInfo[] getNotificationInfo();

    public String[] getNotificationInfoAsText();
}
