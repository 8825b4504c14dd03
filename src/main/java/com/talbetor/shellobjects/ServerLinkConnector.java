/*
 * Server-side connector of a server link that ties one connection to its MBean server, its
 * session, its config member, the bridge connection singleton and the admin's name and object-id
 * maps. The constructor stores its fields, derives the MBean name, builds and adds its MXBean, and
 * only then fires the completion event. The listener reacts by registering the connector
 * everywhere, opening the JMX connection, registering MBeans and firing a connected status plus
 * notification 0. Deletion undoes these steps, clears the server's connector slot and deletes a
 * non-persisted server along with it. Connectors flagged dynamic are never added to or removed
 * from a config member.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Sets;
import com.talbetor.bridge.common.SessionType;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.Notifications;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.connectors.ServerConnectorMBean;
import com.talbetor.mbeans.serverlinks.ServerLinkAdminMBean;
import com.talbetor.mbeans.serverlinks.ServerLinkConnectorMBean;
import com.talbetor.mbeanshell.tree.path.FolderSource;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import org.apache.log4j.Logger;
import org.codehaus.jackson.annotate.JsonProperty;
import org.jboss.netty.channel.MessageEvent;

/**
 * Class ServerLinkConnector is the server side connector of a server link.
 */
@IncludeInDocs
public class ServerLinkConnector extends ServerConnector<ServerLinkConnector> implements FolderSource
{

	private static final long serialVersionUID = 9039478199276023161L;

	private static final Logger logger = Logger.getLogger(ServerLinkConnector.class);

	private final String clientSideUserSessionMBeanServerName;
	private transient final ServerLinkConnectorMBean serverLinkConnectorConnectorMXBean;

	private final boolean systemConnector;
	private final String serverLinkMBeanName;
	private final String connectorDesc;

	/**
	 * session must be non-null, because session.getUser() is evaluated in the super call before
	 * the constructor body runs; the superclass receives a one-element SessionType set and null as
	 * its last argument.
	 */
	@Hidden
	public ServerLinkConnector(String clientSideUserSessionMBeanServerName, ServerLinkConfigMember configMember, boolean systemConnector, final GenericSession session,
			final MBeanServer mbeanServer, final boolean dynamicConnector, final MessageEvent event, final long clientSideClientId, final String connectorDesc)
			throws StatementException {
		// A null config member gives a null config to the superclass.
		super(Sets.newHashSet(SessionType.ServerLinkConnector), configMember,
				configMember != null ? configMember.getConfig() : null, session.getUser(), mbeanServer, dynamicConnector, event,
				clientSideClientId, null);

		this.addListener(new ShellObjectListener<ServerLinkConnector>() {

			@Override
			public void onConstructorComplete(boolean constructorCall, DsjiSessionContext groupSessionContext, final ServerLinkConnector result)
					throws StatementException {
				result.getMBeanServer().setServerLinkConnector(result);
				// Only non-dynamic connectors are tracked by their config member; the same test
				// guards the removal in onDelete.
				if (!result.isDynamicConnector())
					result.getConfigMember().addConnector(result);
				result.getSession().addChild(result);
				ServerBridgeConnection.getSingleton().addConnector(result);
				result.getAdmin().addToNameMap(result);
				result.getAdmin().addToObjectIdMap(result);
				result.getMBeanServer().getJmxConnection().openJmxConnection();
				result.registerMBeans();

				// The notification is fired on the value returned by fireConnectionStatusChange,
				// so status true always precedes notification 0.
				result.fireConnectionStatusChange(ServerLinkConnector.class, true, getAdminMXBean(), getMXBean())
						.fireNotification(Notifications.ServerLinkConnector, 0, result, getAdminMXBean(), getMXBean());
			}

			@Override
			public void onDelete(DsjiSessionContext groupSessionContext, final ServerLinkConnector result) {
				result.getMBeanServer().setServerLinkConnector(null);
				result.getMBeanServer().getJmxConnection().setJmxConnectionStatus(false);
				if (!result.getMBeanServer().isPersisted())
					//A server that is not persisted is deleted along with its connector
					result.getMBeanServer().fireDeleteEvent();

				if (!result.isDynamicConnector())
					result.getConfigMember().removeConnector(result);

				// Status false and notification 1 fire while the connector is still in the
				// session, the bridge and the admin maps; those removals and unregisterMBeans
				// follow.
				result.fireConnectionStatusChange(ServerLinkConnector.class, false, getAdminMXBean(), getMXBean())
						.fireNotification(Notifications.ServerLinkConnector, 1, result, getAdminMXBean(), getMXBean());

				result.getSession().removeChild(result);
				ServerBridgeConnection.getSingleton().removeConnector(result);
				result.getAdmin().removeFromNameMap(result);
				result.getAdmin().removeFromObjectIdMap(result);
				result.unregisterMBeans();
			}
		});
		// Fields are assigned after addListener but before fireConstructorCompleteEvent at the
		// end, so the listener runs on a fully initialised connector.
		this.clientSideUserSessionMBeanServerName = clientSideUserSessionMBeanServerName;
		this.setSession(session);
		this.systemConnector = systemConnector;
		this.connectorDesc = connectorDesc;

		final String configName = this.getConfigName();
		final String serverName = this.getMBeanServerName();
		// The MBean name always carries a host part. Config "cfg" with server "srv" and remote
		// host "h1" gives "cfg-srv@h1", while a server already named "srv@h1" gives "cfg-srv@h1"
		// without adding the host a second time.
		if (!serverName.contains("@"))
			this.serverLinkMBeanName = String.format("%s-%s@%s", configName, serverName, this.getRemoteHostName());
		else
			this.serverLinkMBeanName = String.format("%s-%s", configName, serverName);
		// The MXBean must exist before the completion event, because the listener's getMXBean()
		// calls return this field.
		this.serverLinkConnectorConnectorMXBean = new ServerLinkConnectorMBean(this);
		this.addMBean(getSystemMBeanServer(), this.getServerLinkConnectorConnectorMXBean());
		this.fireConstructorCompleteEvent(true);
	}

	public MBean getServerLinkConnectorMBean() throws StatementException {
		// Looks the MBean up in the system by the object name of this connector's MXBean.
		return this.getSystem().getMBean(this.getServerLinkConnectorConnectorMXBean().getMBeanObjectName());
	}

	@Override
	protected boolean isLifeCycleLogged() {
		return true;
	}

	@Hidden
	public String getClientSideUserSessionMBeanServerName() {
		return this.clientSideUserSessionMBeanServerName;
	}

	@JsonProperty
	public boolean isSystemConnector() {
		return this.systemConnector;
	}

	@Hidden
	public ServerLinkConnectorMBean getServerLinkConnectorConnectorMXBean() {
		return this.serverLinkConnectorConnectorMXBean;
	}

	@Hidden
	@Override
	public ServerLinkAdminMBean getAdminMXBean() {
		return this.getAdmin().getServerLinkAdminMXBean();
	}

	@Hidden
	@Override
	public ServerLinkConnectorMBean getMXBean() {
		return this.getServerLinkConnectorConnectorMXBean();
	}

	@Override
	@JsonProperty
	@Hidden
	public String getMBeanServerName() {
		return super.getMBeanServerName();
	}

	@JsonProperty
	public String getConnectorDesc() {
		return this.connectorDesc;
	}

	@Hidden
	@Override
	public String getLifeCycleName() {
		return this.getFolderName();
	}
	
	@Hidden
	@Override
	public String getFolderName() {
		// The folder name and the life-cycle name are both the derived server-link MBean name.
		return this.getServerLinkMBeanName();
	}
	
	@Hidden
	@Override
	public String getFolderDesc() {
		// Joins the quoted MBean server name, the config description and the connection status
		// with single spaces.
		return String.format("%s %s %s",Utils.quote(this.getMBeanServerName()), this.getConfigDesc(), this.getConnectionStatus());
	}

	@Hidden
	@Override
	public MBean getMBean() throws StatementException {
		return this.getServerLinkConnectorMBean();
	}
	
	@JsonProperty
	@Hidden
	public String getServerLinkMBeanName() {
		return this.serverLinkMBeanName;
	}

	@Hidden
	@Override
	public ServerLinkAdmin getAdmin() {
		return this.getGroupSessionContext().getServerLinkAdmin();
	}

	@Override
	public ServerLinkConfig getConfig() {
		// Casts the superclass value; a config of another type throws ClassCastException, while
		// null passes through.
		return (ServerLinkConfig) super.getConfig();
	}

	@Override
	public ServerLinkConfigMember getConfigMember() {
		return (ServerLinkConfigMember) super.getConfigMember();
	}

	@Override
	protected ServerConnectorMBean getConnectorMBean() {
		return this.getServerLinkConnectorConnectorMXBean();
	}

	public void stopServerLink() throws StatementException {
		// Only user connectors that were started dynamically can be stopped here; a system
		// connector fails on the first check even when it is also non-dynamic.
		if (this.isSystemConnector())
			throw new StatementException("ServerLink is not a user serverlink.");
		if (!this.isDynamicConnector())
			throw new StatementException("ServerLink was not started dynamically.");
		this.stopConnector();
	}
}
