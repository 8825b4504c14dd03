/*
 * Base for requests the server sends to a client, mirroring RequestFromClient. A subclass
 * overrides getResponseOnClient to build a ResponseFromClient from the client's bridge connection,
 * connector and JMX context, or overrides executePostOnClient for posts. Both defaults throw
 * InternalError naming the concrete class. The client-side client id is carried through
 * HasClientId.
 */
package com.talbetor.bridge.msgs.common;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.melrotia.abob.msgs.GenericRequest;

public abstract class RequestFromServer
        extends GenericRequest
        implements HasClientId {
    private static final long serialVersionUID = -4807972717240841040L;

    /**
     * Stays -1 until setClientSideClientId is called.
     */
    private long clientSideClientId = -1;

    public ResponseFromClient getResponseOnClient(final ClientBridgeConnection connection,
                                                  final ClientConnector connector,
                                                  final JmxConnectionContext context) {
        throw new InternalError(String.format("Invalid call to %s.getResponseOnClient()", this.getClass().getSimpleName()));
    }

    public void executePostOnClient(final ClientBridgeConnection connection,
                                    final ClientConnector connector,
                                    final JmxConnectionContext context) throws Exception {
        throw new InternalError(String.format("Invalid call to %s.executePostOnClient()", this.getClass().getSimpleName()));
    }

    @Override
    public long getClientSideClientId() {
        return this.clientSideClientId;
    }

    public void setClientSideClientId(final long clientSideClientId) {
        this.clientSideClientId = clientSideClientId;
    }
}
