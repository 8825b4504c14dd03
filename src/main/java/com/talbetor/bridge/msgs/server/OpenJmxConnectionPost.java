/*
 * Asks the client to open a JMX connection for a server-side bridged connection and to report its
 * state back. The constructor copies the name, URL, service URL and agent flag out of the bridged
 * connection, because that object is transient and is not sent. On the client, executePostOnClient
 * builds a local or remote non-bridged connection and installs it in a new JmxConnectionContext on
 * the server link. It then arranges status updates and starts the first connect.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.client.ServerLinkConnector;
import com.talbetor.conf.TalbeTorConfig;
import com.talbetor.jmx.BridgedConnection;
import com.talbetor.jmx.JmxConnectionListener;
import com.talbetor.jmx.LocalConnection;
import com.talbetor.jmx.NonBridgedConnection;
import com.talbetor.jmx.RemoteConnection;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.MBeanServer;
import javax.management.remote.JMXServiceURL;

public final class OpenJmxConnectionPost
      extends JmxConnectionRequest
      implements GenericPost
{
    private static final long   serialVersionUID = -8289006738483412557L;
    private final String        name;
    private final String        url;
    private final JMXServiceURL serviceUrl;
    /**
     * Only RemoteConnection receives this flag; local URLs ignore it.
     */
    private final boolean       useAgent;

    public OpenJmxConnectionPost(final BridgedConnection bridgedConnection)
    {
        // Must run first, because the lines below read from the connection it stores.
        this.setBridgedConnection(bridgedConnection);
        this.name = getBridgedConnection().getName();
        this.url = getBridgedConnection().getUrl();
        this.serviceUrl = getBridgedConnection().getServiceUrl();
        this.useAgent = getBridgedConnection().useAgent();
    }

    public void executePostOnClient(final ClientBridgeConnection clientBridgeConnection,
                                    final ClientConnector clientConnector,
                                    final JmxConnectionContext jmxConnectionContext) throws StatementException
    {
        // This cast throws ClassCastException if the connector is not a ServerLinkConnector.
        final ServerLinkConnector serverLink = (ServerLinkConnector) clientConnector;
        final NonBridgedConnection conn;

        // A local URL is served by an MBeanServer obtained from the bridge singleton. Any other
        // URL gets a RemoteConnection with the copied service URL and agent flag.
        if (TalbeTorConfig.isLocalUrl(this.url)) {
            final MBeanServer mbeanServer = ClientBridgeConnection.getSingleton().getLocalJmxMBeanServer(this.url);
            conn = new LocalConnection(null, this.name, mbeanServer);
        }
        else {
            conn = new RemoteConnection(null, this.name, this.url, this.serviceUrl, this.useAgent, true);
        }

        // The logger and the context are set up before initialConnect, so connect activity goes to
        // the server link's logger and the link already holds the new context.
        conn.setRemoteLogger(serverLink.getConnectorLogger());
        final JmxConnectionContext serverLinkJmxConnectionContext = new JmxConnectionContext(conn);
        serverLinkJmxConnectionContext.getNotificationContextManager().setRemoteLogger(serverLink.getConnectorLogger());
        serverLink.setJmxConnectionContext(serverLinkJmxConnectionContext);

        // A local platform connection is reported as connected at once, without a listener. Every
        // other connection reports through the listener below.
        if (conn.isLocalPlatformConnection()) {
            serverLink.getConnected().set(true);
            serverLink.sendConnectionStatusUpdate(OpenJmxConnectionPost.this,
                                                  JmxConnectionListener.Type.JMX_CONNECT_SUCCESS,
                                                  null);
        }
        else {
            // Added before initialConnect so that the outcome of the first attempt reaches this
            // listener.
            conn.addJmxConnectionListener(new JmxConnectionListener()
            {
                // Each callback updates the link's connected flag first. It then sends a status
                // update that names this post, which carries the bridged connection id.
                public void onJmxConnectSuccess()
                {
                    serverLink.getConnected().set(true);
                    serverLink.sendConnectionStatusUpdate(OpenJmxConnectionPost.this,
                                                          JmxConnectionListener.Type.JMX_CONNECT_SUCCESS,
                                                          null);
                }

                public void onJmxConnectFailure(final String msg)
                {
                    serverLink.getConnected().set(false);
                    serverLink.sendConnectionStatusUpdate(OpenJmxConnectionPost.this,
                                                          JmxConnectionListener.Type.JMX_CONNECT_FAILURE,
                                                          msg);
                }

                public void onJmxConnectionClosed()
                {
                    serverLink.getConnected().set(false);
                    serverLink.sendConnectionStatusUpdate(OpenJmxConnectionPost.this,
                                                          JmxConnectionListener.Type.JMX_CONNECTION_CLOSED,
                                                          null);
                }
            });
        }

        // Starts connecting, using the server link's keep-alive service.
        conn.initialConnect(serverLink.getKeepAliveService());
    }

    /**
     * Names the post by its class and target URL.
     */
    public String toString()
    {
        return getClass().getSimpleName() + " to " + this.url;
    }
}
