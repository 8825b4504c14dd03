/*
 * Request form of starting the client proxy: the caller chooses the dynamic flag, and the outcome
 * comes back as a StartClientProxyResponse instead of being thrown.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.ClientProxySession;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.shellobjects.GenericSession;

public final class StartClientProxyRequest extends GenericStartRequest {

  private static final long serialVersionUID = 5540035529189565938L;
  private final int port;

  public StartClientProxyRequest(final GenericSession session,
                                 final String mbeanServerName,
                                 final int port,
                                 final String configName,
                                 final boolean isDynamic) {

    // Arguments are reordered for the base constructor, which takes config name before MBean
    // server name; passing them in this constructor's order would swap the two strings.
    super(session, configName, mbeanServerName, isDynamic);

    this.port = port;
  }

  @Override
  public StartClientProxyResponse getResponseOnClient(final ClientBridgeConnection connection,
                                                      final ClientConnector connector,
                                                      final JmxConnectionContext context) {
    final StartClientProxyResponse response = new StartClientProxyResponse(this);
    // Same cast-and-start call as StartClientProxyPost, but here a ClassCastException or any other
    // Throwable is caught and stored in the response for the server.
    try {
      ((ClientProxySession)UserSession.getSingleton()).startClientProxy(this.getConfigName(), this.getMBeanServerName(),
                                                                        this.port, this.isDynamicConnector());
    } catch (final Throwable e) {
      response.setRemoteException(e);
    }
    return response;
  }
}
