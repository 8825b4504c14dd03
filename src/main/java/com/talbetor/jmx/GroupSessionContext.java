/*
 * Builds the scripting session for one user group. It wires a DSJI type manager, group-scoped
 * variables and a grammar, and it owns one admin object per kind of managed item. Construction and
 * init are separate steps. The constructor only sets up types and the evaluation context, and init
 * must follow it to load stored data from the database and define the group's variables. Log
 * entries go to the user group, and system variables come from the bridge connection singleton
 * rather than from the group.
 */
package com.talbetor.jmx;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.conf.GroupServerAdminObjects;
import com.talbetor.conf.GroupServerLambdas;
import com.talbetor.conf.GroupServerMBeans;
import com.talbetor.conf.GroupServerVariables;
import com.talbetor.conf.LambdaServerVariables;
import com.talbetor.conf.ServerTypes;
import com.talbetor.shellobjects.BeaconAdmin;
import com.talbetor.shellobjects.ClientProxyAdmin;
import com.talbetor.shellobjects.ClientProxyConfigAdmin;
import com.talbetor.shellobjects.ClientProxyConfigInstanceAdmin;
import com.talbetor.shellobjects.GroupMBeans;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.talbetor.shellobjects.MBeanServerGroupAdmin;
import com.talbetor.shellobjects.NotifListenerAdmin;
import com.talbetor.shellobjects.ServerAdmins;
import com.talbetor.shellobjects.ServerLinkAdmin;
import com.talbetor.shellobjects.ServerLinkConfigAdmin;
import com.talbetor.shellobjects.ServerLinkConfigInstanceAdmin;
import com.talbetor.shellobjects.TimerAdmin;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserSessionAdmin;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.DsjiTypes;
import com.melrotia.dsji.LambdaDescription;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.util.DsjiGrammar;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.LogLevel;

import java.util.Collection;

import org.apache.log4j.Logger;

public class GroupSessionContext
        extends DsjiSessionContext {

    private static final Logger logger = Logger.getLogger(GroupSessionContext.class);

    private final UserGroup userGroup;
    /**
     * These initializers run after the superclass constructor but before the constructor body, so
     * every admin receives this while userGroup is still null and no evaluation context is set;
     * their constructors cannot yet read either.
     */
    private final ClientProxyConfigAdmin clientProxyConfigAdmin = new ClientProxyConfigAdmin(this);
    private final ServerLinkConfigAdmin serverLinkConfigAdmin = new ServerLinkConfigAdmin(this);
    private final ClientProxyConfigInstanceAdmin clientProxyConfigInstanceAdmin = new ClientProxyConfigInstanceAdmin(this);
    private final ServerLinkConfigInstanceAdmin serverLinkConfigInstanceAdmin = new ServerLinkConfigInstanceAdmin(this);
    private final UserSessionAdmin userSessionAdmin = new UserSessionAdmin(this);
    private final ClientProxyAdmin clientProxyAdmin = new ClientProxyAdmin(this);
    private final ServerLinkAdmin serverLinkAdmin = new ServerLinkAdmin(this);
    private final NotifListenerAdmin notifListenerAdmin = new NotifListenerAdmin(this);
    private final MBeanServerAdmin mbeanServerAdmin = new MBeanServerAdmin(this);
    private final MBeanServerGroupAdmin mbeanServerGroupAdmin = new MBeanServerGroupAdmin(this);
    private final BeaconAdmin beaconAdmin = new BeaconAdmin(this);
    private final TimerAdmin timerAdmin = new TimerAdmin(this);
    private final ServerAdmins serverAdmins = new ServerAdmins(this);
    private final GroupMBeans groupMBeans = new GroupMBeans(this);

    public GroupSessionContext(final UserGroup userGroup) {
        super(new TypeManager(), Variables.newGroupScope(), new DsjiGrammar());
        this.userGroup = userGroup;
        this.getVariables().setSessionContext(this);
        // Both DSJI's built-in types and the server's own types are registered before the
        // evaluation context is created from this session.
        this.getTypeManager().addTypes(DsjiTypes.class);
        this.getTypeManager().addTypes(ServerTypes.class);
        // Created last, after the type manager is populated; init later passes this context to
        // every variable set.
        this.setEvaluationContext(new DsjiEvaluationContext(this));
    }

    public void init() throws StatementException {
        logger.info("Loading data for Group " + this.getUserGroup().getName());
        // Seven of the admins load from the database, in this fixed order. The config-instance,
        // user session, client proxy, server link, server admins and group MBeans objects are not
        // loaded here. A StatementException from any step aborts the rest, leaving later admins
        // and all variables unloaded.
        this.getClientProxyConfigAdmin().initFromDbms();
        this.getServerLinkConfigAdmin().initFromDbms();
        this.getNotifListenerAdmin().initFromDbms();
        this.getMBeanServerAdmin().initFromDbms();
        this.getMBeanServerGroupAdmin().initFromDbms();
        this.getBeaconAdmin().initFromDbms();
        this.getTimerAdmin().initFromDbms();
        // Variables are defined only after the admins hold their stored data, from three
        // descriptor sets in turn: group variables, admin objects, then MBeans.
        this.getVariables().init(this.getEvaluationContext(), GroupServerVariables.getVariables());
        this.getVariables().init(this.getEvaluationContext(), GroupServerAdminObjects.getVariables());
        this.getVariables().init(this.getEvaluationContext(), GroupServerMBeans.getVariables());
    }

    @Override
    public Collection<LambdaDescription> getSessionLambdas() { return GroupServerLambdas.getLambdas(); }

    @Override
    public Collection<VariableDescription> getLambdaVariables() { return LambdaServerVariables.getVariables(); }

    @SuppressWarnings("WeakerAccess")
    public UserGroup getUserGroup() { return this.userGroup; }

    /**
     * Reads the process-wide bridge singleton, so group sessions share it rather than holding
     * their own.
     */
    public com.melrotia.dsji.shellobjects.System getServerSystem() {
        return ServerBridgeConnection.getSingleton().getSystemVars();
    }

    public GroupMBeans getGroupMBeans() { return this.groupMBeans; }

    public long getUserGroupId() { return this.getUserGroup().getUserGroupId(); }

    public ClientProxyConfigAdmin getClientProxyConfigAdmin() { return this.clientProxyConfigAdmin; }

    public ServerLinkConfigAdmin getServerLinkConfigAdmin() { return this.serverLinkConfigAdmin; }

    public ServerLinkAdmin getServerLinkAdmin() { return this.serverLinkAdmin; }

    public ClientProxyAdmin getClientProxyAdmin() { return this.clientProxyAdmin; }

    public ClientProxyConfigInstanceAdmin getClientProxyConfigInstanceAdmin() {
        return this.clientProxyConfigInstanceAdmin;
    }

    public ServerLinkConfigInstanceAdmin getServerLinkConfigInstanceAdmin() {
        return this.serverLinkConfigInstanceAdmin;
    }

    public UserSessionAdmin getUserSessionAdmin() { return this.userSessionAdmin; }

    public MBeanServerAdmin getMBeanServerAdmin() { return this.mbeanServerAdmin; }

    public MBeanServerGroupAdmin getMBeanServerGroupAdmin() { return this.mbeanServerGroupAdmin; }

    public NotifListenerAdmin getNotifListenerAdmin() { return this.notifListenerAdmin; }

    public BeaconAdmin getBeaconAdmin() { return this.beaconAdmin; }

    public TimerAdmin getTimerAdmin() { return this.timerAdmin; }

    public ServerAdmins getServerAdmins() { return this.serverAdmins; }

    @Override
    public void addLogEntry(final Logger logger,
                            final LogLevel logLevel,
                            final boolean writeToXmpp,
                            final String msg) {
        // This context keeps no log of its own; the user group receives every entry along with the
        // writeToXmpp flag.
        this.getUserGroup().addLogEntry(logger, logLevel, writeToXmpp, msg);
    }
}
