/*
 * Server-side handler that writes several attributes of one MBean in a single call through the JMX
 * connection. The AttributeList the connection gives back is returned in a SetAttributesResponse,
 * and any error is stored on the response as a remote exception.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

import javax.management.AttributeList;
import javax.management.ObjectName;

public final class SetAttributesRequest
        extends RequestFromClientProxy {
    private static final long serialVersionUID = 8724781129740300276L;

    private final ObjectName objectName;
    private final AttributeList attributeList;

    public SetAttributesRequest(final ObjectName objectName, final AttributeList attributeList) {
        this.objectName = objectName;
        this.attributeList = attributeList;
    }

    @Override
    public SetAttributesResponse getResponseOnServer(final ClientProxyConnector connector,
                                                     final JmxConnection jmxConnection) {
        final SetAttributesResponse response = new SetAttributesResponse(this);
        try {
            // The list sent back is the one the connection returns, not this.attributeList. The
            // local variable shadows the field of the same name.
            final AttributeList attributeList = jmxConnection.setAttributes(this.objectName, this.attributeList);
            response.setAttributeList(attributeList);
        } catch (final Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }
}
