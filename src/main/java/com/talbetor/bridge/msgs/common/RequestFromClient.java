/*
 * Base for requests a client sends to the server. lookupConnector resolves the request's session
 * name to a ServerConnector through the ServerBridgeConnection singleton and caches it.
 * verifyMatchingConnectionSessionId then needs that cache filled, because it dereferences
 * getConnector() directly. internalGetResponseOnServer routes plain requests to
 * getResponseOnServer. It routes posts to executePostOnServer, logs any failure and returns null.
 * Both default handlers throw InternalError, so a subclass must override the one it uses.
 */
package com.talbetor.bridge.msgs.common;

import com.google.common.base.Strings;
import com.talbetor.bridge.common.RequestException;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.shellobjects.ServerConnector;
import com.melrotia.abob.msgs.GenericRequest;
import com.melrotia.util.Utils;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.MessageEvent;

public abstract class RequestFromClient
        extends GenericRequest {
    private static final long serialVersionUID = 2780977492596745362L;

    private static final Logger logger = Logger.getLogger(RequestFromClient.class);

    /**
     * Transient, so it is null after deserialization until setConnector or lookupConnector fills
     * it in.
     */
    private transient ServerConnector connector;

    /**
     * Defaults to -1 until setClientSideClientId is called; ResponseFromServer copies this value
     * into the reply it builds from the request.
     */
    private long clientSideClientId = -1;
    private String serverSideClientId = null;

    protected RequestFromClient() {
    }

    public long getClientSideClientId() {
        return this.clientSideClientId;
    }

    public void setClientSideClientId(final long clientSideClientId) {
        this.clientSideClientId = clientSideClientId;
    }

    public String getServerSideClientId() {
        return this.serverSideClientId;
    }

    public void setServerSideClientId(final String serverSideClientId) {
        this.serverSideClientId = serverSideClientId;
    }

    public ServerConnector getConnector() {
        return this.connector;
    }

    public void setConnector(final ServerConnector connector) {
        this.connector = connector;
    }

    public ResponseFromServer getResponseOnServer(final ServerConnector connector, final MessageEvent event) {
        throw new InternalError(String.format("Invalid call to %s.getResponseOnServer()", this.getClass().getSimpleName()));
    }

    public void executePostOnServer(final ServerConnector connector, final MessageEvent event) throws Exception {
        throw new InternalError(String.format("Invalid call to %s.executePostOnServer()", this.getClass().getSimpleName()));
    }

    /**
     * Returns "Unknown" while no connector is cached, for example before lookupConnector has run.
     */
    public String getSource() {
        return getConnector() == null ? "Unknown" : getConnector().getRemoteHostName();
    }

    /**
     * RequestFromClientProxy overrides this as final, dispatching with a JMX connection instead of
     * the message event.
     */
    public ResponseFromServer internalGetResponseOnServer(final ServerConnector connector, final MessageEvent event) {
        if (!this.isAPost())
            return getResponseOnServer(connector, event);
        else {
            try {
                executePostOnServer(connector, event);
            } catch (final Throwable t) {
                logger.error(t);
            }
            return null;
        }
    }

    public ServerConnector lookupConnector()
            throws RequestException {
        // The registry is keyed by session name, so a null name fails before any lookup is
        // attempted.
        final String sessionName = getSessionName();
        if (sessionName == null)
            throw new RequestException("Null session name for %s [%s]", this.getClass().getSimpleName(), this);
        final ServerBridgeConnection serverBridgeConnection = ServerBridgeConnection.getSingleton();
        final ServerConnector connector = serverBridgeConnection.lookupConnector(sessionName);
        if (connector == null)
            throw new RequestException("Client name not present %s.", Utils.quote(sessionName));
        // Caching the connector here is what later getConnector, getSource and
        // verifyMatchingConnectionSessionId calls depend on.
        setConnector(connector);
        return connector;
    }

    public void verifyMatchingConnectionSessionId()
            throws RequestException {
        // Throws NullPointerException if no connector is cached yet, so lookupConnector or
        // setConnector must run first.
        final String serverId = getConnector().getClientContext().getConnectionSessionId();
        final String clientId = getConnectionSessionId();
        final ServerConnector connector = getConnector();
        // A null or empty id on either side counts as a mismatch. For example, server "abc" with
        // client "abc" passes, while server "abc" with client null throws RequestException.
        if (Strings.isNullOrEmpty(clientId) ||
            Strings.isNullOrEmpty(serverId) ||
            !serverId.equals(clientId)) {
            final String msg = String.format("ConnectionSessionId mismatch with [%s][%s] %s.", serverId, clientId, connector);
            logger.info(msg);
            throw new RequestException(msg);
        }
    }

}
