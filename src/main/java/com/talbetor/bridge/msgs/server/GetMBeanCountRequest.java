/*
 * Asks the client's direct JMX connection how many MBeans are registered and returns the number in
 * a GetMBeanCountResponse. Any Throwable is stored as the response's remote exception instead of
 * being thrown.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

public final class GetMBeanCountRequest
    extends RequestFromServer {
    private static final long serialVersionUID = 436568941637234910L;

    public GetMBeanCountRequest() {
    }

    public GetMBeanCountResponse getResponseOnClient(final ClientBridgeConnection bridgeConnection,
                                                     final ClientConnector clientConnector,
                                                     final JmxConnectionContext jmxConnectionContext) {
        final GetMBeanCountResponse response = new GetMBeanCountResponse(this);

        try {
            response.setMBeanCount(jmxConnectionContext.getNonBridgedConnection().getMBeanCount());

        }
        catch (Throwable e) {
            // The count then keeps its initial -1, which a successful query cannot produce.
            response.setRemoteException(e);
        }

        return response;
    }
}
