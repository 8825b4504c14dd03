/*
 * Tells the client to start its client proxy on a given port for a named configuration and MBean
 * server, with no reply expected. The dynamic flag is fixed to false, and a StatementException
 * from starting the proxy is rethrown as an ObjectBridgeException carrying only its message.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.ClientProxySession;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;

public final class StartClientProxyPost extends GenericStartRequest implements GenericPost {

  private static final long serialVersionUID = 2547581845311033395L;
  private final int port;

  public StartClientProxyPost(final GenericSession session,
                              final String configName,
                              final String mbeanServerName,
                              final int port) {

    // The fourth argument, the dynamic flag, is always false for this post, unlike
    // StartClientProxyRequest where the caller chooses it.
    super(session, configName, mbeanServerName, false);

    this.port = port;
  }

  @Override
  public void executePostOnClient(final ClientBridgeConnection connection,
                                  final ClientConnector connector,
                                  final JmxConnectionContext context) throws ObjectBridgeException {
    // The user session singleton must be a ClientProxySession; otherwise the cast throws
    // ClassCastException, which this method does not catch.
    try {
      ((ClientProxySession)UserSession.getSingleton()).startClientProxy(this.getConfigName(), this.getMBeanServerName(),
                                                                        this.port, this.isDynamicConnector());
    } catch (final StatementException e) {
      throw new ObjectBridgeException(e.getMessage());
    }
  }
}
