/*
 * Reads several attributes of one MBean in one call on the client's direct JMX connection and
 * returns the resulting AttributeList. Any Throwable is stored in the response as a remote
 * exception rather than thrown, and nothing is logged.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.AttributeList;
import javax.management.ObjectName;

public final class GetAttributesRequest
    extends RequestFromServer {
    private static final long serialVersionUID = -2657421461417295603L;

    private final ObjectName objectName;
    private final String[]   attributes;

    public GetAttributesRequest(final ObjectName objectName, final String[] attributes) {
        this.objectName = objectName;
        // The array is kept by reference, not copied, so later changes by the caller show in the
        // request.
        this.attributes = attributes;
    }

    public GetAttributesResponse getResponseOnClient(final ClientBridgeConnection bridgeConnection,
                                                     final ClientConnector clientConnector,
                                                     final JmxConnectionContext jmxConnectionContext) {
        GetAttributesResponse response = new GetAttributesResponse(this);

        try {
            // Under JMX rules, attributes that cannot be read are left out of the returned list
            // instead of causing an exception. Asking for three names may therefore yield a list
            // of two.
            final AttributeList attributeList = jmxConnectionContext.getNonBridgedConnection()
                                                                    .getAttributes(this.objectName,
                                                                                   this.attributes);

            response.setAttributeList(attributeList);

        }
        catch (Throwable e) {
            // On this path setAttributeList is never called, so the response's list stays null.
            response.setRemoteException(e);
        }

        return response;
    }
}
