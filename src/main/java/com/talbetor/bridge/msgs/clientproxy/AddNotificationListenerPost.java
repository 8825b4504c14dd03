/*
 * Carries a client proxy's request to subscribe to notifications from one MBean, and when run on
 * the server it registers a listener that sends each notification back to that client. The
 * anonymous listener captures the connector and the notificationId. Every notification it receives
 * is wrapped in a DeliverNotificationPost tagged with that id and submitted through the singleton
 * ServerBridgeConnection. As a post, executePostOnServer returns nothing to the client, and
 * delivery failures are only logged.
 */
package com.talbetor.bridge.msgs.clientproxy;

import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.bridge.msgs.server.DeliverNotificationPost;
import com.talbetor.bridge.server.ServerBridgeConnection;
import com.talbetor.jmx.JmxConnection;
import com.talbetor.shellobjects.ClientProxyConnector;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;

import java.io.IOException;

import javax.management.InstanceNotFoundException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public final class AddNotificationListenerPost
    extends RequestFromClientProxy
    implements GenericPost {

  private final static long serialVersionUID = -545189531548004098L;

  private static final Logger logger = Logger.getLogger(AddNotificationListenerPost.class);

  private final String notificationId;
  private final ObjectName objectName;
  private final NotificationFilter filter;

  public AddNotificationListenerPost(final String notificationId, final ObjectName objectName, final NotificationFilter filter) {
    this.notificationId = notificationId;
    this.objectName = objectName;
    this.filter = filter;
  }

  @Override
  public void executePostOnServer(final ClientProxyConnector connector, final JmxConnection jmxConnection) throws StatementException, InstanceNotFoundException, IOException {

    // Called once per notification the registration delivers. It keeps references to this
    // connector and notificationId.
    final NotificationListener listener = new NotificationListener() {
      @Override
      public void handleNotification(final Notification notification, final Object handBack) {
        final RequestFromServer post = new DeliverNotificationPost(notificationId, notification);
        try {
          ServerBridgeConnection.getSingleton().submit(connector, post);
        }
        catch (final ObjectBridgeException e) {
          // A failed submit is logged and swallowed, so the listener stays registered and later
          // notifications are still attempted.
          final String sessionName = connector.getSessionName();
          logger.error(String.format("Unable to deliver %s to client %s [%s]", post, sessionName, e.getBaseMessage()));
        }
      }
    };

    // Registration goes through the connection's notification context manager together with
    // notificationId. The handback is null, and handleNotification ignores it anyway.
    jmxConnection.addNotificationListener(jmxConnection.getNotificationContextManager(),
                                          notificationId,
                                          objectName,
                                          listener,
                                          filter,
                                          null);
  }
}
