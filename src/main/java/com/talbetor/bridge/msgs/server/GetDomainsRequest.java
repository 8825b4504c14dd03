/*
 * Fetches the MBean domain names from the client's direct JMX connection and returns them in a
 * GetDomainsResponse. Failures are not thrown but stored as the response's remote exception.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

public final class GetDomainsRequest
    extends RequestFromServer {
    private static final long serialVersionUID = -8825172204425284400L;

    public GetDomainsRequest() {
    }

    public GetDomainsResponse getResponseOnClient(final ClientBridgeConnection bridgeConnection,
                                                  final ClientConnector clientConnector,
                                                  final JmxConnectionContext jmxConnectionContext) {
        final GetDomainsResponse response = new GetDomainsResponse(this);

        try {
            response.setDomains(jmxConnectionContext.getNonBridgedConnection().getDomains());

        }
        catch (Throwable e) {
            // setDomains is not called on this path, so the response keeps whatever domains value
            // it was built with.
            response.setRemoteException(e);
        }

        return response;
    }
}
