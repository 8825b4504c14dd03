/*
 * Abstract base for named session configurations. Name and object id come from the
 * SessionConfigInfo, which the constructor links back to this config. A concurrent map tracks the
 * sessions attached to the config by session name. Client-proxy and server-link members are found
 * among the config's children by a member name built from a name and port, with -1 as the port for
 * server links.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.ReportOutput;

import java.util.List;
import java.util.Map;

@IncludeInDocs
public abstract class GenericConfig<T extends GenericConfig>
    extends GroupShellObject<T>
    implements ReportOutput {

  private static final long                 serialVersionUID = 7944733628954088753L;
  /**
   * Keyed by session name: adding a second session with the same name replaces the first. The
   * concurrent map rejects null names and lets getSessionList iterate while sessions are added or
   * removed.
   */
  private final transient Map<String, GenericSession> sessionMap       =
      Maps.newConcurrentMap();
  private final SessionConfigInfo sessionConfigInfo;

  protected GenericConfig(final DsjiSessionContext sessionContext,
                          final SessionConfigInfo sessionConfigInfo)

  {
    super(sessionContext);
    this.sessionConfigInfo = sessionConfigInfo;
    // The back-link is set in the constructor, so the info refers to this config from construction
    // on.
    getSessionConfigInfo().setConfig(this);
  }

  @Hidden
  @Override
  public String getName() {
    return getSessionConfigInfo().getName();
  }

  @Hidden
  @Override
  public long getObjectId() {
    return getSessionConfigInfo().getObjectId();
  }

  @Hidden
  public SessionConfigInfo getSessionConfigInfo() {
    return sessionConfigInfo;
  }

  private Map<String, GenericSession> getSessionMap() {
    return sessionMap;
  }

  @Hidden
  public void addSession(final GenericSession session) {
    getSessionMap().put(session.getSessionName(), session);
  }

  @Hidden
  public void removeSession(final GenericSession session) {
    // Removes whatever session is currently stored under that name, which may be a different
    // object with the same name.
    getSessionMap().remove(session.getSessionName());
  }

  @Hidden
  public List<GenericSession> getSessionList(final String configName) {
    // Returns a new list of the sessions whose config name equals the argument; with no match the
    // list is empty.
    final List<GenericSession> list = Lists.newArrayList();
    for (final GenericSession session : getSessionMap().values()) {
      if (session.getConfigName().equals(configName))
        list.add(session);
    }

    return list;
  }

  @Hidden
  @Override
  public abstract GenericConfigAdmin getAdmin();

  @Hidden
  @Override
  public String getReportOutput(final Object val) {
    // The value must be a GenericConfig, otherwise the cast throws ClassCastException.
    return ((GenericConfig) val).getName();
  }

  @Hidden
  public ClientProxyConfigMember getClientProxyConfigMember(final String name,
                                                            final int port) {
    // The child is found by class and by the member name for name and port; the cast assumes that
    // child is a ClientProxyConfigMember.
    return (ClientProxyConfigMember) getChild(ClientProxyConfigMember.class,
                                              SessionConfigMemberInfo.getMemberName(name,
                                                                                    port));
  }

  @Hidden
  public ServerLinkConfigMember getServerLinkConfigMember(final String name) {
    // Server-link members use port -1 in their member name, so the same naming scheme covers both
    // member kinds.
    return (ServerLinkConfigMember) getChild(ServerLinkConfigMember.class,
                                             SessionConfigMemberInfo.getMemberName(name,
                                                                                   -1));
  }

  @Hidden
  protected ServerBridgeConnection getBridgeConnection() {
    return ServerBridgeConnection.getSingleton();
  }

  public boolean hasClientMember(final String name,
                                 final int port) {
    // Uses the same member name as getClientProxyConfigMember, so it reports true exactly when
    // that lookup has a child to find.
    return hasChild(ClientProxyConfigMember.class,
                    SessionConfigMemberInfo.getMemberName(name, port));
  }

  public boolean hasServerMember(final String name) {
    return hasChild(ServerLinkConfigMember.class,
                    SessionConfigMemberInfo.getMemberName(name, -1));
  }
}
