/*
 * Holds per-MBean notification state: a concurrent map from notification type to its
 * NotificationFile node, and the id of the current subscription, where null means not subscribed.
 * Incoming notifications are grouped by type, and the node for a type is created when its first
 * notification arrives.
 */
package com.talbetor.jmx;

import com.google.common.collect.Maps;
import com.talbetor.mbeanshell.tree.files.NotificationFile;
import com.talbetor.mbeanshell.tree.folders.NotificationsFolder;

import java.util.Map;
import java.util.Set;

import javax.management.Notification;

public class MBeanContext {
    // Key is notification name
    private final Map<String, NotificationFile> objectNameNotifMap = Maps.newConcurrentMap();
    private       String                        subscriberNotificationId = null;

    public MBeanContext() {
    }

    private Map<String, NotificationFile> getObjectNameNotifMap() {
        return this.objectNameNotifMap;
    }

    public String getSubscriberNotificationId() {
        return this.subscriberNotificationId;
    }

    public void setSubscriberNotificationId(String subscriberNotificationId) {
        this.subscriberNotificationId = subscriberNotificationId;
    }

    public boolean isSubscribed() {
        return this.getSubscriberNotificationId() != null;
    }

    /**
     * Returns the map's live key set, so it reflects later additions and removals.
     */
    public Set<String> getNotificationNodeNames() {
        return this.getObjectNameNotifMap().keySet();
    }

    public void addNotificationElement(Notification notification, NotificationsFolder notificationsNode) {
        String name = notification.getType();
        // The lock makes the check, the put and the add atomic against other adders, so two
        // notifications of a new type create only one node; remove and get do not take this lock.
        synchronized (this.getObjectNameNotifMap()) {
            if (!this.getObjectNameNotifMap().containsKey(name))
                this.getObjectNameNotifMap().put(name, new NotificationFile(name, notificationsNode));

            NotificationFile notif = this.getNotificationElement(name);
            notif.addNotification(notification);
        }
    }

    public void removeNotificationNode(NotificationFile notif) {
        this.getObjectNameNotifMap().remove(notif.getNodeName());
    }

    public NotificationFile getNotificationElement(String name) {
        return this.getObjectNameNotifMap().get(name);
    }
}
