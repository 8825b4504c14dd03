/*
 * Carries a JMX Notification from a server-link connector to the server, labelled with a
 * notification id. On arrival, executePostOnServer goes from the connector to its MBeanServer,
 * from there to its JmxConnection, and then to that connection's NotificationContextManager. The
 * manager then performs the callback for that id with the notification.
 */
package com.talbetor.bridge.msgs.serverlink;

import com.talbetor.bridge.common.NotificationContextManager;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ServerConnector;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.polydsl.grammar.StatementException;

import javax.management.Notification;

import org.jboss.netty.channel.MessageEvent;

public final class DeliverNotificationPost
        extends RequestFromServerLinkConnector
        implements GenericPost {

    private static final long serialVersionUID = -1007779594798928925L;

    /**
     * The key under which the NotificationContextManager resolves which callback to run.
     */
    private final String notificationId;
    private final Notification notification;

    public DeliverNotificationPost(final String notificationId, final Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }

    @Override
    public void executePostOnServer(final ServerConnector connector,
                                    final MessageEvent event) throws StatementException {

        final JmxConnection jmxConnection = connector.getMBeanServer().getJmxConnection();
        final NotificationContextManager contextManager = jmxConnection.getNotificationContextManager();
        // Runs on the server for the connector that received the message, so only that
        // connection's manager sees the notification.
        contextManager.performNotificationCallback(this.notificationId, this.notification);
    }

    @Override
    public String toString() {
        // Appended directly after the superclass text; a notification with a null message prints
        // as null, because String.format renders null that way.
        return super.toString()
               + String.format("NotificationId %s with message [%s].", this.notificationId,
                               this.notification.getMessage());
    }
}
