/*
 * Looks up the ObjectInstance of one MBean on the client's direct JMX connection and returns it in
 * a GetObjectInstanceResponse. Errors are caught and stored as the response's remote exception
 * instead of being thrown to the caller.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.ObjectName;

public final class GetObjectInstanceRequest
    extends RequestFromServer {
    private static final long serialVersionUID = -5797931224323804359L;

    private final ObjectName objectName;

    public GetObjectInstanceRequest(final ObjectName objectName) {
        this.objectName = objectName;
    }

    public GetObjectInstanceResponse getResponseOnClient(final ClientBridgeConnection bridgeConnection,
                                                         final ClientConnector clientConnector,
                                                         final JmxConnectionContext jmxConnectionContext) {
        final GetObjectInstanceResponse response = new GetObjectInstanceResponse(this);

        try {
            // The ObjectInstance pairs the ObjectName with the MBean's class name. Under JMX rules
            // an unregistered name throws InstanceNotFoundException, which the catch below
            // captures.
            response.setObjectInstance(jmxConnectionContext.getNonBridgedConnection().getObjectInstance(this.objectName));

        }
        catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }
}
