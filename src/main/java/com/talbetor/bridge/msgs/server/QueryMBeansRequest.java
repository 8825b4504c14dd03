/*
 * Runs a JMX queryMBeans on the client for a caller on the server. The ObjectName pattern and the
 * QueryExp are serialized with the request. getResponseOnClient passes both to the context's
 * non-bridged connection. It returns the matching ObjectInstance set, or any thrown error, in a
 * QueryMBeansResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;

import javax.management.ObjectName;
import javax.management.QueryExp;

public final class QueryMBeansRequest
      extends RequestFromServer
{
    private static final long serialVersionUID = 5515606643029986730L;
    private final ObjectName objectName;
    /**
     * Handed unchanged to queryMBeans together with the name pattern.
     */
    private final QueryExp   queryExp;

    public QueryMBeansRequest(final ObjectName objectName, final QueryExp queryExp)
    {
        this.objectName = objectName;
        this.queryExp = queryExp;
    }

    public QueryMBeansResponse getResponseOnClient(final ClientBridgeConnection clientBridgeConnection,
                                                   final ClientConnector clientConnector,
                                                   final JmxConnectionContext jmxConnectionContext)
    {
        final QueryMBeansResponse response = new QueryMBeansResponse(QueryMBeansRequest.this);
        try {
            final NonBridgedConnection conn = jmxConnectionContext.getNonBridgedConnection();
            response.setObjectNames(conn.queryMBeans(objectName, queryExp));
        }
        catch (final Throwable e) {
            // On failure the object set stays null.
            response.setRemoteException(e);
        }
        return response;
    }
}
