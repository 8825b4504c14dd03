/*
 * Applies one attribute value to an MBean over the client's direct JMX connection and answers with
 * a SetAttributeResponse that is empty on success or carries the thrown error.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

import javax.management.Attribute;
import javax.management.ObjectName;

public final class SetAttributeRequest extends RequestFromServer {

  private static final long serialVersionUID = -1746265292911724335L;
  private final ObjectName objectName;
  private final Attribute attribute;

  public SetAttributeRequest(final ObjectName objectName,
                             final Attribute attribute) {
    this.objectName = objectName;
    this.attribute = attribute;
  }

  @Override
  public SetAttributeResponse getResponseOnClient(final ClientBridgeConnection connection,
                                                  final ClientConnector connector,
                                                  final JmxConnectionContext context) {
    final SetAttributeResponse response = new SetAttributeResponse(this);
    try {
      // setAttribute returns nothing, so success shows only as a response with no remote exception
      // set.
      context.getNonBridgedConnection().setAttribute(this.objectName, this.attribute);
    } catch (final Throwable e) {
      // Catching Throwable keeps every failure, such as an unknown MBean or a rejected value,
      // inside the response rather than on the client thread.
      response.setRemoteException(e);
    }
    return response;
  }
}
