/*
 * Fetches the MBeanInfo of one MBean from the client's direct JMX connection and returns it in a
 * GetMBeanInfoResponse. A failed lookup does not throw; the Throwable is stored in the response as
 * its remote exception.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.ObjectName;

public final class GetMBeanInfoRequest
    extends RequestFromServer {
    private static final long serialVersionUID = 7697517245411914459L;

    private final ObjectName objectName;

    public GetMBeanInfoRequest(final ObjectName objectName) {
        this.objectName = objectName;
    }

    public GetMBeanInfoResponse getResponseOnClient(final ClientBridgeConnection bridgeConnection,
                                                    final ClientConnector clientConnector,
                                                    final JmxConnectionContext jmxConnectionContext) {
        final GetMBeanInfoResponse response = new GetMBeanInfoResponse(this);

        try {
            // Under JMX rules an unregistered ObjectName makes getMBeanInfo throw
            // InstanceNotFoundException. The catch below turns that into a remote exception in the
            // response.
            response.setMBeanInfo(jmxConnectionContext.getNonBridgedConnection().getMBeanInfo(this.objectName));

        }
        catch (Throwable e) {
            response.setRemoteException(e);
        }

        return response;
    }

}
