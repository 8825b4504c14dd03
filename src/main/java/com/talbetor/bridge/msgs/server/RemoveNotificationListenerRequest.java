/*
 * Removes a notification listener on the client's direct JMX connection when the server asks, and
 * returns a RemoveNotificationListenerResponse that reports either success or the failure.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;

public final class RemoveNotificationListenerRequest extends RequestFromServer {

  private static final long serialVersionUID = 4970835548225343770L;
  /**
   * Identifier of the listener to remove, passed unchanged to removeNotificationListener together
   * with the context's notification context manager.
   */
  private final String notifListenerId;

  public RemoveNotificationListenerRequest(final String notifListenerId) {
    this.notifListenerId = notifListenerId;
  }

  @Override
  public RemoveNotificationListenerResponse getResponseOnClient(final ClientBridgeConnection connection,
                                                                final ClientConnector connector,
                                                                final JmxConnectionContext context) {
    final RemoveNotificationListenerResponse response = new RemoveNotificationListenerResponse(this);
    try {
      context.getNonBridgedConnection()
             .removeNotificationListener(context.getNotificationContextManager(), this.notifListenerId);
    } catch (final Throwable e) {
      // Any Throwable, including runtime errors, is stored in the response instead of propagating,
      // so the failure goes back to the server and a reply is still returned.
      response.setRemoteException(e);
    }
    return response;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " for " + this.notifListenerId;
  }
}
