/*
 * Server-side handler for a client proxy's name query. The connector's MBean server merges the
 * caller's query expression, queryNames runs on the JMX connection, and the matching names go back
 * in a response tied to this request. A failure is returned inside the response rather than
 * thrown.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.talbetor.shellobjects.MBeanServer;

import java.util.Set;

import javax.management.ObjectName;
import javax.management.QueryExp;

public final class QueryNamesRequest
        extends RequestFromClientProxy {
    private static final long serialVersionUID = 2384241949372356352L;

    private final ObjectName objectName;
    private final QueryExp queryExp;

    public QueryNamesRequest(final ObjectName objectName, final QueryExp queryExp) {
        this.objectName = objectName;
        this.queryExp = queryExp;
    }

    @Override
    public QueryNamesResponse getResponseOnServer(final ClientProxyConnector connector,
                                                  final JmxConnection jmxConnection) {
        final QueryNamesResponse response = new QueryNamesResponse(this);
        try {
            final MBeanServer mbeanServer = connector.getMBeanServer();
            // The expression passed to queryNames is whatever getMergedQueryExp returns, not
            // this.queryExp itself, so the result reflects the merged filter.
            final QueryExp mergedQueryExp = mbeanServer.getMergedQueryExp(this.queryExp);
            final Set<ObjectName> results = jmxConnection.queryNames(this.objectName, mergedQueryExp);
            response.setResults(results);
        } catch (final Throwable e) {
            response.setRemoteException(e);
        }
        return response;
    }
}
