/*
 * Models one client-proxy entry of a session configuration and ties its lifetime to that
 * configuration. Each constructor registers a listener before calling init. When construction
 * completes, the listener attaches the member to its config and to the admin's object-id map. It
 * then fires a creation notification, but only on a constructor call, and launches a client proxy
 * on every session of the config. On delete, the listener fires the deletion notification, stops
 * connectors, detaches from config and admin, and lastly fires the member info's delete event.
 */
package com.talbetor.shellobjects;

import com.talbetor.conf.Notifications;
import com.talbetor.jmx.ConnectorType;
import com.talbetor.jmx.GroupSessionContext;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.List;

import org.apache.log4j.Logger;

@IncludeInDocs
public class ClientProxyConfigMember
        extends SessionConfigMember<ClientProxyConfigMember> {
  private static final long  serialVersionUID = 1008087865018064735L;
  private static final Logger logger          = Logger.getLogger(ClientProxyConfigMember.class);

  /**
   * Builds the member from an existing member info and passes false to init, unlike the
   * name-and-port constructor, which passes true.
   */
  public ClientProxyConfigMember(GroupSessionContext groupSessionContext,
                                 GenericConfig config,
                                 SessionConfigMemberInfo memberInfo)
      throws StatementException {


    super(groupSessionContext, config, memberInfo);

    // The listener is added before init so that its hooks are in place whatever init triggers;
    // notification code 0 marks creation and 1 marks deletion.
    this.addListener(new ShellObjectListener<ClientProxyConfigMember>() {
      @Override
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext sessionContext,
                                        final ClientProxyConfigMember member)
          throws StatementException {

        // The config child link and the object-id map entry are set up before any notification or
        // launch, so both are visible to whatever those steps reach.
        member.getConfig().addChild(member);
        member.getConfig().getAdmin().addToObjectIdMap(member);

        // Only the notification depends on constructorCall; connectors start in both cases.
        if (constructorCall) {
          member.fireNotification(Notifications.ClientProxyConfigMember,
                                 0,
                                 member,
                                 getAdminMXBean(),
                                 getMXBean());
        }

        member.startConnectors();
      }

      @Override
      public void onDelete(final DsjiSessionContext sessionCtx,
                           final ClientProxyConfigMember cfgMember) {

        // The deletion notification goes out while the member is still attached, and the member
        // info's delete event is fired only after every detach step.
        cfgMember.fireNotification(Notifications.ClientProxyConfigMember,
                                   1,
                                   cfgMember,
                                   getAdminMXBean(),
                                   getMXBean());

        cfgMember.stopConnectors();
        cfgMember.getConfig().removeChild(cfgMember);
        cfgMember.getConfig().getAdmin().removeFromObjectIdMap(cfgMember);
        cfgMember.getMemberInfo().fireDeleteEvent();
      }
    });

    init(config.getGroupSessionContext(), false);
  }

  public ClientProxyConfigMember(GroupSessionContext groupSessionContext,
                                 GenericConfig config,
                                 String name,
                                 int port)
      throws StatementException {


    // Creates member info for a ClientProxy connector with no server reference (null) and the
    // given name and port.
    super(groupSessionContext,
          config,
          new SessionConfigMemberInfo(config,
                                      ConnectorType.ClientProxy,
                                      name,
                                      null,
                                      port));

    this.addListener(new ShellObjectListener<ClientProxyConfigMember>() {
      @Override
      public void onConstructorComplete(final boolean constructorCall,
                                        final DsjiSessionContext sessionContext,
                                        final ClientProxyConfigMember member)
          throws StatementException {

        member.getConfig().addChild(member);
        member.getConfig().getAdmin().addToObjectIdMap(member);

        if (constructorCall) {
          member.fireNotification(Notifications.ClientProxyConfigMember,
                                 0,
                                 member,
                                 getAdminMXBean(),
                                 getMXBean());
        }

        member.startConnectors();
      }

      @Override
      public void onDelete(final DsjiSessionContext sessionContext,
                           final ClientProxyConfigMember member) {

        member.fireNotification(Notifications.ClientProxyConfigMember,
                               1,
                               member,
                               getAdminMXBean(),
                               getMXBean());

        member.stopConnectors();
        member.getConfig().removeChild(member);
        member.getConfig().getAdmin().removeFromObjectIdMap(member);
        member.getMemberInfo().fireDeleteEvent();
      }
    });

    // Same listener logic as the other constructor, but init receives true here.
    init(config.getGroupSessionContext(), true);
  }

  /**
   * Finds every session recorded in the config under the config's own name and asks each to launch
   * a client proxy with this member's type, server reference and port; with no matching sessions
   * nothing is launched.
   */
  private void startConnectors() {
    final SessionConfigInfo sessionConfigInfo = getConfig()
        .getSessionConfigInfo();
    final String configName = sessionConfigInfo.getName();

    final List<GenericSession> sessionList = getConfig()
        .getSessionList(configName);

    for (final GenericSession session : sessionList) {
      // Every session in this list must be a ClientProxyConfigInstance, otherwise the cast throws
      // ClassCastException.
      final ClientProxyConfigInstance sessionInst = (ClientProxyConfigInstance) session;
      sessionInst
          .launchClientProxyPost(getMemberInfo().getMemberType(),
                                 sessionInst.getConfig().getName(),
                                 getMemberInfo().getServerReferenceValue(),
                                 getMemberInfo().getPort());
    }
  }
}
