/*
 * Declares the MXBean view of server link sessions: a session count, sessions as
 * ConnectorAdminMBean.Data rows or text, and the notification types with a text form.
 */
package com.talbetor.mbeans.serverlinks;

import com.talbetor.mbeans.connectors.ConnectorAdminMBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@MXBean
@IncludeInDocs
public interface ServerLinkSessionAdminMXBean {

    int getSessionCount();

    ConnectorAdminMBean.Data[] getSessions();

    String[] getSessionsAsText();

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
