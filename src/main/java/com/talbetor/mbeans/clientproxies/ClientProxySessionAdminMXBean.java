/*
 * JMX interface for the client-proxy session admin: the session count, the sessions as Data rows
 * or as text, and the notification metadata in both forms.
 */
package com.talbetor.mbeans.clientproxies;

import com.talbetor.mbeans.connectors.ConnectorAdminMBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@MXBean
@IncludeInDocs
public interface ClientProxySessionAdminMXBean {

    public int getSessionCount();

    public ConnectorAdminMBean.Data[] getSessions();

    public String[] getSessionsAsText();

    public MBeanNotificationInfo[] getNotificationInfo();

    public String[] getNotificationInfoAsText();
}
