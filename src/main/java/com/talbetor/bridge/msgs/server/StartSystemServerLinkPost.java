/*
 * Starts a server link to an MBean server at a URL under the fixed configuration
 * "systemserverlink", always marked dynamic, while the caller supplies the MBean server name, URL
 * and server type. On the client it builds a ServerLinkConnector and submits itself with an
 * AuthenticateServerLinkByUrlRequest carrying the stored type and true as its third argument; a
 * StatementException is sent to the remote logger.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.client.ServerLinkConnector;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.msgs.serverlink.AuthenticateServerLinkByUrlRequest;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.shellobjects.MBeanServer;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;

public final class StartSystemServerLinkPost extends GenericStartRequest implements GenericPost {

  private static final long serialVersionUID = -4115433155835714966L;
  private final String url;
  /**
   * Forwarded unchanged to the authenticate request; unlike the user URL link, which always sends
   * Type.User, here the caller decides the type.
   */
  private final MBeanServer.Type serverType;

  public StartSystemServerLinkPost(final GenericSession session,
                                   final String mbeanServerName,
                                   final String url,
                                   final MBeanServer.Type serverType) {

    // Unlike StartServerLinkByUrlPost, the MBean server name is used as given with no counter
    // suffix, so repeated posts with one name produce the same name.
    super(session, "systemserverlink", mbeanServerName, true);

    this.url = url;
    this.serverType = serverType;
  }

  private String getUrl() {
    return this.url;
  }

  private MBeanServer.Type getServerType() {
    return this.serverType;
  }

  @Override
  public void executePostOnClient(final ClientBridgeConnection bridgeConnection,
                                  final ClientConnector connector,
                                  final JmxConnectionContext context) throws ObjectBridgeException {
    try {
      // The connector is built first because the authenticate request reads its client-side client
      // id, MBean server name and dynamic flag.
      final ServerLinkConnector serverLink = new ServerLinkConnector(bridgeConnection,
                                                                     this.getConfigName(),
                                                                     this.getMBeanServerName(),
                                                                     this.isDynamicConnector());

      final UserSession userSession = UserSession.getSingleton();
      final String userSessionName = userSession.getUserSessionSessionName();
      final String clientSideMBeanServerName = userSession.getClientSideUserSessionMBeanServerName();

      serverLink.submit(this,
                        new AuthenticateServerLinkByUrlRequest(clientSideMBeanServerName,
                                                               this.getServerType(),
                                                               true,
                                                               serverLink.getClientSideClientId(),
                                                               userSessionName,
                                                               this.getConfigName(),
                                                               serverLink.getMBeanServerName(),
                                                               this.getUrl(),
                                                               serverLink.isDynamicConnector()));
    } catch (final StatementException e) {
      // The failure reaches the remote logger and the post completes without throwing.
      connector.getRemoteLogger().error(true, e.getMessage());
    }
  }
}
