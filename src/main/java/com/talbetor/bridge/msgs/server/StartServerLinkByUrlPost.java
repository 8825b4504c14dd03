/*
 * Starts a server link to an MBean server reached by URL. The constructor takes the config name
 * and dynamic flag from the caller and builds the MBean server name from the dynamic flag, an
 * optional ident and the shared start counter. On the client it creates a ServerLinkConnector,
 * reads the user session name and client-side MBean server name from the UserSession singleton,
 * and submits itself with an AuthenticateServerLinkByUrlRequest for a User-type server.
 * StatementExceptions are sent to the remote logger rather than thrown.
 */
package com.talbetor.bridge.msgs.server;

import com.google.common.base.Strings;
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

public final class StartServerLinkByUrlPost extends GenericStartRequest implements GenericPost {

  private static final long serialVersionUID = 873395454740308755L;
  private final String url;

  public StartServerLinkByUrlPost(final GenericSession session,
                                  final String url,
                                  final String configName,
                                  final boolean isDynamic,
                                  final String ident) {

    super(session, configName, generateMBeanName(isDynamic, ident), isDynamic);

    this.url = url;
  }

  /**
   * Example: dynamic, no ident and the counter reaching 5 gives "Dynamic-URL-5"; not dynamic gives
   * "Unnamed-URL-5"; with ident "prod" both give "prod-5", since the prefix is used only when the
   * ident is null or empty.
   */
  private static String generateMBeanName(final boolean isDynamic, final String ident) {
    final long id = startCounter.incrementAndGet();
    final String prefix = isDynamic ? "Dynamic" : "Unnamed";
    return Strings.isNullOrEmpty(ident) ? String.format("%s-URL-%d", prefix, id) : String.format("%s-%d", ident, id);
  }

  private String getUrl() {
    return this.url;
  }

  @Override
  public void executePostOnClient(final ClientBridgeConnection bridgeConnection,
                                  final ClientConnector connector,
                                  final JmxConnectionContext context) throws ObjectBridgeException {
    try {
      final ServerLinkConnector serverLink = new ServerLinkConnector(bridgeConnection,
                                                                     this.getConfigName(),
                                                                     this.getMBeanServerName(),
                                                                     this.isDynamicConnector());

      final UserSession userSession = UserSession.getSingleton();
      final String userSessionName = userSession.getUserSessionSessionName();
      final String clientSideMBeanServerName = userSession.getClientSideUserSessionMBeanServerName();

      // Compared with StartSystemServerLinkPost, this request always passes MBeanServer.Type.User
      // and false as its second and third arguments, while the system link passes its stored type
      // and true.
      serverLink.submit(this,
                        new AuthenticateServerLinkByUrlRequest(clientSideMBeanServerName,
                                                               MBeanServer.Type.User,
                                                               false,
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
