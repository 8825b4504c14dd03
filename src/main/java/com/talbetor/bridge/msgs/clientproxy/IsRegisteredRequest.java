/*
 * Asks the server whether an MBean with the given name is registered and returns the answer, or
 * the error, in an IsRegisteredResponse.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

import javax.management.ObjectName;

public final class IsRegisteredRequest
    extends RequestFromClientProxy {

  private final static long serialVersionUID = 2342259840799265017L;

  private final ObjectName objectName;

  public IsRegisteredRequest(final ObjectName objectName) {
    this.objectName = objectName;
  }

  @Override
  public IsRegisteredResponse getResponseOnServer(final ClientProxyConnector connector,
                                                  final JmxConnection jmxConnection) {
    final IsRegisteredResponse response = new IsRegisteredResponse(this);

    try {
      final boolean isRegistered = jmxConnection.isRegistered(this.objectName);
      response.setRegistered(isRegistered);
    }
    catch (final Throwable e) {
      response.setRemoteException(e);
    }

    return response;
  }
}
