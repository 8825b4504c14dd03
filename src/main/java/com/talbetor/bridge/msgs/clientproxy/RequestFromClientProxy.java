/*
 * Base for requests a client proxy sends to the server. internalGetResponseOnServer casts the
 * generic connector to a ClientProxyConnector, takes the JMX connection from its MBean server,
 * then dispatches. Plain requests go to getResponseOnServer and their response is returned. Posts
 * go to executePostOnServer, whose failures are only logged, and yield null. A subclass overrides
 * the handler matching its kind; both defaults throw InternalError naming the concrete class.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.RequestFromClient;
import com.talbetor.bridge.msgs.common.ResponseFromServer;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.ServerConnector;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

public abstract class RequestFromClientProxy
        extends RequestFromClient {
    private static final long serialVersionUID = 1755783378563684040L;

    @SuppressWarnings("hiding")
    protected static final Logger logger = Logger.getLogger(RequestFromClientProxy.class);

    protected RequestFromClientProxy() {
    }

    @Override
    public final ResponseFromServer internalGetResponseOnServer(final ServerConnector conn, final MessageEvent event) {
        // The cast assumes the request arrived on a client proxy connection; any other
        // ServerConnector type raises ClassCastException here.
        final ClientProxyConnector connector = (ClientProxyConnector) conn;
        final MBeanServer mbeanServer = connector.getMBeanServer();
        final JmxConnection jmxConnection = mbeanServer.getJmxConnection();

        if (!this.isAPost())
            return getResponseOnServer(connector, jmxConnection);
        else {
            try {
                executePostOnServer(connector, jmxConnection);
            } catch (final Throwable t) {
                logger.error(t);
            }
            return null;
        }
    }

    public ResponseFromServer getResponseOnServer(final ClientProxyConnector connector, final JmxConnection jmxConnection) {
        throw new InternalError(String.format("Invalid call to %s.getResponseOnServer()", this.getClass().getSimpleName()));
    }

    public void executePostOnServer(final ClientProxyConnector connector, final JmxConnection jmxConnection)
            throws Exception {
        throw new InternalError(String.format("Invalid call to %s.executePostOnServer()", this.getClass().getSimpleName()));
    }
}
