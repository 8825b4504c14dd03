/*
 * Represents one member of a session configuration and keeps it registered with its config and the
 * admin's object-id map for as long as it exists. Both constructors attach the same listener pair
 * and then call init, which fires the completion event; that event does the registration and
 * starts a link on every session already listed for the config. The boolean passed to init
 * separates a newly created member, which also sends a notification, from one rebuilt from
 * existing member info. Deletion reverses the registration and stops the member's connectors.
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

@IncludeInDocs
public class ServerLinkConfigMember extends SessionConfigMember<ServerLinkConfigMember> {

	private static final long serialVersionUID = 1008087865018064735L;

	/**
	 * Rebuilds a member around existing member info; init(…, false) below means the listener
	 * registers it but sends no notification.
	 */
	public ServerLinkConfigMember(GroupSessionContext groupSessionContext, GenericConfig config, SessionConfigMemberInfo memberInfo) throws StatementException {
		super(groupSessionContext, config, memberInfo);
		this.addListener(new ShellObjectListener<ServerLinkConfigMember>() {

			@Override
			public void onConstructorComplete(boolean constructorCall, DsjiSessionContext groupSessionContext,
					ServerLinkConfigMember result) throws StatementException {
				result.getConfig().addChild(result);
				result.getConfig().getAdmin().addToObjectIdMap(result);
				// Only a new member (constructorCall true, from the second constructor) fires
				// notification 0.
				if (constructorCall)
					result.fireNotification(Notifications.ServerLinkConfigMember, 0, result, getAdminMXBean(), getMXBean());
				result.launchServerLinksAlreadyInUse();
			}

			@Override
			public void onDelete(DsjiSessionContext groupSessionContext, ServerLinkConfigMember member) {
				// Notification 1 goes out before the connectors stop and before the member leaves
				// the config and the object-id map.
				member.fireNotification(Notifications.ServerLinkConfigMember, 1, member, getAdminMXBean(), getMXBean());
				member.stopConnectors();
				member.getConfig().removeChild(member);
				member.getConfig().getAdmin().removeFromObjectIdMap(member);
				member.getMemberInfo().fireDeleteEvent();
			}
		});
		init(config.getGroupSessionContext(), false);
	}

	public ServerLinkConfigMember(GroupSessionContext groupSessionContext, GenericConfig config, ConnectorType connectorType, String address,
			String ident) throws StatementException {
		// Builds fresh member info from the connector type, address and ident, passing -1 as the
		// last argument.
		super(groupSessionContext, config, new SessionConfigMemberInfo(config, connectorType, address, ident, -1));
		this.addListener(new ShellObjectListener<ServerLinkConfigMember>() {

			@Override
			public void onConstructorComplete(boolean constructorCall, DsjiSessionContext groupSessionContext,
					ServerLinkConfigMember result) throws StatementException {
				result.getConfig().addChild(result);
				result.getConfig().getAdmin().addToObjectIdMap(result);
				if (constructorCall)
					result.fireNotification(Notifications.ServerLinkConfigMember, 0, result, getAdminMXBean(), getMXBean());
				result.launchServerLinksAlreadyInUse();
			}

			@Override
			public void onDelete(DsjiSessionContext groupSessionContext, ServerLinkConfigMember result) {
				result.fireNotification(Notifications.ServerLinkConfigMember, 1, result, getAdminMXBean(), getMXBean());
				result.stopConnectors();
				result.getConfig().removeChild(result);
				result.getConfig().getAdmin().removeFromObjectIdMap(result);
				result.getMemberInfo().fireDeleteEvent();
			}
		});
		init(config.getGroupSessionContext(), true);
	}

	private void launchServerLinksAlreadyInUse() {
		final SessionConfigInfo sessionConfigInfo = this.getConfig().getSessionConfigInfo();
		String sessionName = sessionConfigInfo.getName();
		//Find connections for a server and start a connection for that link
		final List<ServerLinkConfigInstance> serverLinkSessions = this.getConfig().getSessionList(sessionName);
		SessionConfigMemberInfo memberInfo = this.getMemberInfo();
		// An empty session list starts nothing; otherwise each listed session gets one
		// startServerLinkPost call with this member's type, server reference and ident, and that
		// session's own config name.
		for (ServerLinkConfigInstance session : serverLinkSessions) {
			session.startServerLinkPost(memberInfo.getMemberType(), session.getConfig().getName(), memberInfo.getServerReferenceValue(), -1, memberInfo.getIdent());
		}
	}
}
