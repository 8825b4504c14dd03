/*
 * Exposes client-proxy config-instance sessions over JMX. GenericSessionAdminMBean keeps the admin
 * passed in and supplies getAllSessions and the two transformers used here. The count, the Data
 * rows and the text each call getAllSessions separately, so results may differ if sessions change
 * between calls.
 */
package com.talbetor.mbeans.clientproxies;

import com.talbetor.conf.Notifications;
import com.talbetor.mbeans.connectors.ConnectorAdminMBean;
import com.talbetor.mbeans.usersessions.GenericSessionAdminMBean;
import com.talbetor.shellobjects.ClientProxyConfigInstanceAdmin;

import javax.management.MBeanNotificationInfo;

public class ClientProxySessionAdminMBean
        extends GenericSessionAdminMBean
        implements ClientProxySessionAdminMXBean {

    public ClientProxySessionAdminMBean(ClientProxyConfigInstanceAdmin clientProxyConfigInstanceAdmin) {
        super(clientProxyConfigInstanceAdmin);
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return Notifications.getMBeanNotificationInfo(Notifications.ClientProxyConfigInstance,
                                                      Notifications.ClientProxyConfigInstanceConnection);
    }

    @Override
    public int getSessionCount() {return getAllSessions().size();}

    @Override
    public ConnectorAdminMBean.Data[] getSessions() {
        // DataTransformer and TextTransformer here are inherited, not the ones declared in
        // ClientProxyAdminMBean.
        return DataTransformer.transform(getAllSessions(), ConnectorAdminMBean.Data.class);
    }

    @Override
    public String[] getSessionsAsText() {
        return TextTransformer.transform(getAllSessions(), String.class);
    }
}
