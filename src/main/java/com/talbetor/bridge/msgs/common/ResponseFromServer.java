/*
 * Base for server replies, stamping each with the request id, connection session id and
 * client-side client id. The three constructors differ only in where those values come from; the
 * id is final once set.
 */
package com.talbetor.bridge.msgs.common;

import com.talbetor.shellobjects.ServerConnector;
import com.melrotia.abob.msgs.GenericResponse;

public abstract class ResponseFromServer
        extends GenericResponse
        implements HasClientId {
    private static final long serialVersionUID = 2984455232091491508L;

    private final long clientSideClientId;

    protected ResponseFromServer(final long requestId, final String connectionSessionId, final long clientSideClientId) {
        super(requestId, connectionSessionId);
        this.clientSideClientId = clientSideClientId;
    }

    /**
     * Copies all three ids from the request being answered; every response in the clientproxy
     * package is built this way.
     */
    protected ResponseFromServer(final RequestFromClient request) {
        this(request.getRequestId(),
             request.getConnectionSessionId(),
             request.getClientSideClientId());
    }

    /**
     * Takes the session id from the connector's session client context and the client id from the
     * connector itself, for replies not built from a request object.
     */
    public ResponseFromServer(final long requestId, final ServerConnector connector) {
        this(requestId, connector.getSession().getClientContext().getConnectionSessionId(),
             connector.getClientSideClientId());
    }

    @Override
    public long getClientSideClientId() {
        return this.clientSideClientId;
    }
}
