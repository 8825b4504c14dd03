/*
 * Starts a server link to a process found by matching a pattern, then authenticates it the same
 * way a pid link is. The constructor fixes the config name to "dynamicregex", marks the link
 * dynamic and names the MBean server from an optional ident and the shared start counter. On the
 * client the pattern is resolved to one pid and its description; on no match it logs and stops,
 * otherwise it builds a ServerLinkConnector and submits an AuthenticateServerLinkByPidRequest
 * whose description comes from ServerLinkSession.getRegexDesc.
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

public final class StartServerLinkByRegexPost extends GenericStartRequest implements GenericPost {

  private static final long serialVersionUID = -1937954427167708961L;

  private final String regex;

  public StartServerLinkByRegexPost(final GenericSession session, final String regex, final String ident) {
    super(session, "dynamicregex", getMBeanName(ident), true);
    this.regex = regex;
  }

  /**
   * Example: the counter reaching 3 with no ident gives "Dynamic-Regex-3"; ident "db" gives
   * "db-3". The regex itself never appears in the name.
   */
  private static String getMBeanName(final String ident) {
    final long id = startCounter.incrementAndGet();
    return Strings.isNullOrEmpty(ident) ? String.format("%s-Regex-%d", "Dynamic", id) : String.format("%s-%d", ident, id);
  }

  @Override
  public void executePostOnClient(final ClientBridgeConnection bridgeConnection, final ClientConnector connector,
                                  final JmxConnectionContext context) throws ObjectBridgeException {
    try {

      final int pid;
      final String vmdesc;
      try {
        // The pid and description come from the same lookup, so the authenticate request always
        // pairs them; a failed lookup logs "No matches for regex" and returns before any connector
        // exists.
        final VirtualMachineDescription desc = JmxUtils.getVirtualMachineDescription(this.regex);
        pid = desc.getPid();
        vmdesc = desc.getDescription();
      } catch (final StatementException e) {
        connector.getRemoteLogger().error(true, "No matches for regex: " + this.regex);
        return;
      }

      final ServerLinkConnector serverLink = new ServerLinkConnector(bridgeConnection, this.getConfigName(),
                                                                     this.getMBeanServerName(), this.isDynamicConnector());

      final UserSession userSession = UserSession.getSingleton();
      final String userSessionName = userSession.getUserSessionSessionName();
      final String clientSideMBeanServerName = userSession.getClientSideUserSessionMBeanServerName();

      serverLink.submit(this,
                        new AuthenticateServerLinkByPidRequest(clientSideMBeanServerName,
                                                               serverLink.getClientSideClientId(), userSessionName,
                                                               serverLink.getMBeanServerName(), pid, vmdesc,
                                                               ServerLinkSession.getRegexDesc(this.regex, pid)));
    } catch (final StatementException e) {
      connector.getRemoteLogger().error(true, e.getMessage());
    }
  }
}
