/*
 * Registers the types the shell can handle, each constant supplying a TypeProxy to the TypeManager
 * through getTypeProxy. Most shell object types are proxied from their Serializers constant, so
 * their values are resolved from the session. Others are proxied from a bare class, a dedicated
 * serializer object, or a JMX-specific proxy for MBeans and open data. Loading this enum
 * initialises Serializers, since its constructors read those constants.
 */
package com.talbetor.conf;

import com.talbetor.jmx.CompositeDataProxy;
import com.talbetor.jmx.MBeanProxy;
import com.talbetor.jmx.TabularDataProxy;
import com.talbetor.shellobjects.ClientProxyAdmin;
import com.talbetor.shellobjects.ClientProxyConfigInstance;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.talbetor.shellobjects.Mode;
import com.talbetor.shellobjects.Notification;
import com.talbetor.shellobjects.ServerLinkAdmin;
import com.talbetor.shellobjects.ServerLinkConfigInstance;
import com.talbetor.shellobjects.ServerLinkConnector;
import com.talbetor.shellobjects.UserSession;
import com.talbetor.util.MBeanSerializer;
import com.talbetor.util.TypeSerializer;
import com.melrotia.dsji.shellobjects.Output;
import com.melrotia.dsji.type.PojoProxy;
import com.melrotia.dsji.type.PojoSerializer;
import com.melrotia.dsji.type.TypeManager;
import com.melrotia.dsji.type.TypeProxy;

import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.TabularDataSupport;

public enum ServerTypes implements TypeManager.EnumHasTypeProxy {
    RootOperations(new PojoProxy<>(Serializers.RootOperations)),
    System(new PojoProxy<>(Serializers.System)),
    /**
     * Built from the class alone, with no Serializers constant behind it.
     */
    Output(new PojoProxy<>(Output.class)),
    /**
     * Type and Mode pass explicit serializer objects rather than a class or a Serializers
     * constant.
     */
    Type(new PojoProxy<>(new TypeSerializer())),
    UserGroupAdmin(new PojoProxy<>(Serializers.UserGroupAdmin)),
    UserGroup(new PojoProxy<>(Serializers.UserGroup)),
    UserAdmin(new PojoProxy<>(Serializers.UserAdmin)),
    User(new PojoProxy<>(Serializers.User)),
    ServerInfo(new PojoProxy<>(Serializers.ServerInfo)),
    ServerAdmins(new PojoProxy<>(Serializers.ServerAdmins)),
    UserMBeans(new PojoProxy<>(Serializers.UserMBeans)),
    GroupMBeans(new PojoProxy<>(Serializers.GroupMBeans)),
    ClientProxyConfigAdmin(new PojoProxy<>(Serializers.ClientProxyConfigAdmin)),
    ServerLinkConfigAdmin(new PojoProxy<>(Serializers.ServerLinkConfigAdmin)),
    ClientProxyConfig(new PojoProxy<>(Serializers.ClientProxyConfig)),
    ServerLinkConfig(new PojoProxy<>(Serializers.ServerLinkConfig)),
    ClientProxyConfigMember(new PojoProxy<>(Serializers.ClientProxyConfigMember)),
    ServerLinkConfigMember(new PojoProxy<>(Serializers.ServerLinkConfigMember)),
    ClientProxyConfigInstanceAdmin(new PojoProxy<>(Serializers.ClientProxyConfigInstanceAdmin)),
    ServerLinkConfigInstanceAdmin(new PojoProxy<>(Serializers.ServerLinkConfigInstanceAdmin)),
    UserSessionAdmin(new PojoProxy<>(Serializers.UserSessionAdmin)),
    ClientProxyConfigInstance(new PojoProxy<>(ClientProxyConfigInstance.class)),
    ServerLinkConfigInstance(new PojoProxy<>(ServerLinkConfigInstance.class)),
    /**
     * UserSession and Notification pass a second argument, false, to PojoProxy, unlike the other
     * class-based entries.
     */
    UserSession(new PojoProxy<>(UserSession.class, false)),
    MBeanServerGroupAdmin(new PojoProxy<>(Serializers.MBeanServerGroupAdmin)),
    MBeanServerGroup(new PojoProxy<>(Serializers.MBeanServerGroup)),
    MBeanServerAdmin(new PojoProxy<>(Serializers.MBeanServerAdmin)),
    MBeanServer(new PojoProxy<>(Serializers.MBeanServer)),
    ClientProxyAdmin(new PojoProxy<>(ClientProxyAdmin.class)),
    ServerLinkAdmin(new PojoProxy<>(ServerLinkAdmin.class)),
    ClientProxyConnector(new PojoProxy<>(ClientProxyConnector.class)),
    ServerLinkConnector(new PojoProxy<>(ServerLinkConnector.class)),
    /**
     * Named after the type NotifListenerAdmin while wrapping
     * Serializers.NotificationListenerAdmin; NotifListener below has the same split, so a search
     * by one name will not find the other.
     */
    NotifListenerAdmin(new PojoProxy<>(Serializers.NotificationListenerAdmin)),
    NotifListener(new PojoProxy<>(Serializers.NotificationListener)),
    Notification(new PojoProxy<>(Notification.class, false)),
    BeaconAdmin(new PojoProxy<>(Serializers.BeaconAdmin)),
    Beacon(new PojoProxy<>(Serializers.Beacon)),
    Mode(new PojoProxy<>(new PojoSerializer(Mode.class))),
    Subscriber(new PojoProxy<>(Serializers.Subscriber)),
    TimerAdmin(new PojoProxy<>(Serializers.TimerAdmin)),
    Timer(new PojoProxy<>(Serializers.Timer))
    ,
    /**
     * The entries from here cover JMX and JVM management data: MBeanProxy, CompositeData and
     * TabularData use custom proxies, while the JDK open-data and java.lang.management classes are
     * proxied by class.
     */
    MBeanProxy(new MBeanProxy(new MBeanSerializer())),
    CompositeData(new CompositeDataProxy()),
    TabularData(new TabularDataProxy()),
    CompositeDataSupport(new PojoProxy<>(CompositeDataSupport.class)),
    TabularDataSupport(new PojoProxy<>(TabularDataSupport.class)),
    MonitorInfo(new PojoProxy<>(MonitorInfo.class)),
    MemoryUsage(new PojoProxy<>(MemoryUsage.class)),
    MemoryNotificationInfo(new PojoProxy<>(MemoryNotificationInfo.class)),
    MemoryType(new PojoProxy<>(MemoryType.class)),
    ThreadInfo(new PojoProxy<>(ThreadInfo.class))
    ;

    /**
     * Set once per constant and not written when the constant is serialized, since Java serializes
     * enums by name.
     */
    private final transient TypeProxy typeProxy;

    ServerTypes(TypeProxy typeProxy) {
        this.typeProxy = typeProxy;
    }

    @Override
    public TypeProxy getTypeProxy() {
        return this.typeProxy;
    }
}
