/*
 * Declares the JMX interface for user session administration: a count, row and text listings of
 * the sessions, and notification metadata.
 */
package com.talbetor.mbeans.usersessions;

import com.talbetor.mbeans.connectors.ConnectorAdminMBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@IncludeInDocs
@MXBean
public interface UserSessionAdminMXBean
{
    int getUserSessionCount();

    ConnectorAdminMBean.Data[] getUserSessions();

    String[] getUserSessionsAsText();

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
