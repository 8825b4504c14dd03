/*
 * Maps each shell object type to a serializer that turns a session context, and for some types a
 * numeric id, back into the live server object. Constants built on VariableSerializer resolve one
 * object per session through getValue(context). Two of them take it from the
 * ServerBridgeConnection singleton, some from the UserSessionContext or its user, and the rest
 * from the group session context reached through getGroupContext. Constants built on
 * ShellObjectSerializer also take an id and ask the matching admin of that group context for the
 * object. All but the two bridge-backed constants cast the context to UserSessionContext, so they
 * need a session that supplies one.
 */
package com.talbetor.conf;

import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.jmx.UserSessionContext;
import com.talbetor.shellobjects.Beacon;
import com.talbetor.shellobjects.BeaconAdmin;
import com.talbetor.shellobjects.ClientProxyConfig;
import com.talbetor.shellobjects.ClientProxyConfigAdmin;
import com.talbetor.shellobjects.ClientProxyConfigInstanceAdmin;
import com.talbetor.shellobjects.ClientProxyConfigMember;
import com.talbetor.shellobjects.GroupMBeans;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.MBeanServerAdmin;
import com.talbetor.shellobjects.MBeanServerGroup;
import com.talbetor.shellobjects.MBeanServerGroupAdmin;
import com.talbetor.shellobjects.NotifListener;
import com.talbetor.shellobjects.NotifListenerAdmin;
import com.talbetor.shellobjects.RootOperations;
import com.talbetor.shellobjects.ServerAdmins;
import com.talbetor.shellobjects.ServerInfo;
import com.talbetor.shellobjects.ServerLinkConfig;
import com.talbetor.shellobjects.ServerLinkConfigAdmin;
import com.talbetor.shellobjects.ServerLinkConfigInstanceAdmin;
import com.talbetor.shellobjects.ServerLinkConfigMember;
import com.talbetor.shellobjects.Subscriber;
import com.talbetor.shellobjects.Timer;
import com.talbetor.shellobjects.TimerAdmin;
import com.talbetor.shellobjects.User;
import com.talbetor.shellobjects.UserAdmin;
import com.talbetor.shellobjects.UserGroup;
import com.talbetor.shellobjects.UserGroupAdmin;
import com.talbetor.shellobjects.UserMBeans;
import com.talbetor.shellobjects.UserSessionAdmin;
import com.talbetor.util.ShellObjectSerializer;
import com.melrotia.dsji.DsjiSessionContext;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.dsji.type.SerializerEnum;
import com.melrotia.dsji.type.VariableSerializer;
import com.melrotia.polydsl.grammar.StatementException;

/**
 * Implements SerializerEnum so the type system can fetch each constant's serializer through
 * getSerializer; ServerTypes wraps many of these constants in PojoProxy instances.
 */
public enum Serializers implements SerializerEnum {

    /**
     * Ignores the session context entirely: the admin is whatever the process-wide
     * ServerBridgeConnection singleton returns, no matter which session asks.
     */
    UserGroupAdmin(
            new VariableSerializer<UserGroupAdmin>(UserGroupAdmin.class) {
                @Override
                public UserGroupAdmin getValue(DsjiSessionContext userContext) {
                    return ServerBridgeConnection.getSingleton().getUserGroupAdmin();
                }
            }
                  ),
    /**
     * Resolved through the session's user, so it yields the group of the logged-in user; any
     * context that is not a UserSessionContext fails here with ClassCastException.
     */
    UserGroup(
            new VariableSerializer<UserGroup>(UserGroup.class) {
                @Override
                public UserGroup getValue(DsjiSessionContext userContext) {
                    return ((UserSessionContext) userContext).getUser().getUserGroup();
                }
            }
             ),
    /**
     * Like UserGroupAdmin, this comes from the bridge singleton and does not depend on the calling
     * session.
     */
    UserAdmin(
            new VariableSerializer<UserAdmin>(UserAdmin.class) {
                @Override
                public UserAdmin getValue(DsjiSessionContext userContext) {
                    return ServerBridgeConnection.getSingleton().getUserAdmin();
                }
            }
             ),
    /**
     * Returns the user bound to the session; UserGroup and RootOperations both derive from this
     * same object.
     */
    User(
            new VariableSerializer<User>(User.class) {
                @Override
                public User getValue(DsjiSessionContext userContext) {
                    return ((UserSessionContext) userContext).getUser();
                }
            }
        ),
    /**
     * ServerInfo, ServerAdmins and UserMBeans are read straight off the UserSessionContext, so
     * each session can hold its own instance.
     */
    ServerInfo(
            new VariableSerializer<ServerInfo>(ServerInfo.class) {
                @Override
                public ServerInfo getValue(DsjiSessionContext userContext) {
                    return ((UserSessionContext) userContext).getServerInfo();
                }
            }
              ),
    ServerAdmins(
            new VariableSerializer<ServerAdmins>(ServerAdmins.class) {
                @Override
                public ServerAdmins getValue(DsjiSessionContext userContext) {
                    return ((UserSessionContext) userContext).getServerAdmins();
                }
            }
                ),
    UserMBeans(
            new VariableSerializer<UserMBeans>(UserMBeans.class) {
                @Override
                public UserMBeans getValue(DsjiSessionContext userContext) {
                    return ((UserSessionContext) userContext).getUserMBeans();
                }
            }
              ),
    /**
     * Reaches the group session context inline rather than through getGroupContext, with the same
     * cast and the same ClassCastException on a foreign context.
     */
    GroupMBeans(
            new VariableSerializer<GroupMBeans>(GroupMBeans.class) {
                @Override
                public GroupMBeans getValue(DsjiSessionContext userContext) {
                    return ((UserSessionContext) userContext).getGroupSessionContext().getGroupMBeans();
                }
            }
    ),
    /**
     * Reached through the user, so the result can vary per user rather than per group.
     */
    RootOperations(
            new VariableSerializer<RootOperations>(RootOperations.class) {
                @Override
                public RootOperations getValue(DsjiSessionContext userContext) {
                    return ((UserSessionContext) userContext).getUser().getRootOperations();
                }
            }
              ),
    /**
     * Qualified as com.melrotia.dsji.shellobjects.System because the simple name System in a type
     * position would resolve to java.lang.System.
     */
    System(
            new VariableSerializer<com.melrotia.dsji.shellobjects.System>(com.melrotia.dsji.shellobjects.System.class) {
                @Override
                public com.melrotia.dsji.shellobjects.System getValue(DsjiSessionContext userContext) {
                    return ((UserSessionContext) userContext).getServerSystem();
                }
            }
          ),
    /**
     * This and the other group-scoped VariableSerializer constants read their admin from the group
     * session context, so the result is scoped to that context rather than to the individual user
     * session.
     */
    BeaconAdmin(
            new VariableSerializer<BeaconAdmin>(BeaconAdmin.class) {
                @Override
                public BeaconAdmin getValue(DsjiSessionContext userContext) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getBeaconAdmin();
                }
            }
               ),
    /**
     * ShellObjectSerializer constants take a numeric object id from the shell and ask the owning
     * admin for the object with that id; a StatementException from getObjectById propagates to the
     * caller.
     */
    Beacon(
            new ShellObjectSerializer<Beacon>(Beacon.class) {
                @Override
                public Beacon getValue(DsjiSessionContext userContext, long id) throws StatementException {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getBeaconAdmin().getObjectById(id);
                }
            }
          ),
    Subscriber(
            new ShellObjectSerializer<Subscriber>(Subscriber.class) {
                @Override
                public Subscriber getValue(DsjiSessionContext userContext, long id) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    BeaconAdmin beaconAdmin = groupSessionContext.getBeaconAdmin();
                    // Unlike Beacon, a Subscriber is not fetched with getObjectById but read from
                    // the BeaconAdmin's id map keyed by this serializer's class, so no
                    // StatementException is declared here.
                    return beaconAdmin.getFromObjectIdMap(this.getSerializerClass(), id);
                }
            }
              ),
    ClientProxyConfigAdmin(
            new VariableSerializer<ClientProxyConfigAdmin>(ClientProxyConfigAdmin.class) {
                @Override
                public ClientProxyConfigAdmin getValue(DsjiSessionContext userContext) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getClientProxyConfigAdmin();
                }
            }
                          ),
    ServerLinkConfigAdmin(
            new VariableSerializer<ServerLinkConfigAdmin>(ServerLinkConfigAdmin.class) {
                @Override
                public ServerLinkConfigAdmin getValue(DsjiSessionContext userContext) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getServerLinkConfigAdmin();
                }
            }
                         ),
    /**
     * Looks the config up by id in the group's ClientProxyConfigAdmin; ServerLinkConfig below does
     * the same against ServerLinkConfigAdmin.
     */
    ClientProxyConfig(
            new ShellObjectSerializer<ClientProxyConfig>(ClientProxyConfig.class) {
                @Override
                public ClientProxyConfig getValue(DsjiSessionContext userContext, long id) throws StatementException {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getClientProxyConfigAdmin().getObjectById(id);
                }
            }
                    ),
    ServerLinkConfig(
            new ShellObjectSerializer<ServerLinkConfig>(ServerLinkConfig.class) {
                @Override
                public ServerLinkConfig getValue(DsjiSessionContext userContext, long id) throws StatementException {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getServerLinkConfigAdmin().getObjectById(id);
                }
            }
                    ),
    ClientProxyConfigMember(
            new ShellObjectSerializer<ClientProxyConfigMember>(ClientProxyConfigMember.class) {
                @Override
                public ClientProxyConfigMember getValue(DsjiSessionContext userContext, long id) throws StatementException {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    // Members are found as child objects of the config admin and cast; an id that
                    // names a child of another type fails with ClassCastException.
                    return (ClientProxyConfigMember) groupSessionContext.getClientProxyConfigAdmin().getChildObjectById(id);
                }
            }
                           ),
    ServerLinkConfigMember(
            new ShellObjectSerializer<ServerLinkConfigMember>(ServerLinkConfigMember.class) {
                @Override
                public ServerLinkConfigMember getValue(DsjiSessionContext userContext, long id) throws StatementException {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    // Same child lookup and cast as ClientProxyConfigMember, against the server
                    // link config admin.
                    return (ServerLinkConfigMember) groupSessionContext.getServerLinkConfigAdmin().getChildObjectById(id);
                }
            }
                          ),
    /**
     * The instance admins are separate objects from the config admins above, each held by the
     * group session context.
     */
    ClientProxyConfigInstanceAdmin(
            new VariableSerializer<ClientProxyConfigInstanceAdmin>(ClientProxyConfigInstanceAdmin.class) {
                @Override
                public ClientProxyConfigInstanceAdmin getValue(DsjiSessionContext userContext) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getClientProxyConfigInstanceAdmin();
                }
            }
                          ),
    ServerLinkConfigInstanceAdmin(
            new VariableSerializer<ServerLinkConfigInstanceAdmin>(ServerLinkConfigInstanceAdmin.class) {
                @Override
                public ServerLinkConfigInstanceAdmin getValue(DsjiSessionContext userContext) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getServerLinkConfigInstanceAdmin();
                }
            }
                         ),
    UserSessionAdmin(
            new VariableSerializer<UserSessionAdmin>(UserSessionAdmin.class) {
                @Override
                public UserSessionAdmin getValue(DsjiSessionContext userContext) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getUserSessionAdmin();
                }
            }),
    MBeanServerAdmin(
            new VariableSerializer<MBeanServerAdmin>(MBeanServerAdmin.class) {
                @Override
                public MBeanServerAdmin getValue(DsjiSessionContext userContext) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getMBeanServerAdmin();
                }
            }
                    ),
    /**
     * MBeanServer and MBeanServerGroup are resolved by id through their own admins, following the
     * Beacon pattern.
     */
    MBeanServer(
            new ShellObjectSerializer<MBeanServer>(MBeanServer.class) {
                @Override
                public MBeanServer getValue(DsjiSessionContext userContext, long id) throws StatementException {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getMBeanServerAdmin().getObjectById(id);
                }
            }
                  ),
    MBeanServerGroupAdmin(
            new VariableSerializer<MBeanServerGroupAdmin>(MBeanServerGroupAdmin.class) {
                @Override
                public MBeanServerGroupAdmin getValue(DsjiSessionContext userContext) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getMBeanServerGroupAdmin();
                }
            }
                         ),
    MBeanServerGroup(
            new ShellObjectSerializer<MBeanServerGroup>(MBeanServerGroup.class) {
                @Override
                public MBeanServerGroup getValue(DsjiSessionContext userContext, long id) throws StatementException {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getMBeanServerGroupAdmin().getObjectById(id);
                }
            }
                         ),
    /**
     * The constant name NotificationListenerAdmin differs from the type NotifListenerAdmin, and
     * ServerTypes refers to it by this constant name.
     */
    NotificationListenerAdmin(
            new VariableSerializer<NotifListenerAdmin>(NotifListenerAdmin.class) {
                @Override
                public NotifListenerAdmin getValue(DsjiSessionContext userContext) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getNotifListenerAdmin();
                }
            }
                             ),
    NotificationListener(
            new ShellObjectSerializer<NotifListener>(NotifListener.class) {
                @Override
                public NotifListener getValue(DsjiSessionContext userContext, long id) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    // Resolved like Subscriber, from the admin's id map keyed by this serializer's
                    // class rather than by getObjectById.
                    return groupSessionContext.getNotifListenerAdmin().getFromObjectIdMap(this.getSerializerClass(), id);
                }
            }),
    TimerAdmin(
            new VariableSerializer<TimerAdmin>(TimerAdmin.class) {
                @Override
                public TimerAdmin getValue(DsjiSessionContext userContext) {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    return groupSessionContext.getTimerAdmin();
                }
            }),
    Timer(
            new ShellObjectSerializer<Timer>(Timer.class) {
                @Override
                public Timer getValue(DsjiSessionContext userContext, long id) throws StatementException {
                    GroupSessionContext groupSessionContext = getGroupContext(userContext);
                    // Timer ids are resolved through the group's TimerAdmin; a StatementException
                    // from the lookup propagates.
                    return groupSessionContext.getTimerAdmin().getObjectById(id);
                }
            }
         )
    ;

    /**
     * Holds the serializer built in the constant's declaration; Java serializes enum constants by
     * name only, so this field is never written out with them.
     */
    private final transient Serializer<?> serializer;

    Serializers(Serializer<?> serializer) {
        this.serializer = serializer;
    }

    @Override
    public Serializer<?> getSerializer() {
        return this.serializer;
    }

    /**
     * Shared by the group-scoped constants' anonymous classes, which can call it because it is a
     * static member of the enclosing enum; it throws ClassCastException when the context is not a
     * UserSessionContext.
     */
    private static GroupSessionContext getGroupContext(DsjiSessionContext userContext) {
        return ((UserSessionContext) userContext).getGroupSessionContext();
    }
}
