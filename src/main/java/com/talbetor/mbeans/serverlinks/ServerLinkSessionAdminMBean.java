/*
 * Exposes the sessions of a ServerLinkConfigInstanceAdmin over JMX as a count, Data rows or text,
 * and declares the ServerLinkConfigInstance and ServerLinkConfigInstanceConnection notification
 * types. All three getters go through getAllSessions() and the DataTransformer and TextTransformer
 * inherited from the superclass.
 */
package com.talbetor.mbeans.serverlinks;

import com.talbetor.conf.Notifications;
import com.talbetor.mbeans.connectors.ConnectorAdminMBean;
import com.talbetor.mbeans.usersessions.GenericSessionAdminMBean;
import com.talbetor.shellobjects.ServerLinkConfigInstanceAdmin;

import javax.management.MBeanNotificationInfo;

public class ServerLinkSessionAdminMBean extends GenericSessionAdminMBean implements ServerLinkSessionAdminMXBean {

    public ServerLinkSessionAdminMBean(final ServerLinkConfigInstanceAdmin serverLinkConfigInstanceAdmin) {
        super(serverLinkConfigInstanceAdmin);
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return Notifications.getMBeanNotificationInfo(Notifications.ServerLinkConfigInstance, Notifications.ServerLinkConfigInstanceConnection);
    }

    public int getSessionCount() {
        // The count is the size of the same session list that the other getters transform, so it
        // equals their array length only if no session is added or removed between the calls.
        return getAllSessions().size();
    }

    public ConnectorAdminMBean.Data[] getSessions() {
        return DataTransformer.transform(getAllSessions(), ConnectorAdminMBean.Data.class);
    }

    public String[] getSessionsAsText() {
        return TextTransformer.transform(getAllSessions(), String.class);
    }
}
