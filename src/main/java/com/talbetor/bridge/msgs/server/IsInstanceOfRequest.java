/*
 * Asks the client whether the MBean with a given ObjectName is an instance of a named class.
 * getResponseOnClient passes the check to the context's non-bridged connection. It stores the
 * boolean, or any thrown error, in an IsInstanceOfResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;

import javax.management.ObjectName;

public final class IsInstanceOfRequest
      extends RequestFromServer
{
    private static final long serialVersionUID = -1332168086326717305L;
    private final ObjectName  objectName;
    /**
     * Class name handed unchanged to isInstanceOf on the client.
     */
    private final String      className;

    public IsInstanceOfRequest(final ObjectName name, final String className)
    {
        this.objectName = name;
        this.className = className;
    }

    public IsInstanceOfResponse getResponseOnClient(final ClientBridgeConnection clientBridgeConnection,
                                                    final ClientConnector clientConnector,
                                                    final JmxConnectionContext jmxConnectionContext)
    {
        final IsInstanceOfResponse response = new IsInstanceOfResponse(this);
        try {
            final NonBridgedConnection conn = jmxConnectionContext.getNonBridgedConnection();
            response.setInstanceOf(conn.isInstanceOf(this.objectName, this.className));
        }
        catch (final Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }
}
