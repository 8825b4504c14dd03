/*
 * Holds the per-connection state for one JMX connection. That state is the NonBridgedConnection, a
 * fresh client session context, a notification context manager named after the connection, and the
 * notification listeners keyed by their object id. Listeners are added and removed under a lock on
 * the map, so the check and the change happen as one step. Lookups read the concurrent map without
 * locking.
 */
package com.talbetor.bridge.client;

import com.google.common.collect.Maps;
import com.talbetor.bridge.common.NotificationContextManager;
import com.talbetor.jmx.ClientDsjiSessionContext;
import com.talbetor.jmx.NonBridgedConnection;
import com.talbetor.shellobjects.NotifListener;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;

import java.util.Map;

public class JmxConnectionContext {
    private final Map<Long, NotifListener> notifListenerMap = Maps.newConcurrentMap();
    private final NonBridgedConnection nonBridgedConnection;
    private final ClientDsjiSessionContext clientSessionContext;
    private final NotificationContextManager notificationContextManager;

    public JmxConnectionContext(final NonBridgedConnection nonBridgedConnection)
            throws StatementException {
        this.nonBridgedConnection = nonBridgedConnection;
        this.clientSessionContext = new ClientDsjiSessionContext();
        // The connection must be non-null, because its name is read here to name the notification
        // manager.
        this.notificationContextManager = new NotificationContextManager(this.getNonBridgedConnection()
                                                                             .getName());
    }

    public NonBridgedConnection getNonBridgedConnection() {
        return this.nonBridgedConnection;
    }

    public ClientDsjiSessionContext getClientSessionContext() {
        return this.clientSessionContext;
    }

    private Map<Long, NotifListener> getNotifListenerMap() {
        return this.notifListenerMap;
    }

    public NotificationContextManager getNotificationContextManager() {
        return this.notificationContextManager;
    }

    public NotifListener getNotifListener(final long notifListenerId) {
        return this.getNotifListenerMap().get(notifListenerId);
    }

    public void addToNotifListenerMap(final NotifListener notifListener)
            throws ObjectBridgeException {
        // Locking the map makes the contains check and the put atomic with respect to
        // removeFromListenerMap. getNotifListener and containsNotifListenerId do not take this
        // lock.
        synchronized (this.getNotifListenerMap()) {
            // A duplicate id is ignored without error, so the first listener registered under an
            // id is kept.
            if (!this.containsNotifListenerId(notifListener.getObjectId()))
                this.getNotifListenerMap().put(notifListener.getObjectId(), notifListener);
        }
    }

    public void removeFromListenerMap(final long notifListenerId)
            throws ObjectBridgeException {
        synchronized (this.getNotifListenerMap()) {
            // An unknown id throws, unlike adding, which tolerates duplicates.
            if (this.containsNotifListenerId(notifListenerId))
                this.getNotifListenerMap().remove(notifListenerId);
            else
                throw new ObjectBridgeException("NotificationListener not present: %s", notifListenerId);
        }
    }

    public boolean containsNotifListenerId(final long listenerId) {
        return this.getNotifListenerMap().containsKey(listenerId);
    }

    public String toString() {
        return String.format("JmxConnectionContext %s", this.getNonBridgedConnection());
    }
}
