/*
 * When the server sends it, closes the connector this post arrives on through the bridge
 * connection, with no reply.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;

public final class StopConnectorPost extends RequestFromServer
    implements GenericPost {

  private static final long serialVersionUID = -8851867088437880732L;

  @Override
  public void executePostOnClient(final ClientBridgeConnection connection, final ClientConnector connector,
                                  final JmxConnectionContext context) throws ObjectBridgeException {
    // The connection does the closing, given the connector the post was delivered to; the context
    // is not used.
    connection.closeConnector(connector);
  }
}
