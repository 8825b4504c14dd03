/*
 * Server-side handler that writes one attribute of one MBean through the JMX connection and
 * replies with an empty SetAttributeResponse. If setAttribute throws, the Throwable is stored on
 * the response, so the server does not fail.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

import javax.management.Attribute;
import javax.management.ObjectName;

public final class SetAttributeRequest
        extends RequestFromClientProxy {
    private static final long serialVersionUID = -4193699262285001477L;

    private final ObjectName objectName;
    private final Attribute attribute;

    public SetAttributeRequest(final ObjectName objectName, final Attribute attribute) {
        this.objectName = objectName;
        this.attribute = attribute;
    }

    @Override
    public SetAttributeResponse getResponseOnServer(final ClientProxyConnector connector,
                                                    final JmxConnection jmxConnection) {
        final SetAttributeResponse response = new SetAttributeResponse(this);
        // Only the JMX connection is used here; the connector argument plays no part.
        try {
            jmxConnection.setAttribute(this.objectName, this.attribute);
        } catch (final Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }
}
