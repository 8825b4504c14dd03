/*
 * Runs on the client side to subscribe to one MBean's notifications over the direct JMX
 * connection. Each notification is forwarded back through the ClientConnector as a serverlink
 * DeliverNotificationPost tagged with notificationId. Filtering is left to JMX: the
 * NotificationFilter goes to addNotificationListener, and the listener forwards everything it
 * receives. The listener, filter and id are first recorded as a NotificationContext in the
 * connection's NotificationContextManager, and are then registered with the MBean.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.common.NotificationContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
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
  extends RequestFromServer
  implements GenericPost
{
  private static final long serialVersionUID = 567067582482296677L;
  private static final Logger logger = Logger.getLogger(AddNotificationListenerPost.class);
  
  private final String notificationId;
  private final ObjectName objectName;
  /**
   * This filter is passed both to the JMX registration and into the stored NotificationContext.
   * Under JMX rules a null filter lets every notification through.
   */
  private final NotificationFilter filter;
  
  public AddNotificationListenerPost(final String notificationId, 
                                     final ObjectName objectName,
                                     final NotificationFilter filter)
  {
    this.notificationId = notificationId;
    this.objectName = objectName;
    this.filter = filter;
  }

  public void executePostOnClient(final ClientBridgeConnection bridgeConnection, 
                                  final ClientConnector clientConnector, 
                                  final JmxConnectionContext jmxConnectionContext)
    throws StatementException, InstanceNotFoundException, IOException
  {
    NotificationListener listener = new NotificationListener()
      {
        // No test is made here; whatever JMX delivers has already passed filter.
        public void handleNotification(final Notification notif, final Object handBack)
        {
          // The fully qualified name is needed because a class with the same simple name exists in
          // this package.
          final com.talbetor.bridge.msgs.serverlink.DeliverNotificationPost post =
              new com.talbetor.bridge.msgs.serverlink.DeliverNotificationPost(notificationId, notif);
          
          try
          {
            // AddNotificationListenerPost.this passes the enclosing post, not the anonymous
            // listener that a plain this would mean here.
            clientConnector.submit(AddNotificationListenerPost.this, post);
          }
          catch (ObjectBridgeException e)
          {
            // Delivery failures are logged with the client's session name and are not rethrown, so
            // they do not propagate into JMX notification delivery.
            final String name = clientConnector.getSessionName();
            logger.error(String.format("Unable to deliver %s to client %s", post, name), e);
          }
        }
      };

    // The context is recorded before the JMX registration, so it is present even if
    // addNotificationListener then throws InstanceNotFoundException or IOException. Its final
    // argument is null, as is the handback in the registration below.
    jmxConnectionContext.getNotificationContextManager().addNotificationContext(NotificationContext
                                                                                  .newContext(notificationId, 
                                                                                              objectName, 
                                                                                              listener, 
                                                                                              filter, 
                                                                                              null));

    // JMX applies filter here before each call to the listener.
    jmxConnectionContext.getNonBridgedConnection().addNotificationListener(objectName, 
                                                                           listener, 
                                                                           filter, 
                                                                           null);
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + " for " + objectName;
  }
  
  
}
