/*
 * Describes the JMX notifications the server emits and turns them into MBeanNotificationInfo
 * entries. Three constructors cover three shapes: fixed server notifications that give their type
 * strings directly, attribute-change notifications that name a JMX notification class, and
 * per-object notifications built from the ObjectManager or ConnectStatus type lists. For the
 * class-based shapes each type string is prefixed with the class's simple name, and
 * getNotificationType and getMessage index into the same list. The static getMBeanNotificationInfo
 * builds one info per given constant, in argument order.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.talbetor.shellobjects.ClientProxyConfigInstance;
import com.talbetor.shellobjects.ClientProxyConfigMember;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.talbetor.shellobjects.MBeanServer;
import com.talbetor.shellobjects.ServerLinkConfigInstance;
import com.talbetor.shellobjects.ServerLinkConfigMember;
import com.talbetor.shellobjects.ServerLinkConnector;
import com.talbetor.shellobjects.UserSession;

import java.util.List;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;

public enum Notifications {

    /**
     * Matches the first constructor: className becomes "TalbeTor", notifName is
     * javax.management.Notification, types stays null and only notificationTypes holds the given
     * string.
     */
    Logging("TalbeTor", "TalbeTor log entry", "talbetor.log.entry"),

    SystemEvent("TalbeTor", "TalbeTor system event", "talbetor.server.shutdown"),

    /**
     * Matches the four-argument constructor, giving description "ClientProxyConnector connection
     * status", the single type "ClientProxyConnector.jmx.attribute.change" and notifName
     * javax.management.AttributeChangeNotification.
     */
    ClientProxyConnectorConnection(AttributeChangeNotification.class.getName(),
                                   "connection status", ClientProxyConnector.class, "jmx.attribute.change"),

    ServerLinkConnectorConnection(AttributeChangeNotification.class.getName(),
                                  "connection status", ServerLinkConnector.class, "jmx.attribute.change"),

    ClientProxyConfigInstanceConnection(AttributeChangeNotification.class.getName(),
                                        "connection status", ClientProxyConfigInstance.class, "jmx.attribute.change"),

    ServerLinkConfigInstanceConnection(AttributeChangeNotification.class.getName(),
                                       "connection status", ServerLinkConfigInstance.class, "jmx.attribute.change"),

    UserSessionConnection(AttributeChangeNotification.class.getName(),
                          "connection status", UserSession.class, "jmx.attribute.change"),

    MBeanServerConnection(AttributeChangeNotification.class.getName(),
                          "connection status", MBeanServer.class, "jmx.attribute.change"),

    /**
     * Matches the three-argument constructor, giving notifName javax.management.Notification,
     * description "ClientProxyConfig object manager" and types "ClientProxyConfig.created" and
     * "ClientProxyConfig.deleted".
     */
    ClientProxyConfig(ObjectManager.desc, com.talbetor.shellobjects.ClientProxyConfig.class, ObjectManager.types),

    ServerLinkConfig(ObjectManager.desc, com.talbetor.shellobjects.ServerLinkConfig.class, ObjectManager.types),

    ClientProxyConfigMember(ObjectManager.desc,
                            ClientProxyConfigMember.class, ObjectManager.types),

    ServerLinkConfigMember(ObjectManager.desc,
                           ServerLinkConfigMember.class, ObjectManager.types),

    /**
     * Connection-status objects get types "<SimpleName>.connected" then
     * "<SimpleName>.disconnected", so index 0 selects connected and 1 disconnected.
     */
    ClientProxyConfigInstance(ConnectStatus.desc,
                              com.talbetor.shellobjects.ClientProxyConfigInstance.class, ConnectStatus.types),

    ServerLinkConfigInstance(ConnectStatus.desc,
                             com.talbetor.shellobjects.ServerLinkConfigInstance.class, ConnectStatus.types),

    UserSession(ConnectStatus.desc, com.talbetor.shellobjects.UserSession.class, ConnectStatus.types),

    ClientProxyConnector(ConnectStatus.desc, com.talbetor.shellobjects.ClientProxyConnector.class, ConnectStatus.types),

    ServerLinkConnector(ConnectStatus.desc, com.talbetor.shellobjects.ServerLinkConnector.class, ConnectStatus.types),

    MBeanServer(ConnectStatus.desc, com.talbetor.shellobjects.MBeanServer.class, ConnectStatus.types),

    Timer(ObjectManager.desc, com.talbetor.shellobjects.Timer.class, ObjectManager.types),

    Beacon(ObjectManager.desc, com.talbetor.shellobjects.Beacon.class, ObjectManager.types);

    /**
     * Shared description and type order for lifecycle notifications; every constant built from it
     * has created at index 0 and deleted at index 1.
     */
    private static class ObjectManager {
        private static final String desc = "object manager";
        private static final String[] types = new String[] { "created", "deleted" };
    }

    private static class ConnectStatus {
        private static final String desc = "connection status";
        private static final String[] types = new String[] { "connected", "disconnected" };
    }

    /**
     * Simple class name for the class-based constants, or the literal first argument for the fixed
     * ones; used as the prefix of types and messages.
     */
    private final String className;
    private final String notifName;
    private final String description;
    /**
     * Raw suffixes such as "created" read by getMessage, while notificationTypes holds the full
     * prefixed strings.
     */
    private final String[] types;
    private final String[] notificationTypes;

    Notifications(final String className, final String desc, final String... notificationTypes) {
        this.notifName = Notification.class.getName();
        this.description = desc;
        this.className = className;
        this.types = null;
        this.notificationTypes = notificationTypes;
    }

    Notifications(final String notifName, final String desc,
                  final Class<?> clazz, final String... types) {
        this.notifName = notifName;
        this.description = String.format("%s %s", clazz.getSimpleName(), desc);
        this.className = clazz.getSimpleName();
        this.types = types;

        final List<String> typeList = Lists.newArrayList();
        // getClassName() reads className, which was assigned just above, so that assignment has to
        // come before this loop.
        for(final String type : this.types)
            typeList.add(String.format("%s.%s", getClassName(), type));

        this.notificationTypes = typeList.toArray(new String[typeList.size()]);
    }

    Notifications(final String desc, final Class<?> clazz, final String... types) {
        this(Notification.class.getName(), desc, clazz, types);
    }

    private String getClassName() {
        return className;
    }

    private String[] getTypes() {
        return notificationTypes;
    }

    public String getNotificationType(final int index) {
        // Indexes the full type strings, e.g. ClientProxyConfig with 0 gives
        // "ClientProxyConfig.created"; an index past the list throws
        // ArrayIndexOutOfBoundsException.
        return getTypes()[index];
    }

    public String getMessage(final int index) {
        // Joins the simple class name and raw type with a space, e.g. Beacon with 1 gives "Beacon
        // deleted".
        return String.format("%s %s", getClassName(), types[index]);
    }

    private MBeanNotificationInfo getMBeanNotificationInfo() {
        return new MBeanNotificationInfo(notificationTypes, notifName, description);
    }

    /**
     * Builds one info per argument in the order given; calling it with no arguments yields an
     * empty array.
     */
    public static MBeanNotificationInfo[] getMBeanNotificationInfo(final Notifications... notifications) {
        final List<MBeanNotificationInfo> infoList = Lists.newArrayList();
        for(final Notifications notification : notifications)
            infoList.add(notification.getMBeanNotificationInfo());

        return infoList.toArray(new MBeanNotificationInfo[infoList.size()]);
    }
}
