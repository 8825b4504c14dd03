/*
 * Asks the server to read one attribute of one MBean and returns the value, or the error, in a
 * GetAttributeResponse.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

import java.io.Serializable;

import javax.management.ObjectName;

public final class GetAttributeRequest
    extends RequestFromClientProxy {

  private final static long serialVersionUID = -6608655576154931966L;

  private final ObjectName objectName;
  private final String     attribute;

  public GetAttributeRequest(final ObjectName objectName, final String attribute) {
    this.objectName = objectName;
    this.attribute = attribute;
  }

  @Override
  public GetAttributeResponse getResponseOnServer(final ClientProxyConnector connector,
                                                  final JmxConnection jmxConnection) {
    final GetAttributeResponse response = new GetAttributeResponse(this);

    try {
      final Object object = jmxConnection.getAttribute(this.objectName, this.attribute);
      // The value is cast to Serializable so it can travel in the response. If the value does not
      // implement Serializable, a ClassCastException is raised, and the catch below records it
      // like any JMX error.
      response.setObject((Serializable)object);
    }
    catch (final Throwable e) {
      response.setRemoteException(e);
    }

    return response;
  }

}
