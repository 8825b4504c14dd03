/*
 * Represents a running client proxy session built on a ClientProxyConfig, as a GenericSession of
 * the single type ClientProxyConnector. When construction completes, it joins its config's
 * sessions, the server bridge connection singleton and its admin's maps. It then fires a
 * connection-status change and a notification, and asks the config to launch each of its client
 * proxies through this instance. A launch either runs a built shell statement in the user session
 * or submits a StartClientProxyPost over the bridge connection. Both paths accept only
 * ConnectorType.ClientProxy and log failures instead of throwing. Deletion fires the disconnect
 * events first and then removes the session from each place it was registered.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Sets;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.msgs.server.GenericStartRequest;
import com.talbetor.bridge.msgs.server.StartClientProxyPost;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.Notifications;
import com.talbetor.jmx.ConnectorType;
import com.talbetor.launcher.ClientProxyOptions;
import com.talbetor.mbeans.clientproxies.ClientProxySessionAdminMBean;
import com.talbetor.mbeans.connectors.ServerConnectorMBean;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

@IncludeInDocs
public class ClientProxyConfigInstance extends GenericSession<ClientProxyConfigInstance, ClientProxyOptions> {

    private static final long serialVersionUID = -5934096962354806947L;

    private static final Logger logger = Logger.getLogger(ClientProxyConfigInstance.class);

    private final transient UserSession userSession;

    @Hidden
    public ClientProxyConfigInstance(final UserSession userSession,
                               final ClientProxyConfig clientProxyConfig,
                               final String hostName,
                               final User user,
                               final ClientProxyOptions options,
                               final MessageEvent requestEvent,
                               final long newClientSideClientId,
                               final String serverSideClientId)
            throws StatementException {

        // The session type set holds only ClientProxyConnector.
        super(Sets.newHashSet(SessionType.ClientProxyConnector), clientProxyConfig, hostName, user, options, requestEvent, newClientSideClientId, serverSideClientId);

        addListener(new ShellObjectListener<ClientProxyConfigInstance>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final ClientProxyConfigInstance instance)
                    throws StatementException {
                // Casts, so the config passed to the constructor must be a ClientProxyConfig.
                final ClientProxyConfig clientProxyConfig = (ClientProxyConfig)instance.getConfig();
                clientProxyConfig.addSession(instance);
                ServerBridgeConnection.getSingleton().addConnector(instance);
                instance.getAdmin().addToNameMap(instance);
                instance.getAdmin().addToObjectIdMap(instance);
                // true marks the session as connected, and notification code 0 marks creation; the
                // status call returns the instance so the notification can be chained.
                instance
                        .fireConnectionStatusChange(ClientProxyConfigInstance.class,
                            true,
                                                    getAdminMXBean(),
                                                    getMXBean())
                        .fireNotification(Notifications.ClientProxyConfigInstance, 0, instance, getAdminMXBean());
                // The launch runs last, once the instance is in its config, the bridge connection
                // and its admin's maps.
                clientProxyConfig.launchClientProxies(instance);
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final ClientProxyConfigInstance instance)
                    throws StatementException {
                // false marks the session as disconnected, and code 1 marks deletion; both are
                // sent before the instance is unregistered.
                instance
                        .fireConnectionStatusChange(ClientProxyConfigInstance.class, false, getAdminMXBean(), getMXBean())
                        .fireNotification(Notifications.ClientProxyConfigInstance, 1, instance, getAdminMXBean());
                instance.getConfig().removeSession(instance);
                ServerBridgeConnection.getSingleton().removeConnector(instance);
                instance.getAdmin().removeFromNameMap(instance);
                instance.getAdmin().removeFromObjectIdMap(instance);
            }
        });
        // Set before the constructor-complete event fires, so the listener and the launch path see
        // a non-null user session.
        this.userSession = userSession;
        fireConstructorCompleteEvent(true);
    }

    @Hidden
    @Override
    public ClientProxyConfigInstanceAdmin getAdmin() {
        return getGroupSessionContext().getClientProxyConfigInstanceAdmin();
    }

    @Hidden
    @Override
    public ClientProxySessionAdminMBean getAdminMXBean() {
        return getAdmin().getClientProxyAdminMXBean();
    }

    @Hidden
    @Override
    protected ServerConnectorMBean getConnectorMBean() {
        return null;
    }

    @Hidden
    @Override
    public GenericMBean getMXBean() {
        // The listener passes this value to fireConnectionStatusChange, so those calls receive
        // null here.
        return null;
    }

    @Hidden
    public UserSession getUserSession() {
        return this.userSession;
    }

    @Hidden
    public void launchClientProxyByStatement(final ConnectorType connectorType,
                                             final String serverConfigName,
                                             final String serverMBeanServerName,
                                             final int port) {
        try {
            // Any type other than ClientProxy throws; the catch below logs it, so the caller never
            // sees the error.
            if (connectorType != ConnectorType.ClientProxy)
                throw new StatementException(String.format("Invalid ConnectorType value: %s", connectorType));
            // Builds a call on the client MBean, for example port 8080 gives "<client
            // stmt>.startClientProxy(<config>, <server>, 8080, false)", with both names passed
            // through Utils.getStringArg.
            final String stmt = String.format("%s.startClientProxy(%s, %s, %d, false)",
                                              getUserSession().getClientMBeanStmt(),
                                              Utils.getStringArg(serverConfigName),
                                              Utils.getStringArg(serverMBeanServerName),
                                              port);
            getUserSession().executeStatement(stmt);
        }
        catch (StatementException e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Hidden
    public void launchClientProxyPost(final ConnectorType connectorType,
                                      final String serverConfigName,
                                      final String serverMBeanServerName,
                                      final int port) {
        // Unlike the statement path, an invalid type is logged and returned from directly, without
        // building an exception.
        if (connectorType != ConnectorType.ClientProxy) {
            logger.error(String.format("Invalid ConnectorType value: %s", connectorType));
            return;
        }

        final GenericStartRequest
                post = new StartClientProxyPost(this, serverConfigName, serverMBeanServerName, port);
        try {
            // A submit failure is logged with its base message and not rethrown, so
            // launchClientProxies goes on to the next member.
            getBridgeConnection().submit(this, post);
        }
        catch (ObjectBridgeException e) {
            logger.error(e.getBaseMessage(), e);
        }
    }
}
