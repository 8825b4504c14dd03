/*
 * Runs on the client side to subscribe a filtered listener to one MBean over the client's direct
 * JMX connection. executePostOnClient builds a JMX NotificationListener that tests each
 * notification against the NotifListener's filter. A notification that passes is wrapped in a
 * serverlink DeliverNotificationPost and submitted through the ClientConnector. Before the
 * listener is registered with the MBean, the NotifListener is given the listener, its filter
 * lambda is parsed against the client session context, and it is recorded in the connection
 * context's map.
 */
package com.talbetor.bridge.msgs.server;

import com.talbetor.bridge.client.ClientBridgeConnection;
import com.talbetor.bridge.client.ClientConnector;
import com.talbetor.bridge.client.JmxConnectionContext;
import com.talbetor.bridge.msgs.common.RequestFromServer;
import com.talbetor.shellobjects.NotifListener;
import com.melrotia.abob.common.GenericPost;
import com.melrotia.abob.common.ObjectBridgeException;
import com.melrotia.polydsl.grammar.StatementException;

import java.io.IOException;

import javax.management.InstanceNotFoundException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public final class AddMBeanListenerPost
    extends RequestFromServer
    implements GenericPost
{
  private static final long serialVersionUID = 567067582482296677L;
  private static final Logger logger = Logger.getLogger(AddMBeanListenerPost.class);
  
  private final String notificationId;
  private final ObjectName objectName;
  /**
   * One NotifListener instance holds the filter test and is also stored in the connection
   * context's map, which ties the JMX registration to that record.
   */
  private final NotifListener notifListener;
  
  public AddMBeanListenerPost(final String notificationId, 
                              final ObjectName objectName,
                              final NotifListener notifListener)
  {
    this.notificationId = notificationId;
    this.objectName = objectName;
    this.notifListener = notifListener;
  }
  
  public void executePostOnClient(final ClientBridgeConnection bridgeConnection, 
                                  final ClientConnector clientConnector, 
                                  final JmxConnectionContext jmxConnectionContext)
    throws StatementException, InstanceNotFoundException, IOException, ObjectBridgeException
  {
    NotificationListener listener = new NotificationListener()
      {
        public void handleNotification(final Notification notif, final Object handBack)
        {
          // Notifications that fail the NotifListener test are dropped here, because the JMX
          // registration below passes no filter.
          if (notifListener.isNotificationActive(notif))
          {
            // The fully qualified name is needed because a class with the same simple name exists
            // in this package.
            final com.talbetor.bridge.msgs.serverlink.DeliverNotificationPost post =
                new com.talbetor.bridge.msgs.serverlink.DeliverNotificationPost(notificationId, notif);
            
            try
            {
              // AddMBeanListenerPost.this passes the enclosing post; a plain this at this point
              // would be the anonymous listener.
              clientConnector.submit(AddMBeanListenerPost.this, post);
            }
            catch (ObjectBridgeException e)
            {
              // Delivery failures are logged and swallowed, so handleNotification returns normally
              // to the JMX caller.
              final String name = clientConnector.getSessionName();
              logger.error(String.format("Unable to deliver %s to client %s", post, name), e);
            }
          }
        }
      };
      
    notifListener.setNotificationListener(listener);
    // If parsing throws StatementException, the method stops before the JMX registration, and no
    // listener is added to the MBean.
    notifListener.parseFilterLambda(jmxConnectionContext.getClientSessionContext());
    jmxConnectionContext.addToNotifListenerMap(notifListener);
    
    // The null filter and null handback mean that all filtering happens in handleNotification
    // above.
    jmxConnectionContext.getNonBridgedConnection().addNotificationListener(objectName, listener, null, null);
  }
  
  @Override
  public String toString() {
    return getClass().getSimpleName() + " for " + objectName;
  }
  
  
}
