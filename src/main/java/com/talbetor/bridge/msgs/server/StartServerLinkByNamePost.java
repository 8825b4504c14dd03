/*
 * Starts a server link on the client for a named configuration. It builds a ServerLinkConnector
 * over the bridge connection from the post's config name, MBean server name and dynamic flag,
 * reads the user session name and client-side MBean server name from the UserSession singleton,
 * then submits itself with an AuthenticateServerLinkByNameRequest built from those values. A
 * StatementException along the way is reported to the remote logger instead of being thrown.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.client.ServerLinkConnector;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.msgs.serverlink.AuthenticateServerLinkByNameRequest;
import com.talbetor.shellobjects.GenericSession;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;

public final class StartServerLinkByNamePost extends GenericStartRequest implements GenericPost {

  private static final long serialVersionUID = -7648379086389005360L;

  /**
   * The MBean server name comes before the config name here, the reverse of the base constructor's
   * order.
   */
  public StartServerLinkByNamePost(final GenericSession session,
                                   final String mbeanServerName,
                                   final String configName,
                                   final boolean isDynamic) {
    super(session, configName, mbeanServerName, isDynamic);
  }

  @Override
  public void executePostOnClient(final ClientBridgeConnection bridgeConnection,
                                  final ClientConnector connector,
                                  final JmxConnectionContext context) throws ObjectBridgeException {
    try {

      // The connector must exist before the authenticate request is built, since that request
      // takes the connector's client-side client id, MBean server name and dynamic flag.
      final ServerLinkConnector serverLink = new ServerLinkConnector(bridgeConnection,
                                                                     this.getConfigName(),
                                                                     this.getMBeanServerName(),
                                                                     this.isDynamicConnector());

      final UserSession userSession = UserSession.getSingleton();
      final String userSessionName = userSession.getUserSessionSessionName();
      final String clientSideMBeanServerName = userSession.getClientSideUserSessionMBeanServerName();

      serverLink.submit(this,
                        new AuthenticateServerLinkByNameRequest(clientSideMBeanServerName,
                                                                serverLink.getClientSideClientId(),
                                                                userSessionName,
                                                                this.getConfigName(),
                                                                serverLink.getMBeanServerName(),
                                                                serverLink.isDynamicConnector()));
    } catch (final StatementException e) {
      // Passes true along with the message; the method then returns normally, so nothing reaches
      // the caller.
      connector.getRemoteLogger().error(true, e.getMessage());
    }
  }
}
