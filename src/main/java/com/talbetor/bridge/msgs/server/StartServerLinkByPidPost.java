/*
 * Starts a server link to a process chosen by its id. The constructor fixes the config name to
 * "dynamicpid", marks the link dynamic and builds a unique MBean server name from the pid, an
 * optional ident and the shared start counter. On the client the pid is first resolved to a
 * virtual machine description; if that fails it logs and stops, otherwise it creates a
 * ServerLinkConnector and submits itself with an AuthenticateServerLinkByPidRequest carrying the
 * pid, the description and a pid description from ServerLinkSession.
 */
package com.talbetor.bridge.msgs.server;

import com.google.common.base.Strings;
import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.client.ServerLinkConnector;
import com.talbetor.bridge.client.ServerLinkSession;
import com.talbetor.bridge.client.UserSession;
import com.talbetor.bridge.msgs.serverlink.AuthenticateServerLinkByPidRequest;
import com.talbetor.shellobjects.GenericSession;
import com.talbetor.util.JmxUtils;
import com.talbetor.util.VirtualMachineDescription;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;

public final class StartServerLinkByPidPost extends GenericStartRequest implements GenericPost {

  private static final long serialVersionUID = -1937954427167708961L;

  private final int pid;

  public StartServerLinkByPidPost(final GenericSession session, final int pid, final String ident) {
    super(session, "dynamicpid", generateMBeanName(pid, ident), true);
    this.pid = pid;
  }

  public int getPid() {
    return this.pid;
  }

  /**
   * Every call advances the shared startCounter, so two posts for the same pid get different
   * names. Example: pid 1234, no ident and the counter reaching 7 gives "Dynamic-PID-1234-7";
   * ident "app" gives "app-7", with the pid left out of the name.
   */
  private static String generateMBeanName(final int pid, final String ident) {
    final long id = startCounter.incrementAndGet();
    return Strings.isNullOrEmpty(ident) ? String.format("%s-PID-%d-%d", "Dynamic", pid, id)
                                        : String.format("%s-%d", ident, id);
  }

  @Override
  public void executePostOnClient(final ClientBridgeConnection bridgeConnection,
                                  final ClientConnector connector,
                                  final JmxConnectionContext context) throws ObjectBridgeException {
    try {

      final String vmdesc;
      try {
        // A StatementException here means the pid did not resolve; it is logged as "No matches for
        // PID" and the method returns before any connector is built.
        final VirtualMachineDescription desc = JmxUtils.getVirtualMachineDescription(this.getPid());
        vmdesc = desc.getDescription();
      } catch (final StatementException e) {
        connector.getRemoteLogger().error(true, String.format("No matches for PID: %d", this.getPid()));
        return;
      }

      final ServerLinkConnector serverLink = new ServerLinkConnector(bridgeConnection,
                                                                     this.getConfigName(),
                                                                     this.getMBeanServerName(),
                                                                     this.isDynamicConnector());

      final UserSession userSession = UserSession.getSingleton();
      final String userSessionName = userSession.getUserSessionSessionName();
      final String clientSideMBeanServerName = userSession.getClientSideUserSessionMBeanServerName();

      serverLink.submit(this,
                        new AuthenticateServerLinkByPidRequest(clientSideMBeanServerName,
                                                               serverLink.getClientSideClientId(),
                                                               userSessionName,
                                                               serverLink.getMBeanServerName(),
                                                               this.getPid(),
                                                               vmdesc,
                                                               ServerLinkSession.getPidDesc(this.getPid())));
    } catch (final StatementException e) {
      // Any StatementException raised after the lookup is logged with its own message, and the
      // method returns normally.
      connector.getRemoteLogger().error(true, e.getMessage());
    }
  }
}
