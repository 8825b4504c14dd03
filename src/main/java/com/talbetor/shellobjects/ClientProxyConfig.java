/*
 * Models a named client proxy configuration whose ClientProxyConfigMember children each hold a
 * name and port, and turns those members into start requests for a running
 * ClientProxyConfigInstance. Each constructor adds a listener and then calls init. init sets the
 * group session context, adds the config MXBean to the system MBean server and fires the
 * constructor-complete event. The listener links the config into its user group and into its
 * admin's name and id maps, then registers MBeans; onDelete undoes these steps. The first
 * constructor restores a config from existing SessionConfigInfo and sends no creation
 * notification, while the second builds new info and sends one.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.talbetor.conf.Notifications;
import com.talbetor.jmx.ConnectorType;
import com.talbetor.jmx.MBean;
import com.talbetor.mbeans.clientproxies.ClientProxyConfigAdminMBean;
import com.talbetor.mbeans.clientproxies.ClientProxyConfigMBean;
import com.talbetor.mbeanshell.tree.path.FolderSource;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.ShellObjectListener;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.PrintString;
import com.melrotia.util.Utils;

import java.util.Collection;
import java.util.List;

@IncludeInDocs
public class ClientProxyConfig extends GenericConfig<ClientProxyConfig>
        implements FolderSource {

    private static final long serialVersionUID = -3951054721129060008L;

    /**
     * Transient, so it is left out of serialization; created per config and bound to it.
     */
    private final transient ClientProxyConfigMBean
            clientProxyConfigMXBean = new ClientProxyConfigMBean(this);

    @Hidden
    public ClientProxyConfig(final DsjiSessionContext sessionContext,
                             final SessionConfigInfo serverConfigInfo)
            throws StatementException {
        super(sessionContext, serverConfigInfo);

        // Added before init because init fires the constructor-complete event that this listener
        // handles.
        addListener(new ShellObjectListener<ClientProxyConfig>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final ClientProxyConfig config)
                    throws StatementException {
                config.getUserGroup().addChild(config);
                config.getAdmin().addToNameMap(config);
                config.getAdmin().addToObjectIdMap(config);
                // Notification code 0 (created) goes out only when constructorCall is true; a
                // config restored through the first constructor skips it.
                if (constructorCall)
                    config.fireNotification(Notifications.ClientProxyConfig,
                                            0,
                                            config,
                                            getAdminMXBean(),
                                            getMXBean());
                // MBeans are registered last, after the config is already in its group and its
                // admin's maps.
                config.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final ClientProxyConfig config) {
                // The delete notification (code 1) is sent first, while the config is still
                // linked. It is then unlinked from the group and maps, its session config info
                // gets a delete event, and its MBeans are unregistered last.
                config.fireNotification(Notifications.ClientProxyConfig, 1, config, getAdminMXBean(), getMXBean());
                config.getUserGroup().removeChild(config);
                config.getAdmin().removeFromNameMap(config);
                config.getAdmin().removeFromObjectIdMap(config);
                config.getSessionConfigInfo().fireDeleteEvent();
                config.unregisterMBeans();
            }
        });
        // false: this path restores existing config info, so no creation notification is sent.
        init(this.getSessionConfigInfo(), false);
    }

    @Hidden
    public ClientProxyConfig(final DsjiSessionContext sessionContext,
                             final UserGroup userGroup,
                             final String serverConfigName)
            throws StatementException {
        // New info is built for this user group and name, tagged with type
        // ClientProxyConfigInstance.
        super(sessionContext,
              new SessionConfigInfo(sessionContext,
                                    userGroup,
                                    serverConfigName,
                                    GenericConfigAdmin.Type.ClientProxyConfigInstance));

        // Runs the same steps as the listener in the first constructor; a change to one listener
        // likely belongs in both.
        addListener(new ShellObjectListener<ClientProxyConfig>() {
            @Override
            public void onConstructorComplete(final boolean constructorCall,
                                              final DsjiSessionContext sessionContext,
                                              final ClientProxyConfig config)
                    throws StatementException {
                config.getUserGroup().addChild(config);
                config.getAdmin().addToNameMap(config);
                config.getAdmin().addToObjectIdMap(config);
                if (constructorCall)
                    config.fireNotification(Notifications.ClientProxyConfig,
                                            0,
                                            config,
                                            getAdminMXBean(),
                                            getMXBean());
                config.registerMBeans();
            }

            @Override
            public void onDelete(final DsjiSessionContext sessionContext,
                                 final ClientProxyConfig config) {
                config.fireNotification(Notifications.ClientProxyConfig, 1, config, getAdminMXBean(), getMXBean());
                config.getUserGroup().removeChild(config);
                config.getAdmin().removeFromNameMap(config);
                config.getAdmin().removeFromObjectIdMap(config);
                config.getSessionConfigInfo().fireDeleteEvent();
                config.unregisterMBeans();
            }
        });
        // true: a newly created config, so the listener sends the creation notification.
        init(this.getSessionConfigInfo(), true);
    }

    /**
     * The group session context is set first. The MXBean is then added, and the event fires last,
     * so listeners run after the MXBean has been added.
     */
    private void init(final SessionConfigInfo configInfo, final boolean constructorCall)
            throws StatementException {
        setGroupSessionContext(configInfo.getGroupSessionContext());
        addMBean(getSystemMBeanServer(), getClientProxyConfigMXBean());
        fireConstructorCompleteEvent(constructorCall);
    }

    private ClientProxyConfigMBean getClientProxyConfigMXBean() {
        return this.clientProxyConfigMXBean;
    }

    @Override
    @Hidden
    public String getLifeCycleName() {
        // The life-cycle name is the folder name, which is the config's own name.
        return this.getFolderName();
    }

    @Hidden
    @Override
    public String getFolderName() {
        return getName();
    }

    @Hidden
    @Override
    public String getFolderDesc() {
        return "";
    }

    @Hidden
    @Override
    public MBean getMBean()
            throws StatementException {
        return getClientProxyConfigMBean();
    }

    public MBean getClientProxyConfigMBean()
            throws StatementException {
        return getSystem().getMBean(getClientProxyConfigMXBean().getMBeanObjectName());
    }

    @Override
    @Hidden
    public ClientProxyConfigAdmin getAdmin() {
        return getClientProxyConfigAdmin();
    }

    @Override
    @Hidden
    public ClientProxyConfigAdminMBean getAdminMXBean() {
        return getAdmin().getClientProxyConfigAdminMXBean();
    }

    @Override
    @Hidden
    public ClientProxyConfigMBean getMXBean() {
        return getClientProxyConfigMXBean();
    }

    /**
     * Rejects a null or empty name, and any port below 1 (port 0 throws "Invalid ClientProxy port:
     * 0"); there is no upper bound. A name/port pair that already exists throws. The new member is
     * not kept in a field here; members are read back later through getChildren. Returns this so
     * calls can be chained.
     */
    public ClientProxyConfig addClientProxy(final String name, final int port)
            throws StatementException {

        Utils.checkNotNullOrEmpty(name, "Name");
        if (port < 1)
            throw new StatementException("Invalid ClientProxy port: %d", port);

        if (hasClientProxy(name, port))
            throw new StatementException("ClientProxy name/port already exists: %s/%d", name, port);

        new ClientProxyConfigMember(getGroupSessionContext(), this, name, port);
        return this;
    }

    /**
     * The port is not range-checked here, and the error message quotes only the name. Removal
     * happens through the member's delete event, not directly.
     */
    public ClientProxyConfig deleteClientProxy(final String name, final int port)
            throws StatementException {

        Utils.checkNotNullOrEmpty(name, "Name");
        ClientProxyConfigMember member = getClientProxyConfigMember(name, port);
        if (member == null)
            throw new StatementException("ClientProxy %s not present.", Utils.quote(name));
        member.fireDeleteEvent();
        return this;
    }

    public boolean hasClientProxy(final String name, final int port)
            throws StatementException {
        Utils.checkNotNullOrEmpty(name, "Name");
        return hasClientMember(name, port);
    }

    /**
     * For each member of type ClientProxy, in the order getChildren gives them, posts one start
     * request through the instance. The request carries the instance's config name, the member's
     * server reference value as the MBean server name, and the member's port. With no such
     * members, nothing is posted.
     */
    @Hidden
    public void launchClientProxies(final ClientProxyConfigInstance instance) {

        Collection<ClientProxyConfigMember> members = getClientProxyConfigMembers(ConnectorType.ClientProxy);
        for (ClientProxyConfigMember member : members) {
            SessionConfigMemberInfo info = member.getMemberInfo();
            instance.launchClientProxyPost(info.getMemberType(),
                                           instance.getConfig().getName(),
                                           info.getServerReferenceValue(),
                                           info.getPort());
        }
    }

    /**
     * Lists.newArrayList copies the filtered result, so the list returned does not depend on the
     * children list afterwards.
     */
    @Hidden
    private List<ClientProxyConfigMember> getClientProxyConfigMembers(final ConnectorType connectorType) {
        final List<ClientProxyConfigMember> children = getChildren(ClientProxyConfigMember.class);
        return Lists.newArrayList(
                Iterables.filter(
                        children,
                        new Predicate<ClientProxyConfigMember>() {
                            @Override
                            public boolean apply(ClientProxyConfigMember member) {
                                // Compares enum constants by identity; only members whose type
                                // equals connectorType are kept.
                                return member.getMemberInfo().getMemberType() == connectorType;
                            }
                        }
                )
        );
    }

    /**
     * The first line gives the class's simple name and the quoted config name. The second line is
     * either "No client connectors defined." or "Client connectors: [a, b]", built from each
     * member's toString joined by ", ".
     */
    @Override
    public String toString() {
        PrintString ps = new PrintString();
        ps.printf("%s %s\n", getClass().getSimpleName(), Utils.quote(getName()));
        Collection<ClientProxyConfigMember> members = getClientProxyConfigMembers(ConnectorType.ClientProxy);
        if (members.size() == 0) {
            ps.println("No client connectors defined.");
        }
        else {
            ps.printf("Client connectors: [%s]\n", Joiner.on(", ").join(members));
        }
        return ps.toString();
    }
}
