/*
 * Pairs a GenericConfig with a stored SessionConfigMemberInfo record and keeps the
 * ServerConnectors opened for that member. The constructor points the info record back at this
 * object, so the info record's admin and MXBean getters reach the config through here. Name and
 * object id are read from the info record, and init must be called to attach the group session
 * context and fire the constructor-complete event. The connectors are held in a concurrent map
 * keyed by session name, and toString chooses its text from the info record's member type.
 */
package com.talbetor.shellobjects;

import com.google.common.collect.Maps;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.mbeans.common.AdminMBean;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;

import java.util.Collection;
import java.util.Map;

public abstract class SessionConfigMember<T extends SessionConfigMember>
        extends GroupShellObject<T> {
    private static final long serialVersionUID = 4117017202803778467L;
    /**
     * Keyed by each connector's session name, so adding a second connector with the same session
     * name replaces the first, and removal matches by name rather than by identity.
     */
    private final Map<String, ServerConnector> connectorContextMap = Maps.newConcurrentMap();
    private final GenericConfig config;
    private final SessionConfigMemberInfo memberInfo;

    protected SessionConfigMember(final DsjiSessionContext sessionContext,
                                  final GenericConfig config,
                                  final SessionConfigMemberInfo memberInfo) {
        super(sessionContext);
        this.config = config;
        this.memberInfo = memberInfo;
        // SessionConfigMemberInfo.getAdmin, getAdminMXBean and getMXBean dereference this
        // back-link, so those calls can only be used after this constructor has run.
        getMemberInfo().setSessionConfigMember(this);
    }

    @Hidden
    public void init(final GroupSessionContext groupSessionContext,
                     final boolean constructorCall) throws StatementException {
        // The group context is set before the event fires, and constructorCall is passed on
        // unchanged to the registered listeners.
        setGroupSessionContext(groupSessionContext);
        fireConstructorCompleteEvent(constructorCall);
    }

    @Override
    @Hidden
    public GenericConfigAdmin getAdmin() {
        return getConfig().getAdmin();
    }

    @Override
    @Hidden
    public AdminMBean getAdminMXBean() {
        return getConfig().getAdminMXBean();
    }

    @Override
    @Hidden
    public GenericMBean getMXBean() {
        return getConfig().getMXBean();
    }

    @Hidden
    public GenericConfig getConfig() {
        return this.config;
    }

    @Hidden
    public SessionConfigMemberInfo getMemberInfo() {
        return this.memberInfo;
    }

    private Map<String, ServerConnector> getConnectorContextMap() {
        return this.connectorContextMap;
    }

    @Override
    public String getName() {
        return getMemberInfo().getName();
    }

    @Override
    @Hidden
    public long getObjectId() {
        return getMemberInfo().getObjectId();
    }

    @Hidden
    public Collection<ServerConnector> getConnectors() {
        // Returns a view of the map's values, not a copy, so later addConnector and
        // removeConnector calls show through it.
        return getConnectorContextMap().values();
    }

    @Hidden
    public void addConnector(final ServerConnector connector) {
        getConnectorContextMap().put(connector.getSessionName(), connector);
    }

    @Hidden
    public void removeConnector(final ServerConnector connector) {
        getConnectorContextMap().remove(connector.getSessionName());
    }

    @Hidden
    public void stopConnectors() {
        // Each connector is asked to stop but is not removed from the map, so getConnectors still
        // returns it afterwards.
        for (ServerConnector connector : getConnectors())
            connector.stopConnector();
    }

    @Override
    public String toString() {

        // The server value is quoted once here and reused by every member-type case below.
        final String serverValue = Utils.quote(getMemberInfo().getServerReferenceValue());

        // For example, ClientProxy with port 9000 gives "ClientProxy for <quoted value> on port
        // 9000". Invalid, which getMemberType returns for a stored type string that matches no
        // ConnectorType, and any other unhandled constant throw InternalError instead of returning
        // text.
        switch (getMemberInfo().getMemberType()) {
            case ClientProxy:
                return String.format("ClientProxy for %s on port %d", serverValue, getMemberInfo().getPort());
            case ServerLinkByName:
                return "ServerLink by name: " + serverValue;
            case ServerLinkByUrl:
                return "ServerLink by  URL: " + serverValue;
            case ServerLinkByPid:
                return "ServerLink by PID: " + serverValue;
            case ServerLinkByRegex:
                return "ServerLink by regex: " + serverValue;
            case Invalid:
            default:
                // Shouldn't get here
                throw new InternalError("Invalid getMemberType() value: " + getMemberInfo());
        }
    }
}
