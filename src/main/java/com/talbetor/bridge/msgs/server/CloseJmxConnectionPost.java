/*
 * Runs on the client side to close the client's direct JMX connection that backs a bridged
 * connection. If the closed connection was to the local platform, a JMX_CONNECTION_CLOSED status
 * update is also sent back through the connector.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.client.ServerLinkConnector;
import com.talbetor.jmx.BridgedConnection;
import com.talbetor.jmx.JmxConnectionListener;
import com.talbetor.jmx.NonBridgedConnection;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

public final class CloseJmxConnectionPost
  extends JmxConnectionRequest
  implements GenericPost
{
  private static final long serialVersionUID = 9085704888128977770L;
  
  /**
   * The bridged connection is stored through the JmxConnectionRequest base setter.
   * executePostOnClient itself acts on the context's NonBridgedConnection.
   */
  public CloseJmxConnectionPost(final BridgedConnection bridgedConnection)
  {
    setBridgedConnection(bridgedConnection);
  }

  public void executePostOnClient(final ClientBridgeConnection bridgeConnection,
                                  final ClientConnector clientConnector,
                                  final JmxConnectionContext jmxConnectionContext) 
    throws StatementException
  {
    NonBridgedConnection conn = jmxConnectionContext.getNonBridgedConnection();

    conn.closeJmxConnection();

    // Only local platform connections report the close. The cast assumes the connector is then a
    // ServerLinkConnector; any other connector type throws ClassCastException.
    if (conn.isLocalPlatformConnection())
    {
      ServerLinkConnector serverLink = (ServerLinkConnector) clientConnector;

      serverLink.sendConnectionStatusUpdate(this, JmxConnectionListener.Type.JMX_CONNECTION_CLOSED, null);
    }
  }
}
