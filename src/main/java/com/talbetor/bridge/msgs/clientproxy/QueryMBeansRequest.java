/*
 * Asks the server for the MBeans matching a name pattern and a query expression, and returns the
 * matching ObjectInstances, or the error, in a QueryMBeansResponse. The client's expression is not
 * used alone, because it is first combined through the connector's MBean server.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

import java.util.Set;

import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;

public final class QueryMBeansRequest
    extends RequestFromClientProxy {

  private final static long serialVersionUID = -7784698669740588382L;

  private final ObjectName objectName;
  private final QueryExp   queryExp;

  public QueryMBeansRequest(final ObjectName objectName, final QueryExp queryExp) {
    this.objectName = objectName;
    this.queryExp = queryExp;
  }

  @Override
  public QueryMBeansResponse getResponseOnServer(final ClientProxyConnector connector,
                                                 final JmxConnection jmxConnection) {
    final QueryMBeansResponse response = new QueryMBeansResponse(this);

    try {
      // The client's query is passed as given, even when null, to the connector's MBean server.
      // The expression that comes back is the one the JMX query actually runs with.
      final QueryExp mergedQueryExp = connector.getMBeanServer().getMergedQueryExp(this.queryExp);
      final Set<ObjectInstance> results = jmxConnection.queryMBeans(this.objectName, mergedQueryExp);
      response.setResults(results);
    }
    catch (final Throwable e) {
      response.setRemoteException(e);
    }

    return response;
  }
}
