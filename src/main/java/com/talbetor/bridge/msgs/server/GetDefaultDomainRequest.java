/*
 * Asks the client's direct JMX connection for its default domain name and returns it in a
 * GetDefaultDomainResponse. Any Throwable is captured as the response's remote exception instead
 * of being thrown.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

public final class GetDefaultDomainRequest
    extends RequestFromServer {
    private static final long serialVersionUID = -3382906550519450818L;

    /**
     * There are no parameters, because the connection to query comes from the context passed to
     * getResponseOnClient.
     */
    public GetDefaultDomainRequest() {
    }

    public GetDefaultDomainResponse getResponseOnClient(final ClientBridgeConnection bridgeConnection,
                                                        final ClientConnector clientConnector,
                                                        final JmxConnectionContext jmxConnectionContext) {
        final GetDefaultDomainResponse response = new GetDefaultDomainResponse(this);

        try {
            response.setDomainName(jmxConnectionContext.getNonBridgedConnection().getDefaultDomain());

        }
        catch (Throwable e) {
            // The domain name in the response then keeps its initial null.
            response.setRemoteException(e);
        }

        return response;
    }
}
