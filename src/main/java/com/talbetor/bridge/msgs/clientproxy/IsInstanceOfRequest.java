/*
 * Asks the server whether one named MBean is an instance of a given class name and returns the
 * answer, or the error, in an IsInstanceOfResponse.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

import javax.management.ObjectName;

public final class IsInstanceOfRequest
    extends RequestFromClientProxy {

  private final static long serialVersionUID = -3692517449531482367L;

  private final ObjectName objectName;
  private final String     className;

  public IsInstanceOfRequest(final ObjectName objectName, final String className) {
    this.objectName = objectName;
    this.className = className;
  }

  @Override
  public IsInstanceOfResponse getResponseOnServer(final ClientProxyConnector connector,
                                                  final JmxConnection jmxConnection) {
    final IsInstanceOfResponse response = new IsInstanceOfResponse(this);

    try {
      // The class name is passed as given, and the check itself is done by the JMX connection on
      // the server side.
      final boolean instanceOf = jmxConnection.isInstanceOf(this.objectName, this.className);
      response.setInstanceOf(instanceOf);
    }
    catch (final Throwable e) {
      response.setRemoteException(e);
    }

    return response;
  }
}
