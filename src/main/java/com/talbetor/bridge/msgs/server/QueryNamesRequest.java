/*
 * Runs a JMX queryNames on the client and returns the matching ObjectNames to the server. Unlike
 * QueryMBeansRequest, it yields names only, not ObjectInstance values. The pattern and the query
 * travel with the request, and any error is sent back inside the QueryNamesResponse.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.jmx.NonBridgedConnection;

import javax.management.ObjectName;
import javax.management.QueryExp;

public final class QueryNamesRequest
      extends RequestFromServer
{
    private static final long   serialVersionUID = -211001791901016545L;
    private final ObjectName    objectName;
    /**
     * Handed unchanged to queryNames together with the name pattern.
     */
    private final QueryExp      query;

    public QueryNamesRequest(final ObjectName objectName, final QueryExp query)
    {
        this.objectName = objectName;
        this.query = query;
    }

    public QueryNamesResponse getResponseOnClient(final ClientBridgeConnection clientBridgeConnection,
                                                  final ClientConnector clientConnector,
                                                  final JmxConnectionContext jmxConnectionContext)
    {
        final QueryNamesResponse response = new QueryNamesResponse(this);
        try {
            final NonBridgedConnection conn = jmxConnectionContext.getNonBridgedConnection();
            response.setObjectNames(conn.queryNames(objectName, query));
        }
        catch (final Throwable e) {
            // The name set stays null when the query throws.
            response.setRemoteException(e);
        }
        return response;
    }
}
