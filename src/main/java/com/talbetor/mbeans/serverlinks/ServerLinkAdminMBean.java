/*
 * Exposes over JMX the server link connectors held by a ServerLinkAdmin, which the constructor
 * hands to the superclass and the getters read back through getShellAdmin(). Each getter casts
 * that admin to ServerLinkAdmin and turns its connectors into Data rows, plain strings or one JSON
 * string. The declared notification types are always the ServerLinkConnector and
 * ServerLinkConnectorConnection entries of Notifications.
 */
package com.talbetor.mbeans.serverlinks;

import com.google.common.base.Function;
import com.talbetor.conf.Notifications;
import com.talbetor.mbeans.connectors.ConnectorAdminMBean;
import com.talbetor.shellobjects.ServerLinkAdmin;
import com.talbetor.shellobjects.ServerLinkConnector;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.ValueTransformer;

import javax.management.MBeanNotificationInfo;

public class ServerLinkAdminMBean extends ConnectorAdminMBean implements ServerLinkAdminMXBean {
    
    /**
     * Builds one row per connector from its session name, user group name, MBean server name, the
     * current values of its to-server request and post counters, its remote address and its
     * connection status; the counters are read with get() on each call, so every call gives the
     * counts of that moment.
     */
    private static final ValueTransformer<ServerLinkConnector, Data> DataTransformer =
            ValueTransformer.newValueTransformer(new Function<ServerLinkConnector, Data>() {
                public Data apply(ServerLinkConnector conn) {
                    return new Data(conn.getSessionName(),
                                    conn.getUserGroup().getName(),
                                    conn.getMBeanServerName(),
                                    conn.getMessageScoreBoard().getToServerRequestCounter().get(),
                                    conn.getMessageScoreBoard().getToServerPostCounter().get(),
                                    conn.getRemoteAddress(),
                                    conn.getConnectionStatus());
                }
            });

    private static final ValueTransformer<ServerLinkConnector, String> TextTransformer =
            ValueTransformer.newValueTransformer(new Function<ServerLinkConnector, String>() {
                public String apply(ServerLinkConnector conn) {
                    return conn.toString();
                }
            });


    public ServerLinkAdminMBean(final ServerLinkAdmin serverLinkAdmin) {
        super(serverLinkAdmin);
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return Notifications.getMBeanNotificationInfo(Notifications.ServerLinkConnector, Notifications.ServerLinkConnectorConnection);
    }

    public int getServerLinkConnectorCount() {
        return getShellAdmin().getCount();
    }

    public String connectorsAsJson(final String name) {
        // The constructor only ever passes a ServerLinkAdmin to the superclass, and this cast
        // expects that object back from getShellAdmin().
        final ServerLinkAdmin serverLinkAdmin = (ServerLinkAdmin) getShellAdmin();
        // The name is passed unchanged to getConnectors, which decides which connectors match it.
        final ServerLinkConnector[] connectors = serverLinkAdmin.getConnectors(name);
        return JsonSupport.asJson(connectors);
    }

    public Data[] getServerLinkConnectors() {
        final ServerLinkAdmin serverLinkAdmin = (ServerLinkAdmin) getShellAdmin();
        // Rows come from the admin's name map values; passing Data.class lets the transformer
        // build an array of that exact type, as the MXBean interface requires.
        return DataTransformer.transform(serverLinkAdmin.getNameMapValues(), Data.class);
    }

    public String[] getServerLinkConnectorsAsText() {
        final ServerLinkAdmin serverLinkAdmin = (ServerLinkAdmin) getShellAdmin();
        return TextTransformer.transform(serverLinkAdmin.getNameMapValues(), String.class);
    }
}
