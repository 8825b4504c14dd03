/*
 * Asks the client whether an MBean is registered under the given ObjectName. getResponseOnClient
 * runs isRegistered on the context's non-bridged connection. It puts the result, or any thrown
 * error, into an IsRegisteredResponse, which it returns in both cases.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;

import javax.management.ObjectName;

public final class IsRegisteredRequest
      extends RequestFromServer
{
    private static final long   serialVersionUID = -211001791901016545L;
    private final ObjectName    objectName;

    public IsRegisteredRequest(final ObjectName objectName)
    {
        this.objectName = objectName;
    }

    public IsRegisteredResponse getResponseOnClient(final ClientBridgeConnection clientBridgeConnection,
                                                    final ClientConnector clientConnector,
                                                    final JmxConnectionContext jmxConnectionContext)
    {
        final IsRegisteredResponse response = new IsRegisteredResponse(this);
        try {
            final NonBridgedConnection conn = jmxConnectionContext.getNonBridgedConnection();
            // If the connection lookup or the check throws, registered keeps its false default.
            response.setRegistered(conn.isRegistered(objectName));
        }
        catch (final Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }
}
