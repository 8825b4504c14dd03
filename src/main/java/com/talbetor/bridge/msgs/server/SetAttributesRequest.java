/*
 * Writes several attributes of one MBean in a single call over the client's direct JMX connection
 * and sends back the list that setAttributes returned, or the failure.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.AttributeList;
import javax.management.ObjectName;

public final class SetAttributesRequest extends RequestFromServer {

  private static final long serialVersionUID = -5264902004271980378L;
  private final ObjectName objectName;
  private final AttributeList attributeList;

  public SetAttributesRequest(final ObjectName objectName,
                              final AttributeList attributeList) {
    this.objectName = objectName;
    this.attributeList = attributeList;
  }

  @Override
  public SetAttributesResponse getResponseOnClient(final ClientBridgeConnection connection,
                                                   final ClientConnector connector,
                                                   final JmxConnectionContext context) {
    final SetAttributesResponse response = new SetAttributesResponse(this);
    try {
      // The returned list holds only the attributes that were actually set, so it may be shorter
      // than the list sent; a partial write is not an exception.
      final AttributeList attributeList = context.getNonBridgedConnection()
                                                 .setAttributes(this.objectName, this.attributeList);
      response.setAttributeList(attributeList);
    } catch (final Throwable e) {
      // On failure the attribute list stays null in the response and only the remote exception is
      // set.
      response.setRemoteException(e);
    }
    return response;
  }
}
