/*
 * Pushes a changed URL, service URL and agent flag for a bridged connection to the client, and
 * reconnects if needed. The values are copied in the constructor because the bridged connection
 * itself is transient. executePostOnClient applies them to the context's connection.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.jmx.BridgedConnection;
import com.talbetor.jmx.RemoteConnection;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.remote.JMXServiceURL;

import org.apache.log4j.Logger;

public final class ReconnectJmxConectionPost
      extends JmxConnectionRequest
      implements GenericPost
{
    private static final long   serialVersionUID = 8432945909072237548L;
    private static final Logger logger           = Logger.getLogger(ReconnectJmxConectionPost.class);
    private final String        url;
    private final JMXServiceURL serviceUrl;
    private final boolean       useAgent;

    public ReconnectJmxConectionPost(final BridgedConnection bridgedConnection)
    {
        this.setBridgedConnection(bridgedConnection);
        this.url = getBridgedConnection().getUrl();
        this.serviceUrl = getBridgedConnection().getServiceUrl();
        this.useAgent = getBridgedConnection().useAgent();
    }

    public void executePostOnClient(final ClientBridgeConnection clientBridgeConnection,
                                    final ClientConnector clientConnector,
                                    final JmxConnectionContext jmxConnectionContext) throws StatementException
    {
        // Expects the context to hold a RemoteConnection; any other connection type fails this
        // cast with ClassCastException.
        final RemoteConnection conn = (RemoteConnection) jmxConnectionContext.getNonBridgedConnection();
        conn.setServiceUrl(this.url, this.serviceUrl);
        conn.setUseAgent(this.useAgent);

        // Only a live connection is forced to reconnect; otherwise this post only updates the
        // stored settings.
        if (conn.isJmxConnected())
            conn.forceReconnect();
    }
}
