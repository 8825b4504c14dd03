/*
 * Asks the server to read several named attributes of one MBean in a single call. It returns the
 * resulting AttributeList, or the error, in a GetAttributesResponse.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;

import javax.management.AttributeList;
import javax.management.ObjectName;

public final class GetAttributesRequest
    extends RequestFromClientProxy {

  private final static long serialVersionUID = -3436309814685857391L;

  private final ObjectName objectName;
  private final String[]   attributes;

  public GetAttributesRequest(final ObjectName objectName, final String[] attributes) {
    this.objectName = objectName;
    this.attributes = attributes;
  }

  @Override
  public GetAttributesResponse getResponseOnServer(final ClientProxyConnector connector,
                                                   final JmxConnection jmxConnection) {
    final GetAttributesResponse response = new GetAttributesResponse(this);

    try {
      // All names go to the connection in one getAttributes call, so a single failure there fails
      // the whole request.
      final AttributeList attributeList = jmxConnection.getAttributes(this.objectName, this.attributes);
      response.setAttributeList(attributeList);
    }
    catch (final Throwable e) {
      response.setRemoteException(e);
    }

    return response;
  }
}
