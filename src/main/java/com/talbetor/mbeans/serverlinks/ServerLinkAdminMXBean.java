/*
 * Declares the MXBean view of the server link admin: a connector count, connectors as JSON, Data
 * rows or text, and the notification types with a text form.
 */
package com.talbetor.mbeans.serverlinks;

import com.talbetor.mbeans.connectors.ConnectorAdminMBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@MXBean
@IncludeInDocs
public interface ServerLinkAdminMXBean {

    int getServerLinkConnectorCount();

    String connectorsAsJson(final String name);

    ConnectorAdminMBean.Data[] getServerLinkConnectors();

    String[] getServerLinkConnectorsAsText();

    MBeanNotificationInfo[] getNotificationInfo();

    String[] getNotificationInfoAsText();
}
