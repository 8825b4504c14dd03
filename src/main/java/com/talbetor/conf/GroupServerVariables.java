/*
 * Exposes group-level objects to DSJI scripts as named variables. Each constant pairs a variable
 * name (its own name()) with a value type and a ValueSource that is asked for the value each time
 * a script reads it, so a result reflects the state at evaluation time and nothing is cached in
 * this enum. Most sources first resolve the group session through getGroupContext and then ask one
 * of its admins; System, yes, no and now do not use the session at all. The constructor wraps each
 * triple in a VariableDescription, and the static block gathers these in declaration order for
 * getVariables.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.shellobjects.ClientProxyConfig;
import com.talbetor.shellobjects.ClientProxyConfigInstance;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.talbetor.shellobjects.ClientProxySession;
import com.talbetor.shellobjects.GroupMBeans;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerGroup;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.ServerAdmins;
import com.talbetor.shellobjects.ServerLinkConfig;
import com.talbetor.shellobjects.ServerLinkConfigInstance;
import com.talbetor.shellobjects.ServerLinkConnector;
import com.talbetor.shellobjects.ServerLinkSession;
import com.talbetor.shellobjects.Timer;
import com.talbetor.shellobjects.UserGroup;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.DsjiEvaluationContext;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.VariableDescription;
import com.melrotia.dsji.Variables;
import com.melrotia.dsji.grammar.expr.ValueSource;
import com.melrotia.dsji.shellobjects.Log;
import com.melrotia.dsji.shellobjects.Type;

import java.util.Date;
import java.util.List;

@IncludeInDocs
public enum GroupServerVariables {

    /**
     * Reads the bridge connection singleton instead of the session, so this value does not depend
     * on which group or user session evaluates it.
     */
    System(com.melrotia.dsji.shellobjects.System.class,
           new ValueSource<com.melrotia.dsji.shellobjects.System>() {
               public com.melrotia.dsji.shellobjects.System getValue(final DsjiEvaluationContext evalContext) {
                   return ServerBridgeConnection.getSingleton().getSystemVars();
               }
           }),

    groupLog(Log.class, new ValueSource<Log>() {
        public Log getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getLog();
        }
    }),

    /**
     * For the array-valued variables the declared type is the element class while the ValueSource
     * returns an array of it; the same pattern runs through serverGroups and types.
     */
    clientProxyConfigs(ClientProxyConfig.class, new ValueSource<ClientProxyConfig[]>() {
        public ClientProxyConfig[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getClientProxyConfigAdmin().getConfigs();
        }
    }),

    serverLinkConfigs(ServerLinkConfig.class, new ValueSource<ServerLinkConfig[]>() {
        public ServerLinkConfig[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getServerLinkConfigAdmin().getConfigs();
        }
    }),

    clientProxyConfigInstances(ClientProxyConfigInstance.class, new ValueSource<ClientProxyConfigInstance[]>() {
        public ClientProxyConfigInstance[] getValue(final DsjiEvaluationContext evalContext) {
            // Both config-instance variables go through getInstancess on their admin; every read
            // calls the admin again rather than reusing an earlier result.
            return getGroupContext(evalContext).getClientProxyConfigInstanceAdmin().getInstancess();
        }
    }),

    serverLinkConfigInstances(ServerLinkConfigInstance.class, new ValueSource<ServerLinkConfigInstance[]>() {
        public ServerLinkConfigInstance[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getServerLinkConfigInstanceAdmin().getInstancess();
        }
    }),

    clientProxySessions(ClientProxySession.class, new ValueSource<ClientProxySession[]>() {
        public ClientProxySession[] getValue(final DsjiEvaluationContext evalContext) {
            // Client proxy and server link sessions both come from the one user session admin,
            // which hands them out by kind.
            return getGroupContext(evalContext).getUserSessionAdmin().getClientProxySessions();
        }
    }),

    serverLinkSessions(ServerLinkSession.class, new ValueSource<ServerLinkSession[]>() {
        public ServerLinkSession[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getUserSessionAdmin().getServerLinkSessions();
        }
    }),

    clientProxyConnectors(ClientProxyConnector.class, new ValueSource<ClientProxyConnector[]>() {
        public ClientProxyConnector[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getClientProxyAdmin().getConnectors();
        }
    }),

    serverLinkConnectors(ServerLinkConnector.class, new ValueSource<ServerLinkConnector[]>() {
        public ServerLinkConnector[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getServerLinkAdmin().getConnectors();
        }
    }),

    mbeanServers(MBeanServer.class, new ValueSource<MBeanServer[]>() {
        public MBeanServer[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getMBeanServerAdmin().getServers();
        }
    }),

    listeners(NotifListener.class, new ValueSource<NotifListener[]>() {
        public NotifListener[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getNotifListenerAdmin().getListeners();
        }
    }),

    timers(Timer.class, new ValueSource<Timer[]>() {
        public Timer[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getTimerAdmin().getTimers();
        }
    }),

    beacons(Beacon.class, new ValueSource<Beacon[]>() {
        public Beacon[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getBeaconAdmin().getBeacons();
        }
    }),

    serverGroups(MBeanServerGroup.class, new ValueSource<MBeanServerGroup[]>() {
        public MBeanServerGroup[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getMBeanServerGroupAdmin().getMBeanServerGroups();
        }
    }),

    /**
     * The variables platform and system match TalbeTorConfig.PLATFORM and SYSTEM, and return the
     * two local servers kept by the group's MBeanServer admin.
     */
    platform(MBeanServer.class, new ValueSource<MBeanServer>() {
        public MBeanServer getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getMBeanServerAdmin().getPlatform();
        }
    }),

    system(MBeanServer.class, new ValueSource<MBeanServer>() {
        public MBeanServer getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getMBeanServerAdmin().getSystem();
        }
    }),

    groupVars(Variables.class, new ValueSource<Variables>() {
        public Variables getValue(final DsjiEvaluationContext evalContext) {
            // Unlike the admin listings, this returns the Variables container held by the group
            // context itself.
            return getGroupContext(evalContext).getVariables();
        }
    }),

    types(Type.class, new ValueSource<Type[]>() {
        public Type[] getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getTypeManager().getAllTypes();
        }
    }),

    userGroup(UserGroup.class, new ValueSource<UserGroup>() {
        public UserGroup getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getUserGroup();
        }
    }),

    groupMBeans(GroupMBeans.class, new ValueSource<GroupMBeans>() {
        public GroupMBeans getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getGroupMBeans();
        }
    }),

    admins(ServerAdmins.class, new ValueSource<ServerAdmins>() {
        public ServerAdmins getValue(final DsjiEvaluationContext evalContext) {
            return getGroupContext(evalContext).getServerAdmins();
        }
    }),

    /**
     * Constant strings; yes returns the same text as TalbeTorConfig.CONFIRM.
     */
    yes(Date.class, new ValueSource<String>() {
        public String getValue(final DsjiEvaluationContext evalContext) {
            return "yes";
        }
    }),

    no(Date.class, new ValueSource<String>() {
        public String getValue(final DsjiEvaluationContext evalContext) {
            return "no";
        }
    }),

    now(Date.class, new ValueSource<Date>() {
        public Date getValue(final DsjiEvaluationContext evalContext) {
            // A new Date is built on every read, so two reads of now in one script can differ by
            // the time elapsed between them.
            return new Date(java.lang.System.currentTimeMillis());
        }
    });

    /**
     * Java initializes enum constants first, in textual order, then this field, then the static
     * block; the constructor therefore must not touch this list, which is still null while the
     * constants are being built.
     */
    private static final List<VariableDescription> varList = Lists.newArrayList();

    /**
     * Built in the constructor from the constant's name, type and source, and marked transient.
     */
    private final transient VariableDescription desc;

    static {
        // values() returns the constants in declaration order, so the list runs System, groupLog
        // and so on through now.
        for(final GroupServerVariables var : GroupServerVariables.values())
            varList.add(var.desc);
    }

    @Hidden
    public static List<VariableDescription> getVariables() {
        // Returns the list the static block filled, the same instance on every call.
        return varList;
    }

    GroupServerVariables(final Class<?> valueType, final ValueSource<?> valueSource) {
        // name() is already usable in an enum constructor and gives the constant's identifier,
        // e.g. "clientProxyConfigs", which becomes the script variable name.
        this.desc = new VariableDescription(name(), valueType, valueSource);
    }

    private static GroupSessionContext getGroupContext(final DsjiEvaluationContext evalContext) {

        final DsjiSessionContext sessionContext = evalContext.getSessionContext();

        // A user session delegates to the group session it belongs to; any other session is cast
        // directly, so it must be a GroupSessionContext or the cast throws ClassCastException.
        if(sessionContext instanceof UserSessionContext)
            return ((UserSessionContext)sessionContext).getGroupSessionContext();
        else
            return ((GroupSessionContext)sessionContext);
    }
}
