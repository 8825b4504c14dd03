/*
 * A running server-link session based on a ServerLinkConfig, carrying the user session it belongs
 * to. The constructor attaches a listener and then fires construction-complete itself. That joins
 * the instance to its config's sessions, the server bridge's connectors and its admin's name and
 * id maps, registers MBeans, and announces the connection status and a notification. Finally it
 * starts every name link and then every URL link of the config through launchAllServerLinks.
 * Deletion announces the disconnection first and then undoes the same links.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Sets;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.Notifications;
import com.talbetor.jmx.ConnectorType;
import com.talbetor.launcher.ServerLinkOptions;
import com.talbetor.mbeans.connectors.ServerConnectorMBean;
import com.talbetor.mbeans.serverlinks.ServerLinkSessionAdminMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;

import org.jboss.netty.channel.MessageEvent;

@IncludeInDocs
public class ServerLinkConfigInstance
    extends GenericSession<ServerLinkConfigInstance, ServerLinkOptions>
{
    private static final long  serialVersionUID  = -3644828557412033340L;
    private final transient UserSession userSession;

    @Hidden
    public ServerLinkConfigInstance(final UserSession userSession,
                                     final ServerLinkConfig config,
                                     final String hostname,
                                     final User user,
                                     final ServerLinkOptions options,
                                     final MessageEvent event,
                                     final long clientSideClientId,
                                     final String serverSideLoginId)
        throws StatementException
    {
        // The session-type set holds only ServerLinkConnector.
        super(Sets.newHashSet(SessionType.ServerLinkConnector),
              config,
              hostname,
              user,
              options,
              event,
              clientSideClientId,
              serverSideLoginId);

        this.addListener(new ShellObjectListener<ServerLinkConfigInstance>()
        {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final ServerLinkConfigInstance instance)
                throws StatementException
            {
                // The constructor accepts only a ServerLinkConfig, so this cast matches what was
                // passed in.
                final ServerLinkConfig config = (ServerLinkConfig)instance.getConfig();
                config.addSession(instance);
                ServerBridgeConnection.getSingleton()
                                      .addConnector(instance);
                instance.getAdmin()
                        .addToNameMap(instance);
                instance.getAdmin()
                        .addToObjectIdMap(instance);

                // MBeans are registered before the status change and notification are fired.
                instance.registerMBeans();

                instance.fireConnectionStatusChange(ServerLinkConfigInstance.class,
                                                    true,
                                                    ServerLinkConfigInstance.this.getAdminMXBean(),
                                                    ServerLinkConfigInstance.this.getMXBean())
                        .fireNotification(Notifications.ServerLinkConfigInstance,
                                          0,
                                          instance,
                                          ServerLinkConfigInstance.this.getAdminMXBean(),
                                          ServerLinkConfigInstance.this.getMXBean());

                // Links start only after the instance is fully registered with its config, the
                // bridge and the admin maps.
                config.launchAllServerLinks(instance,
                                            ConnectorType.ServerLinkByName,
                                            ConnectorType.ServerLinkByUrl);
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final ServerLinkConfigInstance instance)
                throws StatementException
            {
                // The status change and notification go out before any link is removed, while the
                // instance is still reachable through its config, the bridge and the maps.
                instance.fireConnectionStatusChange(ServerLinkConfigInstance.class,
                                                    false,
                                                    ServerLinkConfigInstance.this.getAdminMXBean(),
                                                    ServerLinkConfigInstance.this.getMXBean())
                        .fireNotification(Notifications.ServerLinkConfigInstance,
                                          1,
                                          instance,
                                          ServerLinkConfigInstance.this.getAdminMXBean(),
                                          ServerLinkConfigInstance.this.getMXBean());

                instance.getConfig()
                        .removeSession(instance);
                ServerBridgeConnection.getSingleton()
                                      .removeConnector(instance);
                instance.getAdmin()
                        .removeFromNameMap(instance);
                instance.getAdmin()
                        .removeFromObjectIdMap(instance);
                instance.unregisterMBeans();
            }
        });

        // Assigned before the construction-complete event, so it is set while the listener and the
        // link launches it starts are running.
        this.userSession = userSession;

        // Always true here. This class has no path that builds an instance without counting as a
        // constructor call.
        this.fireConstructorCompleteEvent(true);
    }

    @Override
    @Hidden
    public ServerLinkConfigInstanceAdmin getAdmin()
    {
        // Not cached: each call fetches the admin from the group session context.
        return this.getGroupSessionContext()
                   .getServerLinkConfigInstanceAdmin();
    }

    @Override
    @Hidden
    public ServerLinkSessionAdminMBean getAdminMXBean()
    {
        return this.getAdmin()
                   .getServerLinkAdminMXBean();
    }

    @Override
    @Hidden
    protected ServerConnectorMBean getConnectorMBean()
    {
        return null;
    }

    @Override
    @Hidden
    public GenericMBean getMXBean()
    {
        // Returns null. The listener's status-change and notification calls therefore receive null
        // as their MBean argument.
        return null;
    }

    @Hidden
    public UserSession getUserSession()
    {
        return this.userSession;
    }
}
