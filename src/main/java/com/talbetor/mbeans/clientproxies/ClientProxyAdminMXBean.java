/*
 * Declares the JMX view of the client-proxy admin. Under @MXBean, Data rows are mapped to open
 * types for clients. getNotificationInfoAsText is not declared in ClientProxyAdminMBean itself.
 */
package com.talbetor.mbeans.clientproxies;

import com.talbetor.mbeans.connectors.ConnectorAdminMBean;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MBeanNotificationInfo;
import javax.management.MXBean;

@MXBean
@IncludeInDocs
public interface ClientProxyAdminMXBean {

    public int getClientProxyConnectorCount();

    public String connectorsAsJson(String name);

    public ConnectorAdminMBean.Data[] getClientProxyConnectors();

    public String[] getClientProxyConnectorsAsText();

    public MBeanNotificationInfo[] getNotificationInfo();

    public String[] getNotificationInfoAsText();
}
