/*
 * Exposes over JMX the client-proxy connectors held by the ClientProxyAdmin that the constructor
 * passes to ConnectorAdminMBean and that later calls read back through getShellAdmin(). Each
 * listing method casts that admin back to ClientProxyAdmin and maps its name-map values through
 * one of two static transformers: one builds ConnectorAdminMBean.Data rows, the other gives each
 * connector's toString text. The JSON view instead selects connectors by name and hands them to
 * JsonSupport. Notification metadata is built from the connector and connector-connection kinds in
 * Notifications.
 */
package com.talbetor.mbeans.clientproxies;

import com.google.common.base.Function;
import com.talbetor.conf.Notifications;
import com.talbetor.mbeans.connectors.ConnectorAdminMBean;
import com.talbetor.shellobjects.ClientProxyAdmin;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.melrotia.util.JsonSupport;
import com.melrotia.util.ValueTransformer;

import javax.management.MBeanNotificationInfo;

import org.apache.log4j.Logger;

public class ClientProxyAdminMBean
        extends ConnectorAdminMBean
        implements ClientProxyAdminMXBean {

    private static final Logger logger = Logger.getLogger(ClientProxyAdminMBean.class);

    /**
     * Builds one row per connector from its session name, its user-group name, the MBean server
     * name and port joined by a colon (server alpha on port 9000 gives "alpha:9000"), the
     * to-server request and post counter values, the remote address and the connection status. The
     * counters are read with get() when the row is built, so a row holds the values of that
     * moment.
     */
    private static final ValueTransformer<ClientProxyConnector, ConnectorAdminMBean.Data> DataTransformer =
            ValueTransformer.newValueTransformer(new Function<ClientProxyConnector, Data>() {
                @Override
                public Data apply(ClientProxyConnector conn) {
                    return new Data(conn.getSessionName(),
                                    conn.getUserGroup().getName(),
                                    conn.getMBeanServerName() + ":" + conn.getPort(),
                                    conn.getMessageScoreBoard().getToServerRequestCounter().get(),
                                    conn.getMessageScoreBoard().getToServerPostCounter().get(),
                                    conn.getRemoteAddress(),
                                    conn.getConnectionStatus());
                }
            });

    private static final ValueTransformer<ClientProxyConnector, String> TextTransformer =
            ValueTransformer.newValueTransformer(new Function<ClientProxyConnector, String>() {
                @Override
                public String apply(ClientProxyConnector conn) {
                    return conn.toString();
                }
            });

    public ClientProxyAdminMBean(ClientProxyAdmin clientProxyAdmin) {
        super(clientProxyAdmin);
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        return Notifications.getMBeanNotificationInfo(Notifications.ClientProxyConnector,
                                                      Notifications.ClientProxyConnectorConnection);
    }

    @Override
    public int getClientProxyConnectorCount() {return getShellAdmin().getCount();}

    @Override
    public String connectorsAsJson(String name) {
        // The cast relies on getShellAdmin returning the ClientProxyAdmin given to the
        // constructor.
        ClientProxyAdmin clientProxyAdmin = (ClientProxyAdmin) getShellAdmin();
        // Which connectors match the name is decided by getConnectors, not here.
        ClientProxyConnector[] connectors = clientProxyAdmin.getConnectors(name);
        return JsonSupport.asJson(connectors);
    }

    @Override
    public Data[] getClientProxyConnectors() {
        ClientProxyAdmin clientProxyAdmin = (ClientProxyAdmin) getShellAdmin();
        // The rows come from the admin's name map, so the content and order follow that map.
        return DataTransformer.transform(clientProxyAdmin.getNameMapValues(), Data.class);
    }

    @Override
    public String[] getClientProxyConnectorsAsText() {
        ClientProxyAdmin clientProxyAdmin = (ClientProxyAdmin) getShellAdmin();
        return TextTransformer.transform(clientProxyAdmin.getNameMapValues(), String.class);
    }

}
