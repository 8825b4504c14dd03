/*
 * Asks the server for the ObjectInstance of one named MBean and returns it, or the error, in a
 * GetObjectInstanceResponse.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

public final class GetObjectInstanceRequest
    extends RequestFromClientProxy {

  private final static long serialVersionUID = 2342259840799265017L;

  private final ObjectName objectName;

  public GetObjectInstanceRequest(final ObjectName objectName) {
    this.objectName = objectName;
  }

  @Override
  public GetObjectInstanceResponse getResponseOnServer(final ClientProxyConnector connector,
                                                       final JmxConnection jmxConnection) {
    final GetObjectInstanceResponse response = new GetObjectInstanceResponse(this);

    try {
      // Whatever getObjectInstance throws, for example when the name is not registered, is caught
      // below and recorded on the response.
      final ObjectInstance objectInstance = jmxConnection.getObjectInstance(this.objectName);
      response.setObjectInstance(objectInstance);
    }
    catch (final Throwable e) {
      response.setRemoteException(e);
    }

    return response;
  }
}
