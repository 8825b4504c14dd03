/*
 * Client connector for one server link, identified by an MBean server name. The constructor
 * registers an MBean for the link and installs a bridge listener. On successful authentication the
 * listener stores the session name, auth token and check period; on failure it unregisters the
 * MBean. While the updateStatus flag is true, sendConnectionStatusUpdate posts JMX connection
 * status to the server. stopConnector clears the flag, closes any JMX connection context, marks
 * the link disconnected and then runs the base shutdown.
 */
package com.talbetor.bridge.client;

import com.talbetor.bridge.msgs.client.AuthenticateRequest;
import com.talbetor.bridge.msgs.client.AuthenticateResponse;
import com.talbetor.bridge.msgs.server.JmxConnectionRequest;
import com.talbetor.bridge.msgs.serverlink.AuthenticateServerLink;
import com.talbetor.bridge.msgs.serverlink.UpdateJmxConnectionStatusPost;
import com.talbetor.jmx.ConnectionKeepAliveService;
import com.talbetor.jmx.JmxConnectionListener;
import com.talbetor.jmx.NonBridgedConnection;
import com.talbetor.mbeans.client.ServerLinkConnectorMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PropertyUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;

public class ServerLinkConnector
        extends ClientConnector {
    private static final Logger logger = Logger.getLogger(ServerLinkConnector.class);
    /**
     * Starts true and is only ever cleared, in stopConnector. Once stopped, the connector sends no
     * further status updates.
     */
    private final AtomicBoolean updateStatus = new AtomicBoolean(true);
    /**
     * Starts false. isReadyForReconnect reports its negation.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);
    private final ServerLinkConnectorMBean serverLinkMBean;
    private JmxConnectionContext jmxConnectionContext = null;
    private final String mbeanServerName;
    private final ConnectionKeepAliveService keepAliveService;

    public ServerLinkConnector(final String configName,
                               final String mbeanServerName,
                               final boolean isDynamic)
            throws StatementException {
        this(UserSession.getSingleton()
                     .getBridgeConnection(), configName, mbeanServerName, isDynamic);
    }

    public ServerLinkConnector(final ClientBridgeConnection clientBridgeConnection,
                               final String configName,
                               final String mbeanServerName,
                               final boolean isDynamic)
            throws StatementException {
        // The configName is passed to the base connector; the two-argument-shorter constructor
        // fills the bridge connection from the singleton session.
        super(clientBridgeConnection, null, configName, isDynamic);
        this.mbeanServerName = mbeanServerName;
        this.keepAliveService = new ConnectionKeepAliveService(this.getConnectorLogger());
        this.serverLinkMBean = new ServerLinkConnectorMBean(this);
        // The host is read from the singleton session's bridge connection even when a different
        // connection was passed in.
        this.getServerLinkMBean()
            .setMBeanServerHost(UserSession.getSingleton().getBridgeConnection().getPlatform());
        this.getServerLinkMBean().register();
        this.addBridgeListener(new ClientBridgeConnectionListener(this.getClass().getSimpleName()) {
            public void onAuthenticateSuccess(final ChannelHandlerContext ctx,
                                              final MessageEvent event,
                                              final AuthenticateResponse response) {
                ServerLinkConnector.this.setSessionName(response.getSessionName());
                ServerLinkConnector.this.setAuthToken(response.getSessionAuthToken());

                final int checkPeriod = response.getCheckPeriod();
                // A check period of -1 means the server did not set one. In that case an error is
                // logged to both loggers and the property keeps its previous value.
                if (checkPeriod == -1)
                    ServerLinkConnector.this.dualLoggerError(String.format(
                            "Check period not set for ServerLink %s", this));
                else
                    PropertyUtils.setProperty("jmx.remote.x.client.connection.check.period", checkPeriod);
            }

            public void onAuthenticateFailure(final ChannelHandlerContext ctx,
                                              final MessageEvent event,
                                              final AuthenticateResponse response) {
                // A failed authentication removes the MBean registered in the constructor.
                ServerLinkConnector.this.getServerLinkMBean().unregister();
            }

            // Selects the server-link flavour of authenticate request for this listener.
            public Class<? extends AuthenticateRequest> getAuthenticateClass() { return AuthenticateServerLink.class; }
        });
    }

    public boolean isReadyForReconnect() {
        return !this.getConnected().get();
    }

    public AtomicBoolean getConnected() {
        return this.connected;
    }

    public ConnectionKeepAliveService getKeepAliveService() {
        return this.keepAliveService;
    }

    private ServerLinkConnectorMBean getServerLinkMBean() {
        return this.serverLinkMBean;
    }

    public String getMBeanServerName() {
        return this.mbeanServerName;
    }

    public void setJmxConnectionContext(final JmxConnectionContext jmxConnectionContext) {
        this.jmxConnectionContext = jmxConnectionContext;
    }

    protected JmxConnectionContext getJmxConnectionContext() {
        return this.jmxConnectionContext;
    }

    private AtomicBoolean getUpdateStatus() {
        return this.updateStatus;
    }

    private void setUpdateStatus(final boolean val) {
        this.getUpdateStatus().set(val);
    }

    /**
     * Writes the same message to this class's log4j logger and to the connector's remote logger.
     */
    private void dualLoggerInfo(final String msg) {
        logger.info(msg);
        this.getRemoteLogger().info(msg);
    }

    private void dualLoggerError(final String msg) {
        logger.error(msg);
        this.getRemoteLogger().error(msg);
    }

    public void sendConnectionStatusUpdate(final JmxConnectionRequest context,
                                           final JmxConnectionListener.Type listenerType,
                                           final String msg) {
        if (this.getUpdateStatus().get()) {
            final long jmxConnectionId = context.getBridgedJmxConnectionId();
            final UpdateJmxConnectionStatusPost post = new UpdateJmxConnectionStatusPost(jmxConnectionId, listenerType,
                                                                                         msg);
            // The post carries the session name from the request context.
            post.setSessionName(context.getSessionName());
            this.submitNoException(context, post);
        }
    }

    public void stopConnector()
            throws IOException {
        // Cleared first, so any sendConnectionStatusUpdate made while shutting down, including
        // during the close below, sends nothing.
        this.setUpdateStatus(false);
        if (this.getJmxConnectionContext() != null)
            this.closeJmxConnection();

        this.getConnected().set(false);
        super.stopConnector();
    }

    private void closeJmxConnection() {
        dualLoggerInfo(String.format("Closing JmxConnection [%s]", this.getJmxConnectionContext()));
        try {
            final NonBridgedConnection connection = this.getJmxConnectionContext().getNonBridgedConnection();
            connection.closeJmxConnection();
            // The context is cleared only when the close succeeds. If close throws, the error goes
            // to both loggers and the context stays set.
            this.setJmxConnectionContext(null);
        }
        catch (Throwable e) {
            logger.error(e);
            this.getRemoteLogger().error(e);
        }
    }

    public String getConnectionDesc() {
        return String.format("Server connector %s to %s", this.getSessionName(), this.getServerUrl());
    }

    public String toString() {
        return String.format("%s %s [%s]",
                             this.getClass().getSimpleName(),
                             this.getMBeanServerName(),
                             this.getSessionName());
    }
}
